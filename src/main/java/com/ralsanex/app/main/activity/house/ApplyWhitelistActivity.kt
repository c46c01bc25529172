/*
 * Screen for submitting a whitelist application for one house record. It gets a HouseBean from the
 * intent and shows the owner and phone. The user picks a start date and an end date with date
 * dialogs. Submit checks that both dates and a reason are filled in, then posts them through
 * HouseApi. On success it shows a toast and closes.
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import android.widget.Toast
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.checkField
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.MyDatePickerDialog
import kotlinx.android.synthetic.main.activity_apply_white_list.*

/**
 * 申请白名单
 */
class ApplyWhitelistActivity : BaseActivity() {

    companion object {
        /**
         * The bean goes in as a Serializable extra under "data", which the data property reads
         * back and casts, so both keys must match.
         */
        fun start(context: Context, data: HouseBean) {
            context.startActivity(Intent(context, ApplyWhitelistActivity::class.java).apply {
                putExtra("data", data)
            })
        }
    }

    private val api by lazy { RetrofitClient.getInstance().create(HouseApi::class.java) }
    // Lazy, so the extra is first read in initView; the cast throws if the activity was started
    // without the extra.
    private val data by lazy { intent.getSerializableExtra("data") as HouseBean }

    override fun getContentView(): Int? = R.layout.activity_apply_white_list

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        // The toolbar shows houseName, while tv_house_name below is filled with houseOwner.
        setToolbar(data.houseName, true)

        et_reason.setTextHint("请输入申请原因")
        et_reason.setMaxNum("200")
        tv_house_name.text = data.houseOwner
        tv_phone.text = data.houseOwnerPhone
    }

    override fun setListener() {
        tv_close.setOnClickListener {
            gone(ll_tips)
        }

        tv_start_date.setOnClickListener {
            showDateDialog(tv_start_date)
        }
        tv_end_date.setOnClickListener {
            if (TextUtils.isEmpty(tv_start_date.text.toString())) {
                Toast.makeText(this, "请先选择开始日期", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The start date text is passed as the end picker's minimum, so the end date cannot be
            // earlier than the start.
            showDateDialog(tv_end_date, tv_start_date.text.toString())
        }


        bt_commit.setOnClickListener {
            // Each check stops the click when checkField returns null, so the request is sent only
            // when all three fields pass.
            if (checkField(tv_start_date.text.toString(), "请选择开始日期") == null) return@setOnClickListener
            if (checkField(tv_end_date.text.toString(), "请选择结束日期") == null) return@setOnClickListener
            if (checkField(et_reason.text.toString(), "请输入申请原因") == null) return@setOnClickListener

            // The end date is sent twice, as endDate and as rescindDate, and a null roomId is sent
            // as an empty string.
            launchNet(api.applyWhitelistAsync(mapOf(
                    "rentalRecordsId" to data.rentalRecordsId,
                    "houseId" to data.houseId,
                    "roomId" to (data.roomId ?: ""),
                    "startDate" to tv_start_date.text.toString(),
                    "endDate" to tv_end_date.text.toString(),
                    "rescindDate" to tv_end_date.text.toString(),
                    "applyReason" to et_reason.text.toString()
            )), object : NetCallBack<String>(dialog = dialog("申请中")) {
                override fun onSuccess(result: String) {
                    Toast.makeText(this@ApplyWhitelistActivity, "申请成功", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }, scope)
        }
    }

    // minDate defaults to an empty string, which the start picker uses.
    private fun showDateDialog(tv: TextView, minDate: String = "") {
        // The picker's month is zero-based, so it adds one, and the parts are not zero-padded, so
        // month index 0 with day 5 gives "-1-5".
        CommonUtils.showDateDialog(
                getActivity(),
                MyDatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    tv.text = String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth)
                }, minDate
        )
    }

}
