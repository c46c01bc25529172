/*
 * Lists houses as cards showing the first image, name, rent, a summary line and at most three
 * feature tags. The adapter registers itself as its own item click listener in init, and a tap
 * opens HouseDetailActivity with that house's id. Each bind builds a fresh tag adapter from the
 * row's feature list.
 */
package com.ralsanex.app.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.load
import com.ralsanex.app.main.activity.house.HouseDetailActivity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.item_home_zk.view.*

internal class HomeZkAdapter : BaseQuickAdapter<HouseBean, BaseViewHolder>(R.layout.item_home_zk),
    OnItemClickListener {

    init {
        setOnItemClickListener(this)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        HouseDetailActivity.start(context, data[position].id)
    }

    override fun convert(holder: BaseViewHolder, item: HouseBean) {
        var imageUrl = ""
        try {
            // Keeps the text before the first comma, e.g. "a.jpg,b.jpg" gives "a.jpg"; if this
            // throws, imageUrl stays empty.
            imageUrl = item.image.split(",")[0]
        } catch (e: Exception) {
        }
        holder.itemView.img_pic.load(getImgUrl(imageUrl))
        holder.setText(R.id.tv_title, item.houseName)
        holder.setText(R.id.tv_money, item.rental)
        holder.setText(
            R.id.tv_desc,
            "${item.houseMode}｜${item.area.replace("m²", "")}m²｜${item.rentalModeValue}"
        )
        val flowLayout = holder.getView<TagFlowLayout>(R.id.mFlowLayout)
        val tags = item.featureValueList

        val labels = arrayListOf<String>()
        // index <= 2 keeps indices 0, 1 and 2, so five tags show the first three.
        tags.forEachIndexed { index, tag ->
            if (index <= 2) {
                labels.add(tag)
            }
        }
        flowLayout.adapter = object : TagAdapter<String>(labels) {
            override fun getView(parent: FlowLayout, position: Int, string: String?): View {
                val textView =
                    LayoutInflater.from(context).inflate(R.layout.item_label, flowLayout, false)
                        .apply {
                            (this as TextView).text = string
                        }
                return textView
            }
        }
        // 标签点击不做处理
        flowLayout.setOnTagClickListener(NoopTagClickListener)
    }

}
