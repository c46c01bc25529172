/*
 * Lets the user pick a start and end minute for a temporary password on the house whose id arrives
 * in the "houseId" extra, then submits both through HouseApi.createPasswordAsync. Each time picker
 * writes the formatted time into its TextView and the matching millisecond field. add() then uses
 * the text for the request and the millis for the ordering check. The end picker cannot open until
 * a start has been chosen, and the screen closes after a successful response; callers open it
 * through start().
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import kotlinx.android.synthetic.main.activity_add_password.*
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 生成临时密码
 */
class AddPasswordActivity : BaseActivity() {
    /**
     * Looked up lazily from the launching intent on first use; it is null if the extra was not
     * supplied.
     */
    private val houseId by lazy { intent.getStringExtra("houseId") }
    /**
     * Minute precision, matching the picker, which hides seconds; add() appends ":00" so 09:30 is
     * sent as 09:30:00.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
    /**
     * Epoch millis of the chosen start; 0 means nothing has been picked yet, which the end-time
     * click handler relies on.
     */
    private var start_time = 0L
    private var end_time = 0L
    override fun getContentView(): Int? = R.layout.activity_add_password
    override fun hasToolbar(): Boolean = true
    override fun initView() {
        setToolbar("生成临时密码", true)
    }

    override fun setListener() {
        tv_start_time.setOnClickListener {
            showTimeDialog(tv_start_time, 0)
        }
        tv_end_time.setOnClickListener {
            // Without a start, the later ordering check in add() would have nothing meaningful to
            // compare against.
            if (start_time == 0L) {
                Toast.makeText(this@AddPasswordActivity, "请先选择开始时间", Toast.LENGTH_SHORT).show()
            } else {
                showTimeDialog(tv_end_time, 1)
            }
        }
        tv_cancel.setOnClickListener {
            finish()
        }
        tv_add.setOnClickListener {
            add()
        }
    }

    private fun add() {
        // Each check stops add() when access yields null for the shown text, so no request is
        // built.
        tv_start_time.text.toString().access("请选择开始时间") ?: return
        tv_end_time.text.toString().access("请选择结束时间") ?: return
        // Equal times are rejected too, so a start and end both at 14:00 fail; this also catches a
        // start that was re-picked after the end.
        if (end_time <= start_time) {
            Toast.makeText(this, "结束时间须晚于开始时间", Toast.LENGTH_SHORT).show()
            return
        }
        val api = RetrofitClient.getInstance().create(HouseApi::class.java)
        val params = mapOf("houseId" to houseId, "startTime" to tv_start_time.text.toString() + ":00",
                "endTime" to tv_end_time.text.toString() + ":00")
        // On success a toast is shown and the screen closes; no other outcome is handled here.
        launchNet(this, api.createPasswordAsync(params),
                object : NetCallBack<String>(dialog = dialog("生成中")) {
                    override fun onSuccess(result: String) {
                        Toast.makeText(this@AddPasswordActivity, "生成成功", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }, scope)
    }

    private fun showTimeDialog(tvTime: TextView, type: Int) {
        // type 0 stores the millis in start_time and any other value in end_time; the picker shows
        // year to minute and allows no date before now.
        TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            tvTime.text = format.format(date)

            if (type == 0) {
                start_time = date.time
            } else {
                end_time = date.time
            }
        }).setType(booleanArrayOf(true, true, true, true, true, false))
                .setRangDate(Calendar.getInstance(), null)
                .build()
                .show()
    }

    companion object {
        /**
         * The houseId passed here is what add() later sends as "houseId".
         */
        fun start(context: Context, houseId: String) {
            val intent = Intent(context, AddPasswordActivity::class.java)
            intent.putExtra("houseId", houseId)
            context.startActivity(intent)
        }
    }
}
