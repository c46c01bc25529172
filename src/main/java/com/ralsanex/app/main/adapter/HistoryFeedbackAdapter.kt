/*
 * Binds feedback records to rows showing creation time, content and a coloured status label, and
 * opens the detail screen for a tapped row. The adapter registers itself as its own item click
 * listener in init, so taps reach onItemClick without outside wiring.
 */
package com.ralsanex.app.main.adapter

import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.FeedbackBean
import com.ralsanex.app.main.activity.mine.FeedbackDetailActivity

class HistoryFeedbackAdapter : BaseQuickAdapter<FeedbackBean.Record, BaseViewHolder>(R.layout.item_history_feedback), OnItemClickListener {

    init {
        setOnItemClickListener(this)
    }

    override fun convert(holder: BaseViewHolder, item: FeedbackBean.Record) {
        holder.setText(R.id.tv_time,item.createTime)
            .setText(R.id.tv_desc,item.content)
        val status = holder.getView<TextView>(R.id.tv_status)
        status.text=item.feedbackStatusValue
        // Only an exact match with this one label string gets the first colour; every other status
        // value gets the second, and setting a colour in both branches keeps recycled rows from
        // showing the last item's colour.
        if (item.feedbackStatusValue=="已回复"){
            status.setTextColor(ColorUtils.string2Int("#34D57D"))
        } else{
            status.setTextColor(ColorUtils.string2Int("#858B9C"))
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        FeedbackDetailActivity.start(context,data[position].id)
    }
}
