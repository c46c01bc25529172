package com.ralsanex.app.main.adapter

import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.AppConfig
import com.ralsanex.app.R
import com.ralsanex.app.RequestCallback
import com.ralsanex.app.api.TodoApi
import com.ralsanex.app.bean.MatterBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.activity.report.RentInfoActivity
import com.ralsanex.app.main.activity.todo.TerminationActivity
import com.ralsanex.app.utils.CommonUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.coroutines.GlobalScope

/**
 * Renders one MatterBean.Record per row. tabName and AppConfig.USER_TYPE pick the labels,
 * the contact shown and the action buttons. The tf values 1 and 2 pick which party's name and
 * phone appear.
 */
class MySeeAdapter : BaseQuickAdapter<MatterBean.Record, BaseViewHolder>(R.layout.item_see) {

    /**
     * Server state codes. reviewBooking sends stateApproved for an agreed booking and
     * stateRejected for a refused one.
     */
    private val stateClosed = 9

    private val stateWaiting = 51

    private val stateApproved = 52 // 已通过

    private val stateRejected = 53

    private val stateToConfirm = 54

    private val stateSigned = 22

    private val stateRefused = 23

    /**
     * Compared by exact string everywhere, so it must match one of the three tab titles used
     * below.
     */
    var tabName = "我的约看"

    /**
     * Any value containing "历史" hides every action row and the divider, whatever the state.
     */
    var statusFilter = "进行中"

    private val api by lazy { RetrofitClient.instance.create(TodoApi::class.java) }

    init {
        addChildClickViewIds(R.id.tv_cancel, R.id.tv_link, R.id.tv_agree, R.id.tv_refuse)
        // position is the adapter index at tap time. Every handler reads data[position] with it,
        // including the network callbacks that run later.
        setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                //取消
                R.id.tv_cancel -> {
                    showConfirmDialog(position, "确认取消吗？")
                }

                // 电话
                R.id.tv_link -> {
                    dialPhone(position)
                }

                //拒绝
                R.id.tv_refuse -> {
                    showRejectDialog(position)
                }

                //同意
                R.id.tv_agree -> {
                    // serviceType 26 and 28 open screens instead of sending a review.
                    when (data[position].serviceType) {
                        26 -> {
                            // A null dataId is passed on as an empty string.
                            RentInfoActivity.start(context, data[position].dataId ?: "")
                        }
                        28 -> {
                            TerminationActivity.start(context, data[position])
                        }
                        else -> {
                            showConfirmDialog(position, "确认同意吗？")
                        }
                    }
                }
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: MatterBean.Record) {
        // Only the three known tabs set the time views. Any other tabName leaves whatever the
        // recycled holder last showed.
        if (tabName == "我的约看") {
            holder.setText(R.id.tv_time_title, "预约时间")
                .setText(R.id.tv_cancel, "取消预约")
                .setText(R.id.tv_time, formatBookingTime(item))
        } else if (tabName == "我的预定") {
            holder.setText(R.id.tv_time_title, "签约时间")
                .setText(R.id.tv_cancel, "取消预定")
                .setText(R.id.tv_time, item.orderDate)
        } else if (tabName == "我的签约") {
            holder.setText(R.id.tv_time_title, "发起时间")
                .setText(R.id.tv_time, item.orderDate)
        }

        // A null roomName becomes empty, but a null houseAddress or houseName is printed as "null"
        // by String.format.
        holder.setText(R.id.tv_house_name, String.format("%s·%s %s", item.houseAddress, item.houseName, item.roomName ?: ""))
            .setText(R.id.tv_feedback, item.note ?: "无")

        bindStatusView(holder.getView(R.id.tv_status), item)


        // Only tf 1 and 2 set the name and phone. Other values leave those views as previously
        // bound.
        if (AppConfig.USER_TYPE != AppConfig.FANGDONG) {
            if (item.tf == 1) {
                holder.setText(R.id.tv_name_title, "房东姓名")
                    .setText(R.id.tv_phone_title, "房东电话")
                    .setText(R.id.tv_feedback_title, "房东反馈")
                    .setText(R.id.tv_name, item.liableName)
                    .setText(R.id.tv_phone, item.liablePhone)

            } else if (item.tf == 2) {
                holder.setText(R.id.tv_name_title, "房东姓名")
                    .setText(R.id.tv_phone_title, "房东电话")
                    .setText(R.id.tv_feedback_title, "我的反馈")
                    .setText(R.id.tv_name, item.customerName)
                    .setText(R.id.tv_phone, item.customerPhone)
            }
        } else {
            holder.setText(R.id.tv_name_title, "租客姓名")
                .setText(R.id.tv_phone_title, "租客电话")
                .setText(R.id.tv_feedback_title, "我的反馈")
            if (tabName == "我的约看" ||
                tabName == "我的预定"
            ) {
                if (item.tf == 2) {
                    holder.setText(R.id.tv_name, item.customerName)
                        .setText(R.id.tv_phone, item.customerPhone)
                }
            } else if (tabName == "我的签约") {
                if (item.tf == 1) {
                    holder.setText(R.id.tv_name, item.liableName)
                        .setText(R.id.tv_phone, item.liablePhone)
                } else if (item.tf == 2) {
                    holder.setText(R.id.tv_name, item.customerName)
                        .setText(R.id.tv_phone, item.customerPhone)
                }
            }
        }

        bindOperationVisibility(item, holder)
    }

    /**
     * 更新操作外观
     */
    private fun bindOperationVisibility(
        item: MatterBean.Record,
        holder: BaseViewHolder
    ) {
        // Checked first so that history lists never show actions, even for states that would
        // enable them.
        if (statusFilter.contains("历史")) {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_operation_1).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.ll_operation_2).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.view).visibility = View.GONE
        } else {
            // The divider is made visible before the state branches run, so a branch that hides it
            // wins.
            holder.itemView.findViewById<View>(R.id.view).visibility = View.VISIBLE
            if (AppConfig.USER_TYPE != AppConfig.FANGDONG) {
                when {
                    item.tf == 1 -> {
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_operation_1).visibility = View.VISIBLE
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_operation_2).visibility = View.GONE

                        if (tabName == "我的签约") {
                            hideViews(holder.itemView.findViewById<TextView>(R.id.tv_cancel))
                        } else {
                            bindOperationsByState(item, holder)
                        }
                    }
                    item.tf == 2 -> {
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_operation_2).visibility = View.VISIBLE
                        holder.itemView.findViewById<LinearLayout>(R.id.ll_operation_1).visibility = View.GONE
                        bindButtonsByState(item, holder)

                    }
                }
            } else {
                if (item.tf == 1) {
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_operation_1).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_operation_2).visibility = View.GONE
                    // A landlord's tf 1 row never offers cancel and skips state binding entirely.
                    hideViews(holder.itemView.findViewById<TextView>(R.id.tv_cancel))
                } else if (item.tf == 2) {
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_operation_2).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_operation_1).visibility = View.GONE

                    bindButtonsByState(item, holder)
                }
            }
        }
    }

    /**
     * 按状态显示或隐藏拒绝、同意按钮
     */
    private fun bindButtonsByState(
        item: MatterBean.Record,
        holder: BaseViewHolder
    ) {
        // Waiting and to-confirm show refuse/agree. Closed, approved and rejected hide them and
        // the divider. States 22 and 23 change nothing here.
        when {
            item.state == stateClosed -> {
                hideViews(
                    holder.itemView.findViewById<TextView>(R.id.tv_refuse),
                    holder.itemView.findViewById<TextView>(R.id.tv_agree),
                    holder.itemView.findViewById<View>(R.id.view)
                )
            }
            item.state == stateWaiting -> {
                showViews(
                    holder.itemView.findViewById<TextView>(R.id.tv_refuse),
                    holder.itemView.findViewById<TextView>(R.id.tv_agree)
                )
            }
            item.state == stateApproved -> {
                // 已通过
                hideViews(
                    holder.itemView.findViewById<TextView>(R.id.tv_refuse),
                    holder.itemView.findViewById<TextView>(R.id.tv_agree),
                    holder.itemView.findViewById<View>(R.id.view)
                )
            }
            item.state == stateRejected -> {
                hideViews(
                    holder.itemView.findViewById<TextView>(R.id.tv_refuse),
                    holder.itemView.findViewById<TextView>(R.id.tv_agree),
                    holder.itemView.findViewById<View>(R.id.view)
                )
            }
            item.state == stateToConfirm -> {
                showViews(
                    holder.itemView.findViewById<TextView>(R.id.tv_refuse),
                    holder.itemView.findViewById<TextView>(R.id.tv_agree)
                )
            }
        }
    }

    /**
     * 按状态显示或隐藏取消、电话按钮
     */
    private fun bindOperationsByState(item: MatterBean.Record, holder: BaseViewHolder) {
        when {
            item.state == stateClosed -> {
                // Hides the whole row that the caller made visible just before. Order matters.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_operation_1).visibility = View.GONE
            }
            item.state == stateWaiting -> {
                showViews(
                    holder.itemView.findViewById<TextView>(R.id.tv_cancel),
                    holder.itemView.findViewById<TextView>(R.id.tv_link)
                )
            }
            item.state == stateApproved -> {
                // 已通过
                showViews(
                    holder.itemView.findViewById<TextView>(R.id.tv_cancel),
                    holder.itemView.findViewById<TextView>(R.id.tv_link)
                )
            }
            // Once rejected the other party can still be phoned, but the booking cannot be
            // cancelled.
            item.state == stateRejected -> {
                showViews(holder.itemView.findViewById<TextView>(R.id.tv_link))
                hideViews(holder.itemView.findViewById<TextView>(R.id.tv_cancel))
            }
            item.state == stateToConfirm -> {
                showViews(
                    holder.itemView.findViewById<TextView>(R.id.tv_cancel),
                    holder.itemView.findViewById<TextView>(R.id.tv_link)
                )
            }
        }
    }

    /**
     * 电话拨号
     */
    private fun dialPhone(position: Int) {
        // The side that is not the landlord gets liablePhone for tf 1 and customerPhone for any other tf. Other
        // combinations dial an empty string.
        val phone = if (AppConfig.USER_TYPE != AppConfig.FANGDONG) {
            if (data[position].tf == 1) {
                data[position].liablePhone
            } else {
                data[position].customerPhone
            }
        } else {
            if (tabName == "我的约看" ||
                tabName == "我的预定"
            ) {
                if (data[position].tf == 2) {
                    data[position].customerPhone
                } else ""
            } else if (tabName == "我的签约") {
                if (data[position].tf == 1) {
                    data[position].liablePhone
                } else if (data[position].tf == 2) {
                    data[position].customerPhone
                } else ""
            } else ""
        }
        CommonUtils.takePhone(context, phone)
    }

    /**
     * 显示拒绝对话框
     */
    private fun showRejectDialog(position: Int) {

        val builder: QMUIDialog.EditTextDialogBuilder = QMUIDialog.EditTextDialogBuilder(context)
        builder.setTitle("拒绝原因")
        builder.setPlaceholder("")
        // Plain single-line text.
        builder.setInputType(InputType.TYPE_CLASS_TEXT)
        builder.addAction("取消", ReasonCancelAction)
        builder.addAction("确定", object : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {

                // An empty reason keeps the dialog open with a toast, so no request is sent
                // without a note.
                builder.editText.let { edit ->
                    if (edit.text != null && edit.text.isNotEmpty()) {
                        if (tabName == "我的签约") {
                            refuseToSign(position, edit.text.toString())
                        } else {
                            // Refusing a booking sends stateRejected (53).
                            reviewBooking(position, stateRejected, edit.text.toString())
                        }
                        dialog.dismiss()
                    } else {
                        ToastUtils.showShort("请输入拒绝原因")
                    }
                }
            }

        })
        builder.create().show()
    }


    /**
     * 显示确认对话框
     * message 含“取消”时取消预约，含“同意”时审核通过
     */
    private fun showConfirmDialog(position: Int, message: String) {
        val tipDialog = QMUIDialog.MessageDialogBuilder(context)
            .apply {
                setTitle("温馨提示")
                setMessage(message)
            }

        tipDialog.addAction("取消", DismissAction)
        // The dialog closes before the request starts. The tip dialog then signals progress.
        tipDialog.addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE, object : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()
                // Dispatch is by substring of the caller's message: "确认取消吗？" cancels and "确认同意吗？"
                // approves. A message with both words cancels, since that branch is checked first.
                when {
                    message.contains("取消") -> {
                        cancelBooking(position)
                    }
                    message.contains("同意") -> {
                        reviewBooking(position, stateApproved)
                    }
                }
            }

        })
        tipDialog.create().show()
    }

    /**
     * Null entries are skipped, so a missing view id is tolerated. An empty call does nothing.
     */
    fun showViews(vararg views: View?) {
        if (views.isNotEmpty()) {
            views.forEach {
                it?.visibility = View.VISIBLE
            }

        }
    }

    fun hideViews(vararg views: View?) {
        if (views.isNotEmpty()) {
            views.forEach {
                it?.visibility = View.GONE
            }

        }
    }

    /**
     * The text always comes from stateValue. State codes only choose the colour, and unlisted
     * states use colorMain.
     */
    private fun bindStatusView(view: TextView, item: MatterBean.Record) {
        if (item.state == stateApproved || item.state == stateSigned) {
            view.setTextColor(ColorUtils.string2Int("#34D57D"))
        } else if (
            item.state == stateRejected ||
            item.state == stateClosed ||
            item.state == stateRefused
        ) {
            view.setTextColor(ColorUtils.string2Int("#858B9C"))
        } else {
            view.setTextColor(ColorUtils.getColor(R.color.colorMain))
        }
        view.text = item.stateValue
    }

    private fun formatBookingTime(item: MatterBean.Record): String {
        return try {
            // Example: start "D 09:00:00" and end "D 10:00:00" give "D 09:00-10:00". ":30:00" is
            // left unchanged. An end time without a space throws, and any exception yields "".
            item.orderStartTime.replace(":00:00", ":00") + "-" +
                    item.orderEndTime.replace(":00:00", ":00").split(" ")[1]
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 审核预约
     */
    private fun reviewBooking(position: Int, state: Int, note: String = "") {
        // The row is kept, not its index, which a refresh or another removal may move.
        val item = data[position]
        val payload = mapOf(
            "id" to item.id,
            "state" to state,
            "note" to note
        )
        // Run in GlobalScope, so the request and its callback outlive the screen that started it.
        launchNet(
            request = api.reviewBookingAsync(payload),
            callback = object :
                RequestCallback<String>(tipDialog = createTipDialog("加载中")) {
                override fun onSuccess(rsp: String) {
                    ToastUtils.showShort("操作成功")
                    // Only an approval keeps the row, updated in place. Every other review result
                    // removes it from the list.
                    if (state == stateApproved) {
                        item.state = state
                        item.stateValue = "已通过"
                        notifyItemChanged(data.indexOf(item))
                    } else {
                        remove(item)
                    }
                }
            },
            GlobalScope
        )
    }

    /**
     * 拒绝签约
     */
    private fun refuseToSign(position: Int, note: String) {
        // Always sends stateRefused (23) with the entered reason.
        val item = data[position]
        val payload = mapOf(
            "id" to item.id,
            "state" to stateRefused,
            "note" to note
        )

        launchNet(
            request = api.refuseToSignAsync(payload),
            callback = object :
                RequestCallback<String>(tipDialog = createTipDialog("加载中")) {
                override fun onSuccess(rsp: String) {
                    ToastUtils.showShort("操作成功")
                    remove(item)
                }
            },
            GlobalScope
        )
    }

    /**
     * 取消预约
     */
    private fun cancelBooking(position: Int) {
        val item = data[position]
        val payload = mapOf(
            "id" to item.id
        )

        launchNet(
            request = api.cancelBookingAsync(payload),
            callback = object : RequestCallback<String>(tipDialog = createTipDialog("获取中")) {
                override fun onSuccess(rsp: String) {
                    ToastUtils.showShort("取消成功")
                    // A cancelled booking is dropped from the list rather than re-rendered.
                    remove(item)

                }
            },
            GlobalScope
        )
    }

    /**
     * Shows the dialog immediately and returns it already visible.
     */
    fun createTipDialog(tips: String): QMUITipDialog {
        val builder: QMUITipDialog.Builder = QMUITipDialog.Builder(context)
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
        builder.setTipWord(tips)
        val dialog = builder.create()
        dialog.setOnDismissListener(DismissListener)
        dialog.show()
        return dialog
    }
}
