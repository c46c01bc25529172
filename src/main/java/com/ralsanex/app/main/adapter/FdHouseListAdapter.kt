/*
 * Binds each HouseBean to a row titled with its houseName, and delegation switches the row between
 * two states. When delegation is 1 the img_wtz badge shows and tv_state gets one label. Otherwise
 * the badge is gone and the other label is set.
 */
package com.ralsanex.app.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.HouseBean

class FdHouseListAdapter :
    BaseQuickAdapter<HouseBean, BaseViewHolder>(R.layout.item_house_list) {

    override fun convert(holder: BaseViewHolder, item: HouseBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.houseName
        val imgWtz = holder.getView<ImageView>(R.id.img_wtz)
        // Both branches set visibility and text, so a recycled row never keeps the previous
        // house's state.
        if (item.delegation == 1) {
            imgWtz.visibility = View.VISIBLE
            holder.setText(R.id.tv_state, "解除委托")
        } else {
            imgWtz.visibility = View.GONE
            holder.setText(R.id.tv_state, "委托出租")
        }
    }
}
