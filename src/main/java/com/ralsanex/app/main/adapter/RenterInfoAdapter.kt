/*
 * Shows each customer's avatar, name and phone. The name and phone fall back to customerName and
 * customerPhone when null, so records carrying either pair of fields display.
 */
package com.ralsanex.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.CustomerListBean
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.loadAvatar
import kotlinx.android.synthetic.main.item_renter_info.view.*

class RenterInfoAdapter : BaseQuickAdapter<CustomerListBean.Record, BaseViewHolder>(R.layout.item_renter_info, null) {
    override fun convert(holder: BaseViewHolder, item: CustomerListBean.Record) {

        holder.itemView.img_avatar.loadAvatar(getImgUrl(item.headImg))
        holder.itemView.tv_house_name.text = item.name ?: item.customerName
        holder.itemView.tv_phone.text = item.phone ?: item.customerPhone
    }
}
