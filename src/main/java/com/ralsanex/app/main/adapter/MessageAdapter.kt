/*
 * Binds message records to rows of title, content and receive time, with a marker shown only for a
 * status of 0.
 */
package com.ralsanex.app.main.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.MessageBean
import kotlinx.android.synthetic.main.item_message.view.*

class MessageAdapter : BaseQuickAdapter<MessageBean.Record, BaseViewHolder>(R.layout.item_message) {

    override fun convert(holder: BaseViewHolder, item: MessageBean.Record) {
        holder.itemView.tv_title.text=item.title
        holder.itemView.tv_desc.text=item.content
        holder.itemView.tv_time.text=item.receiveTime
        // Setting the marker's visibility in both branches keeps a recycled row from keeping the
        // previous item's marker.
        if (item.status==0){
            holder.itemView.tv_red.visibility= View.VISIBLE
        }else{
            holder.itemView.tv_red.visibility= View.GONE
        }
    }
}
