/*
 * Lists whitelist applications with the applicant type, name, contract period and application
 * period. The status text is coloured by its own label. The adapter is its own item-click
 * listener, but a tap opens WhitelistDetailActivity only for entries whose result is 1.
 */
package com.ralsanex.app.main.adapter

import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.WhiteBean
import com.ralsanex.app.main.activity.todo.WhitelistDetailActivity

class WhitelistAdapter : BaseQuickAdapter<WhiteBean, BaseViewHolder>(R.layout.item_white_list, null), OnItemClickListener {

    init {
        setOnItemClickListener(this)
    }

    override fun convert(holder: BaseViewHolder, item: WhiteBean) {
        holder.setText(R.id.tv_type, item.applicantTypeValue)
            .setText(R.id.tv_apply_name, item.applicantName)
            .setText(R.id.tv_time, item.startDateContract + " - " + item.endDateContract)
            .setText(R.id.tv_apply_time, item.startDate + " - " + item.endDate)
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        tvStatus.text = item.resultValue
        // The colour is chosen by comparing the display text to two fixed labels, not by the
        // numeric result; any other text uses colorMain.
        if (item.resultValue == "已通过") {
            tvStatus.setTextColor(ColorUtils.string2Int("#34D57D"))
        } else if (item.resultValue == "已拒绝") {
            tvStatus.setTextColor(ColorUtils.string2Int("#858B9C"))
        } else {
            tvStatus.setTextColor(ColorUtils.getColor(R.color.colorMain))
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Entries with any other result ignore taps.
        if (data[position].result == 1) {
            WhitelistDetailActivity.start(context, data[position].id)
        }
    }
}
