/*
 * Binds DeviceInfoBean.Record rows into the device item layout. Name, status text and position go
 * into text views, and two integer codes pick drawables. type picks one of five device icons and
 * status picks the dot colour. A code outside the handled values sets no image, so a recycled view
 * keeps the drawable of the row it showed before.
 */
package com.ralsanex.app.main.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.DeviceInfoBean

class DeviceInfoAdapter :
    BaseQuickAdapter<DeviceInfoBean.Record, BaseViewHolder>(R.layout.item_device_info) {

    override fun convert(holder: BaseViewHolder, item: DeviceInfoBean.Record) {
        // statusValue is the text shown, while the numeric status below only drives the dot.
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = item.deviceName
        holder.itemView.findViewById<TextView>(R.id.tv_status).text = item.statusValue
        holder.itemView.findViewById<TextView>(R.id.tv_position).text = item.housePosition
        // Values 1 to 5 each map to their own icon; any other type leaves img_device unchanged.
        when (item.type) {
            1 -> {
                holder.itemView.findViewById<ImageView>(R.id.img_device)
                    .setImageResource(R.mipmap.ic_sj)
            }
            2 -> {
                holder.itemView.findViewById<ImageView>(R.id.img_device)
                    .setImageResource(R.mipmap.ic_ygq)
            }
            3 -> {
                holder.itemView.findViewById<ImageView>(R.id.img_device)
                    .setImageResource(R.mipmap.ic_qtcgq)
            }
            4 -> {
                holder.itemView.findViewById<ImageView>(R.id.img_device)
                    .setImageResource(R.mipmap.ic_znkk)
            }
            5 -> {
                holder.itemView.findViewById<ImageView>(R.id.img_device)
                    .setImageResource(R.mipmap.ic_wg)
            }
        }
        // The status dot is chosen from status: 0 and 3 are gray, 1 is green and 2 is red.
        when (item.status) {
            0 -> {
                holder.itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.mipmap.ic_gray)
            }
            1 -> {
                holder.itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.mipmap.ic_green)
            }
            2 -> {
                holder.itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.mipmap.ic_red)
            }
            // This uses the same gray as 0, so the dot cannot tell these two codes apart and only
            // the status text can.
            3 -> {
                holder.itemView.findViewById<ImageView>(R.id.img_status)
                    .setImageResource(R.mipmap.ic_gray)
            }
        }
    }
}
