/*
 * Holds a list of picked image URLs plus one trailing add slot while fewer than maxCount are held.
 * getItemCount counts that slot, and getItem returns "-1" for it, which onBindViewHolder draws as
 * the picker icon with no close button. Image clicks go to the PushImageListener passed to
 * setOnClickListener, and a close click removes that URL. Every change redraws the whole list with
 * notifyDataSetChanged.
 */
package com.ralsanex.app.main.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.loadRound

open class ChooseImageAdapter(
    val mData: MutableList<String> = mutableListOf(),
    private var maxCount: Int = 9
) :
    RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Null until setOnClickListener is called, so image clicks do nothing before then.
     */
    private var clickListener: PushImageListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Inflated without a parent, so layout params on the item root are not applied.
        val view = View.inflate(parent.context, R.layout.item_push_image, null)
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(helper: BaseViewHolder, position: Int) {
        val img_pic = helper.getView<ImageView>(R.id.img_pic)
        val item = getItem(position)
        if ("-1" == item) {
            img_pic.setImageResource(R.mipmap.ic_sel_pic)
            helper.itemView.findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
        } else {
            helper.itemView.findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
            img_pic.loadRound(item)
        }
        // The listener gets the bound position, so the add slot reports mData.size and can be told
        // apart from an image.
        img_pic.setOnClickListener {
            clickListener?.onItemClick(it, position)
        }
        helper.getView<ImageView>(R.id.iv_close).setOnClickListener {
            deleteItem(position)
        }
    }

    fun addData(url: String) {
        // Duplicates are skipped here and in the list overload; setNewData keeps the list exactly
        // as given.
        if (mData.contains(url)) return
        mData.add(url)
        notifyDataSetChanged()
    }

    fun addData(urls: List<String>) {
        urls.forEach {
            if (!mData.contains(it))
                mData.add(it)
        }
        notifyDataSetChanged()
    }

    fun setNewData(urls: List<String>) {
        mData.clear()
        mData.addAll(urls)
        notifyDataSetChanged()
    }

    interface PushImageListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnClickListener(onClickListener: PushImageListener) {
        clickListener = onClickListener
    }

    override fun getItemCount(): Int {
        // Example with maxCount 9: 3 URLs give 4 rows and 9 URLs give 9, so the add slot goes away
        // at the limit. Above 9, which addData allows, every URL is still shown.
        return mData.size + if (mData.size < maxCount) 1 else 0
    }

    fun getData(): List<String> {
        return mData
    }

    fun getItem(position: Int): String {
        // Positions past the URLs can only be the add slot, which is marked "-1".
        if (position >= mData.size) {
            return "-1"
        }
        return mData[position]
    }

    fun clearData() {
        mData.clear()
        notifyDataSetChanged()
    }

    private fun deleteItem(position: Int) {
        LogUtils.e("当前位置：$position")
        // Ignores the add slot, whose position equals mData.size.
        if (position >= mData.size) {
            return
        }
        mData.removeAt(position)
        notifyDataSetChanged()
    }
}
