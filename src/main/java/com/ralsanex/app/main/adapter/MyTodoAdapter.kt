/*
 * Lists to-do records (MatterBean.Record) in item_todo rows and sends each tap to a screen chosen
 * by the record's serviceType. The public type field controls, in convert, whether the phone
 * button and its divider show, so the host sets it before data is bound. The host-supplied
 * applyLockCallback handles type-22 records whose state is not -3. The phone button is a child
 * click that dials a number chosen by AppConfig.USER_TYPE.
 */
package com.ralsanex.app.main.adapter

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.AppConfig
import com.ralsanex.app.R
import com.ralsanex.app.bean.MatterBean
import com.ralsanex.app.interface_.ApplyLockCallback
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.main.activity.lock.MeasureActivity
import com.ralsanex.app.main.activity.todo.SigningActivity
import com.ralsanex.app.main.activity.todo.TerminationActivity
import com.ralsanex.app.main.activity.todo.WhitelistDetailActivity
import com.ralsanex.app.main.activity.user.AuthStep2Activity

class MyTodoAdapter : BaseQuickAdapter<MatterBean.Record, BaseViewHolder>(R.layout.item_todo),
    OnItemClickListener {
    /**
     * Compared with "进行中" in convert, and any other value hides the phone controls on every row.
     */
    var type = "进行中"
    var applyLockCallback: ApplyLockCallback? = null

    init {
        addChildClickViewIds(R.id.tv_phone)
        setOnItemClickListener(this)

        setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_phone -> {
                    // When the current user type is GUANJIA the liable person's phone is dialled,
                    // otherwise the customer's.
                    val phone = if (AppConfig.USER_TYPE == AppConfig.GUANJIA) {
                        data[position].liablePhone
                    } else {
                        data[position].customerPhone
                    }
                    CommonUtils.takePhone(context, phone)
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A serviceType with no branch here, for example 23, falls through, and tapping the row
        // does nothing.
        when (data[position].serviceType) {
            8 -> {
                SigningActivity.start(context, "预定签约", data[position])
            }
            21 ->
                AuthStep2Activity.start(context, data[position].dataId ?: "")
            22 -> {
                if (data[position].state == -3) { // 待测量
                    val houseId = data[position].houseId
                    val matterId = data[position].dataId
                    MeasureActivity.start(context, houseId, matterId ?: "")
                } else {
                    // The listener is optional. Without applyLockCallback, type-22 items not in state -3
                    // do nothing on tap.
                    applyLockCallback?.call(position)
                }
            }
            25 -> { //预约看房
                SigningActivity.start(
                    context,
                    "预约看房",
                    data[position]
                )
            }
            26 -> //签约申请
                SigningActivity.start(
                    context,
                    "签约申请",
                    data[position]
                )
            27 -> //租客白名单
                WhitelistDetailActivity.start(context, data[position].dataId ?: "")
            28 -> //退租
                TerminationActivity.start(context, data[position])
        }
    }

    override fun convert(holder: BaseViewHolder, item: MatterBean.Record) {
        // The setters chain because setText returns the holder. tv_house joins address and house
        // name with "·" and appends the room name, which is blank when roomName is null.
        holder.setText(R.id.tv_title, item.serviceTypeValue)
            .setText(R.id.tv_time, item.orderDate)
            .setText(R.id.tv_house, String.format("%s·%s %s", item.houseAddress, item.houseName, item.roomName?:""))
            .setText(R.id.tv_address, item.houseAddress)
            .setText(R.id.tv_user, item.customerName)


        // 进行中显示电话
        if (type == "进行中") {
            holder.itemView.findViewById<TextView>(R.id.tv_phone).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.view).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_phone).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.view).visibility = View.GONE
        }

        // 任务状态
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        tvStatus.text = item.stateValue

        // Only states 52 and 53 get their own colors, and every other state uses colorMain.
        // Because each bind sets a color, a recycled view never keeps the previous color.
        when (item.state) {
            52 -> {
                tvStatus.setTextColor(ColorUtils.string2Int("#34D57D"))
            }
            53 -> {
                tvStatus.setTextColor(ColorUtils.string2Int("#858B9C"))
            }
            else -> {
                tvStatus.setTextColor(ColorUtils.getColor(R.color.colorMain))
            }
        }
    }
}
