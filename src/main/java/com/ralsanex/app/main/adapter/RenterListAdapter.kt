/*
 * Shows only the name and phone of each customer record, using the same CustomerListBean.Record
 * type as RenterInfoAdapter but with no fallback fields.
 */
package com.ralsanex.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.CustomerListBean
import kotlinx.android.synthetic.main.item_renter_list.view.*

class RenterListAdapter : BaseQuickAdapter<CustomerListBean.Record, BaseViewHolder>(R.layout.item_renter_list, null) {
    override fun convert(holder: BaseViewHolder, item: CustomerListBean.Record) {
        holder.itemView.tv_house_name.text = item.name
        holder.itemView.tv_phone.text = item.phone
    }
}
