/*
 * Binds HouseBean records into item_house rows showing a cover image, a status badge, the title,
 * the rent, a one-line summary and up to four feature tags. In init the adapter registers itself
 * as its own item-click listener, so taps go to onItemClick. That method opens HouseDetailActivity
 * with the row's id unless the listing is marked invalid or deleted. Each bind sets a new
 * TagAdapter on the row's TagFlowLayout, so a recycled row shows only the current item's tags.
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

class HouseAdapter : BaseQuickAdapter<HouseBean, BaseViewHolder>(R.layout.item_house), OnItemClickListener {
    init {
        setOnItemClickListener(this)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // 已失效或已删除的房源不可点击
        if (data[position].delState == 1 || data[position].delState == 2) {
            return
        }
        HouseDetailActivity.start(
            context,
            data[position].id
        )
    }

    override fun convert(holder: BaseViewHolder, item: HouseBean) {
        //首图
        val file = try {
            // The cover is the first comma-separated entry of image, so "a.jpg,b.jpg" gives
            // "a.jpg", and getImgUrl turns it into the URL that load receives.
            item.image.split(",")[0]
        } catch (e: Exception) {
            ""
        }
        holder.itemView.findViewById<ImageView>(R.id.img_pic).load(getImgUrl(file))

        //设置房源状态
        val tvState = holder.getView<TextView>(R.id.tv_state)
        // Each handled state sets the badge's visibility explicitly, because the row view may be
        // recycled from an item that had a different state.
        when {
            item.delState == 0 -> {// 0:正常
                tvState.visibility = View.GONE

            }
            item.delState == 1 -> {// 1:房源失效
                tvState.text = "已失效"
                tvState.visibility = View.VISIBLE
            }
            item.delState == 2 -> {// 2:房源删除
                tvState.text = "已删除"
                tvState.visibility = View.VISIBLE
            }
        }

        holder.setText(R.id.tv_title, item.houseName)
        holder.setText(R.id.tv_money, item.rental)
        // Any "m²" in area is stripped before the format adds it back, so both "80m²" and "80"
        // display as "80m²".
        val desc = String.format(
            "%s｜%sm²｜%s",
            item.houseMode, item.area.replace("m²", ""), item.rentalModeValue
        )
        holder.setText(R.id.tv_desc, desc)

        //标签
        val mFlowLayout = holder.getView<TagFlowLayout>(R.id.mFlowLayout)
        val list = mutableListOf<String>()

        for ((index, s) in item.featureValueList.withIndex()) {
            // index <= 3 keeps indices 0 to 3, so a list of six features shows only the first
            // four.
            if (index <= 3) {
                list.add(s)
            }
        }
        mFlowLayout.adapter = object : TagAdapter<String>(list) {
            override fun getView(parent: FlowLayout?, position: Int, tag: String?): View {
                // Passing mFlowLayout as parent with attachToRoot false gives the label the flow
                // layout's layout params, and TagFlowLayout still attaches the returned view
                // itself.
                val tvLabel = LayoutInflater.from(context)
                    .inflate(R.layout.item_label, mFlowLayout, false) as TextView
                tvLabel.text = tag
                return tvLabel
            }

        }
    }


}
