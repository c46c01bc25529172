/*
 * Binds each order record into a row that shows the first image, title, payment type, time, a
 * fixed quantity of x1 and the amount followed by 元. The row then picks one of two footers from
 * the adapter-wide `type`. When `type` equals its default, the ongoing footer shows and the status
 * colour follows orderState. Any other value shows the finished footer and sets up the rating bar
 * from evaluationState. Because `type` is read on every bind, the host must set it before the list
 * is filled or rebound.
 */
package com.ralsanex.app.main.adapter

import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.OrderBean
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.loadRound
import kotlinx.android.synthetic.main.item_orders.view.*

class MyOrdersAdapter : BaseQuickAdapter<OrderBean.Record, BaseViewHolder>(R.layout.item_orders, null) {

    // Only registers these ids for child clicks; the adapter sets no child-click listener itself,
    // so the host handles the taps.
    init {
        addChildClickViewIds(R.id.tv_order_kf, R.id.tv_pay, R.id.tv_eval)
    }

    // Shared by all rows: any value other than this default selects the finished layout, and
    // visible rows change only after a rebind.
    var type = "进行中"

    override fun convert(holder: BaseViewHolder, item: OrderBean.Record) {
        var img = ""
        try {
            // Keeps the first comma-separated entry, e.g. "a.jpg,b.jpg" gives "a.jpg"; if this
            // throws, img keeps its initial value.
            img = item.paymentTypeFile.split(",")[0]
        } catch (e: Exception) {
        }
        holder.itemView.img_pic.loadRound(getImgUrl(img))
        holder.setText(R.id.tv_title, item.houseName)
            .setText(R.id.tv_type, item.paymentTypeValue)
            .setText(R.id.tv_time, item.createTime)
            .setText(R.id.tv_num, "x1")
            .setText(R.id.tv_price, "${item.actualAmount}元")
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        // Each branch sets both footers, since a recycled holder may still carry the other
        // layout's visibility.
        if (type == "进行中") {
            holder.itemView.ll_ongoing.visibility = View.VISIBLE
            holder.itemView.ll_finish.visibility = View.GONE
            tvStatus.text = item.orderStateValue
            if (item.orderState == 0) {
                tvStatus.setTextColor(ColorUtils.string2Int("#FF5A47"))
            } else {
                tvStatus.setTextColor(ColorUtils.getColor(R.color.colorMain))
            }
        } else {
            holder.itemView.ll_ongoing.visibility = View.GONE
            holder.itemView.ll_finish.visibility = View.VISIBLE
            tvStatus.text = item.evaluationStateValue
            // Only states 0 and 1 touch the rating bar and tv_eval; for any other state only the
            // status text changes.
            when (item.evaluationState) {
                0 -> {
                    // Not yet rated: the user can rate the order
                    holder.itemView.ratingBar.isClickable = true
                    holder.itemView.ratingBar.setIsIndicator(false)
                    // Reset so a recycled row does not show an earlier order's stars.
                    holder.itemView.ratingBar.rating = 0f
                    holder.itemView.tv_eval.visibility = View.VISIBLE
                    tvStatus.setTextColor(ColorUtils.string2Int("#FF525D"))
                }
                1 -> {
                    // Already rated: show the stored rating read-only
                    holder.itemView.ratingBar.isClickable = false
                    holder.itemView.ratingBar.setIsIndicator(true)
                    tvStatus.setTextColor(ColorUtils.string2Int("#34D57D"))
                    holder.itemView.tv_eval.visibility = View.GONE
                    holder.itemView.ratingBar.rating = item.evaluationLevel.toFloat()
                }
            }
        }
    }
}
