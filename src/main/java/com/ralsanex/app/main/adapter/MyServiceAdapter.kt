/*
 * Lists service records with the service type, the responsible person ("-" when null), a compact
 * time range and an address joined as address·house room. The adapter registers itself as its own
 * item-click listener in init, so a tap on a row opens MyServiceDetailActivity.
 */
package com.ralsanex.app.main.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.MyServiceBean
import com.ralsanex.app.main.activity.service.MyServiceDetailActivity

class MyServiceAdapter : BaseQuickAdapter<MyServiceBean.Record, BaseViewHolder>(R.layout.item_my_service, null),
    OnItemClickListener {

    init {
        setOnItemClickListener(this)
    }

    override fun convert(holder: BaseViewHolder, item: MyServiceBean.Record) {
        holder.setText(R.id.tv_title, item.serviceTypeValue)
            .setText(R.id.tv_name, item.liableName ?: "-")
            .setText(R.id.tv_time, getTime(item))
            .setText(R.id.tv_address, String.format("%s·%s %s", item.houseAddress, item.houseName, item.roomName ?: ""))
    }

    // Start date and time followed by the end's time of day only
    private fun getTime(item: MyServiceBean.Record): String {
        var time = ""
        try {
            // Trims zero seconds only on whole hours: "D 09:00:00" to "D 11:00:00" gives "D
            // 09:00-11:00", while "09:30:00" stays unchanged. An end time without a space, or any
            // other exception, leaves time at its initial value.
            val startTime = item.orderStartTime.replace(":00:00", ":00")
            val endTime = item.orderEndTime.replace(":00:00", ":00")
            time = startTime + "-" + endTime.split(" ")[1]
        } catch (e: Exception) {
        }
        return time
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Passes the tapped record's serviceTypeValue as well as its id.
        MyServiceDetailActivity.start(context, data[position].serviceTypeValue, data[position].id)
    }
}
