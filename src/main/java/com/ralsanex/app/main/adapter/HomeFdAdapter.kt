/*
 * Binds home to-do rows, where each record's serviceType picks both what a tap opens and which
 * icon and button label convert draws. The click handler, registered once in init, reads the
 * record at the tapped position. For code 22 it opens measurement only when the state is -3 and
 * otherwise passes the position to the ApplyLockCallback given through setApplyLockCallback. Codes
 * without a branch, such as 24, do nothing on tap, and convert draws an icon only for the codes it
 * lists.
 */
package com.ralsanex.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.AppConfig
import com.ralsanex.app.R
import com.ralsanex.app.bean.MatterBean
import com.ralsanex.app.interface_.ApplyLockCallback
import com.ralsanex.app.main.activity.home.MessageActivity
import com.ralsanex.app.main.activity.lock.MeasureActivity
import com.ralsanex.app.main.activity.todo.SigningActivity
import com.ralsanex.app.main.activity.todo.TerminationActivity
import com.ralsanex.app.main.activity.todo.WhitelistDetailActivity
import com.ralsanex.app.main.activity.user.AuthStep1Activity
import com.ralsanex.app.main.activity.user.AuthStep2Activity
import kotlinx.android.synthetic.main.item_home_fd.view.*
import org.jetbrains.anko.startActivity

internal class HomeFdAdapter :
    BaseQuickAdapter<MatterBean.Record, BaseViewHolder>(R.layout.item_home_fd) {
    /**
     * Stays null until setApplyLockCallback runs; until then the ?. call drops code-22 taps whose
     * state is not -3.
     */
    private var listener: ApplyLockCallback? = null

    init {
        setOnItemClickListener { _, _, position ->
            val record = data[position]
            // Example: a record with serviceType 22 and state -3 opens MeasureActivity with its
            // houseId and id, while the same type with state 0 calls listener.call(position).
            when (record.serviceType) {
                20 -> context.startActivity<MessageActivity>()
                21 -> AuthStep2Activity.start(context, record.id)
                22 -> {
                    if (record.state == -3) {
                        MeasureActivity.start(context, record.houseId, record.id)
                    } else {
                        listener?.call(position)
                    }
                }
                // Uses AppConfig.USER_TYPE, not any field of the tapped record.
                23 -> AuthStep1Activity.start(context, AppConfig.USER_TYPE)
                25 -> SigningActivity.start(context, "预约看房", record)
                26 -> SigningActivity.start(context, "签约申请", data[position])
                // A null dataId is passed on as an empty string.
                27 -> WhitelistDetailActivity.start(context, record.dataId ?: "")
                28 -> TerminationActivity.start(context, data[position])
                8 -> SigningActivity.start(context, "预定签约", data[position])
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: MatterBean.Record) {
        // Both texts come straight from the record and are set before the type switch, so they are
        // bound for every code.
        holder.setText(R.id.tv_title, item.serviceTypeValue)
        holder.setText(R.id.tv_desc, item.stateValue)
        // Title and description are set for every code, icon and button text for each code that
        // a row can open.
        when (item.serviceType) {
            22 -> {
                holder.also {
                    it.itemView.img_icon.setImageResource(R.mipmap.ic_mssq)
                    it.itemView.tv_deal.text = "去申请"
                    // also is inline, so this return leaves convert itself, not only the lambda,
                    // and ends binding for the row.
                    return
                }
            }
            25 -> {
                holder.also {
                    it.itemView.img_icon.setImageResource(R.mipmap.ic_ydkf)
                    it.itemView.tv_deal.text = "去处理"
                    return
                }
            }
            // Codes 26 and 8 share one icon and label, matching that both open SigningActivity on
            // tap.
            26, 8 -> {
                holder.also {
                    it.itemView.img_icon.setImageResource(R.mipmap.ic_qytx)
                    it.itemView.tv_deal.text = "去处理"
                    return
                }
            }
            28 -> {
                holder.also {
                    it.itemView.img_icon.setImageResource(R.mipmap.ic_sqjy)
                    it.itemView.tv_deal.text = "去处理"
                    return
                }
            }
            // Code 24 gets an icon and label here but has no branch in the click handler.
            24 -> {
                holder.also {
                    it.itemView.img_icon.setImageResource(R.mipmap.ic_fwxxtx)
                    it.itemView.tv_deal.text = "去填写"
                    return
                }
            }
            23 -> {
                holder.also {
                    it.itemView.img_icon.setImageResource(R.mipmap.ic_sfrz)
                    it.itemView.tv_deal.text = "去处理"
                    return
                }
            }
            20 -> {
                holder.also {
                    it.itemView.img_icon.setImageResource(R.mipmap.ic_xxtz)
                    it.itemView.tv_deal.text = "去处理"
                    return
                }
            }
            21 -> {
                holder.also {
                    it.itemView.img_icon.setImageResource(R.mipmap.ic_fwqq)
                    it.itemView.tv_deal.text = "去处理"
                    return
                }
            }
            27 -> {
                holder.also {
                    it.itemView.img_icon.setImageResource(R.mipmap.ic_bmdsq)
                    it.itemView.tv_deal.text = "去处理"
                    return
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setApplyLockCallback(listener: ApplyLockCallback) {
        this.listener = listener
    }

}
