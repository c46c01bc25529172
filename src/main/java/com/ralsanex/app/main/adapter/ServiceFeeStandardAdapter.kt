/*
 * Lists each service's name and its price followed by 元, read straight from ServiceBean.
 */
package com.ralsanex.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.ServiceBean

class ServiceFeeStandardAdapter : BaseQuickAdapter<ServiceBean, BaseViewHolder>(
    R.layout.item_service_fee_standard, null
) {
    override fun convert(holder: BaseViewHolder, item: ServiceBean) {
        holder.setText(R.id.tv_name, item.serviceName)
        holder.setText(R.id.tv_price, "${item.servicePrice}元")
    }
}
