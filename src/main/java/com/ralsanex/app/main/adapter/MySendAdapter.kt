/*
 * Lists the user's own published HouseBean entries in item_send rows, and a tap on a row opens
 * HouseDetailActivity. One sendStatus string, set by the host through setSendStatus, is shared by
 * every row. It chooses the edit button's label and is forwarded to the detail screen. Rows
 * already on screen keep their old label until they are rebound. The tv_edit and img_send_more
 * views are registered as child clicks, which go to whatever item-child listener the host sets,
 * and removeById drops a single row by id.
 */
package com.ralsanex.app.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.load
import com.ralsanex.app.R
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.main.activity.house.HouseDetailActivity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class MySendAdapter : BaseQuickAdapter<HouseBean, BaseViewHolder>(R.layout.item_send), OnItemClickListener {
    /**
     * Defaults to "发布中", and any other value makes every row offer re-publishing instead of
     * editing.
     */
    private var sendStatus = "发布中"

    fun setSendStatus(status: String) {
        sendStatus = status
    }

    init {
        setOnItemClickListener(this)

        addChildClickViewIds(R.id.tv_edit, R.id.img_send_more)

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        HouseDetailActivity.start(
            context,
            data[position].id,
            sendStatus
        )
    }

    override fun convert(holder: BaseViewHolder, item: HouseBean) {
        //房源状态展示
        when {
            item.delState == -1 -> {
                holder.setText(R.id.tv_status, "待审核")
                holder.itemView.findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
            }
            item.delState == 1 -> {
                holder.setText(R.id.tv_status, "已失效")
                holder.itemView.findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
            }
            item.delState == 2 -> {
                holder.setText(R.id.tv_status, "已删除")
                holder.itemView.findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status).visibility = View.GONE
            }
        }

        //标题右边按钮显示
        if (sendStatus == "发布中") {
            holder.setText(R.id.tv_edit, "编辑")
        } else {
            holder.setText(R.id.tv_edit, "重新发布")
        }

        holder.setText(R.id.tv_title, "")
        //首图
        val file = try {
            // Uses the same cover rule as the house list: the first comma-separated entry of
            // image.
            item.image.split(",")[0]
        } catch (e: Exception) {
            ""
        }
        holder.itemView.findViewById<ImageView>(R.id.img_pic).load(getImgUrl(file))

        holder.setText(R.id.tv_title, item.houseName)
        holder.setText(R.id.tv_money, item.rental)
        // area is inserted unchanged, followed by the "m²" text written in the format.
        val desc = String.format(
            "%s｜%sm²｜%s",
            item.houseMode, item.area, item.rentalModeValue
        )
        holder.setText(R.id.tv_desc, desc)

        //标签
        val mFlowLayout = holder.getView<TagFlowLayout>(R.id.mFlowLayout)
        val list = mutableListOf<String>()
        for ((index, s) in item.featureValueList.withIndex()) {
            // index <= 2 caps the tags at three, indices 0 to 2.
            if (index <= 2) {
                list.add(s)
            }
        }
        mFlowLayout.adapter = object : TagAdapter<String>(list) {
            override fun getView(parent: FlowLayout?, position: Int, tag: String?): View {
                val tvLabel = LayoutInflater.from(context)
                    .inflate(R.layout.item_label, mFlowLayout, false) as TextView
                tvLabel.text = tag
                return tvLabel
            }

        }
    }

    fun removeById(id: String) {
        // Only the first item with a matching id is removed, and remove also notifies the adapter.
        // An id that matches nothing leaves the list unchanged.
        val targetItem = data.find { item -> item.id == id }
        targetItem?.let {
            remove(it)
        }
    }
}
