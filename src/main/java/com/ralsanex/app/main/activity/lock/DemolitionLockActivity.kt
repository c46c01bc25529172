/*
 * Collects a date and a time slot and submits a service request of type 1 for the house passed in
 * by start. initData first loads the available slots into timeList, and the time row offers them
 * in a bottom sheet. The date row opens a picker that writes the date text. commit checks both
 * fields, splits the slot into start and end times and posts the request. On success it shows a
 * toast and closes the screen.
 */
package com.ralsanex.app.main.activity.lock

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.LockApi
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.MyDatePickerDialog
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

import kotlinx.android.synthetic.main.activity_demolition_lock.*

import org.jetbrains.anko.toast

import java.util.Calendar

class DemolitionLockActivity : BaseActivity() {
    override fun getContentView(): Int? = R.layout.activity_demolition_lock

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("拆除门锁", true)
    }

    override fun setListener() {
        tv_start_date.setOnClickListener { showDateDialog(tv_start_date) }
        ll_time.setOnClickListener {
            CommonUtils.showBottomSheet(activity, "选择时间", timeList, object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(dialog: QMUIBottomSheet?, itemView: View?, position: Int, tag: String?) {
                    dialog?.dismiss()
                    tv_time.text = timeList[position]
                }

            })

        }

        tv_submit.setOnClickListener { commit() }
    }

    override fun initData() {

        // Slots are requested once on load; until this succeeds, the bottom sheet has no entries
        // to pick.
        launchNet(api.timeRangeAsync(), object : NetCallBack<List<String>>() {
            override fun onSuccess(result: List<String>) {
                timeList.addAll(result)
            }

        }, scope)
    }

    private val api by lazy { RetrofitClient.getInstance().create(LockApi::class.java) }
    private val houseId by lazy { intent.getStringExtra("houseId") }
    /**
     * Shared by the load callback, which appends, and the sheet listener, which reads by the
     * clicked position, so sheet positions map straight to these strings.
     */
    internal val timeList = arrayListOf<String>()
    private fun commit() {
        // Each `?: return` stops submission when access yields null for that field, so nothing is
        // sent with a missing date or slot.
        val date = tv_start_date.text.toString().access("请选择预约日期") ?: return

        val time = tv_time.text.toString().access("请选择预约时间") ?: return
        // Both halves come from splitting the slot on "-" and appending ":00". For example, slot
        // "09:00-11:00" gives start "09:00:00" and end "11:00:00".
        val start_time = tv_time.text.toString().split("-")[0] + ":00"
        val end_time = tv_time.text.toString().split("-")[1] + ":00"


        // Each timestamp is the picker's date text, a space and the derived time. The request body
        // also carries the house id and the fixed service type 1.
        launchNet(api.lockMatterAsync(mapOf("houseId" to houseId,
                "operationStartTime" to "${tv_start_date.text} $start_time",
                "operationEndTime" to "${tv_start_date.text} $end_time",
                "serviceType" to 1)), object : NetCallBack<String>(dialog = dialog("申请中")) {
            override fun onSuccess(result: String) {
                toast("提交成功")
                finish()
            }

        }, scope)


    }

    private fun showDateDialog(tv: TextView) {
        // The picker opens on the current year, month and day.
        val cal = Calendar.getInstance()
        val dialog = MyDatePickerDialog(activity,
                MyDatePickerDialog.OnDateSetListener { _, startYear, monthOfYear, dayOfMonth ->
                    val year = startYear.toString()
                    // Calendar months are zero-based, hence +1. Parts are not zero-padded, so
                    // monthOfYear 4 and dayOfMonth 7 give "5" and "7".
                    val month = (monthOfYear + 1).toString()
                    val day = dayOfMonth.toString()
                    tv.text = String.format("%s-%s-%s", year, month, day)
                }, cal[Calendar.YEAR], cal[Calendar.MONTH],
                cal[Calendar.DAY_OF_MONTH]
        )
        dialog.show()
    }

    companion object {
        fun start(context: Context, houseId: String) {
            val intent = Intent(context, DemolitionLockActivity::class.java)
            intent.putExtra("houseId", houseId)
            context.startActivity(intent)
        }
    }
}
