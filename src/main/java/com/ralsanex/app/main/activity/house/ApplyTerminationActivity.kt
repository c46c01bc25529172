/*
 * Screen for applying to end a house rental contract. It reads a HouseBean from the launching
 * intent, shows the rental period and lets the user pick the actual termination date. On submit it
 * checks three inputs, then posts them with the contract's ids and dates to rescindContractAsync.
 * The returned string is used as a URL for the e-sign SDK's H5 signing page, opened once
 * permissions are granted. An AuthEvent from the SDK arrives through EventBus, registered in
 * initView, and a successful one closes the signing screens and shows a result page.
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.blankj.utilcode.util.ActivityUtils
import com.esign.esignsdk.EsignSdk
import com.esign.esignsdk.data.AuthEvent
import com.esign.esignsdk.h5.H5Activity
import com.hzh.fast.permission.FastPermission
import com.hzh.fast.permission.callback.PermissionCallback
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.TodoApi
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.main.activity.home.SubmitResultsActivity
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.MyDatePickerDialog
import kotlinx.android.synthetic.main.activity_apply_termination.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ApplyTerminationActivity : BaseActivity() {

    companion object {
        fun start(context: Context, data: HouseBean) {
            val intent = Intent(context, ApplyTerminationActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }

    /**
     * Null when the intent carries no "data" extra, which initView handles by finishing; later
     * code uses data!! and relies on this.
     */
    private val data: HouseBean? by lazy { intent.getSerializableExtra("data") as HouseBean? }
    override fun getContentView(): Int? = R.layout.activity_apply_termination

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        EventBus.getDefault().register(this)
        // finish() does not stop this method, so the else branch is what keeps data!! from running
        // on null.
        if (data == null) finish()
        else {
            setToolbar(data!!.houseName, true)
            tv_start_date.text = String.format("%s-%s", data!!.startTime, data!!.endTime)
        }
    }

    override fun setListener() {
        tv_end_date.setOnClickListener {
            // The picker's month is zero-based, so index 2 is shown as 3, with no zero padding on
            // month or day.
            CommonUtils.showDateDialog(activity, MyDatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                tv_end_date.text = String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth)
            })
        }
        bt_commit.setOnClickListener {
            // A null from access makes the handler return, so the fields are checked in order and
            // the first empty one stops submission before any request is built.
            tv_end_date.text.toString().access("请选择实际解约日期") ?: return@setOnClickListener
            et_return_money.text.toString().access("请输入退还金额") ?: return@setOnClickListener
            tv_payment_money.text.toString().access("请输入租客应补缴金额") ?: return@setOnClickListener
            val api = RetrofitClient.instance.create(TodoApi::class.java)
            // startDate and endDate send the original contract period, while rescindDate sends the
            // date picked above.
            launchNet(this, api.rescindContractAsync(mapOf(
                "rentalRecordsId" to data!!.rentalRecordsId,
                "houseId" to data!!.houseId,
                "startDate" to data!!.startTime,
                "endDate" to data!!.endTime,
                "rescindDate" to tv_end_date.text.toString(),
                "retreat" to et_return_money.text.toString(),
                "repair" to tv_payment_money.text.toString()
            )), object : NetCallBack<String>(dialog = dialog("申请中")) {
                override fun onSuccess(result: String) {
                    // The server's string result is passed on directly as the signing page URL.
                    goSign(result)
                }
            }, scope)
        }
    }

    internal fun goSign(url: String) {
        // The signing page opens only from onGranted; onDenied just shows a toast, so the user
        // must tap submit again.
        FastPermission.request(activity, object : PermissionCallback {
            override fun onGranted() {
                EsignSdk.getInstance().startH5Activity(activity, url)
            }

            override fun onDenied(perms: List<String>) {
                Toast.makeText(this@ApplyTerminationActivity, "请赋予权限", Toast.LENGTH_SHORT).show()
            }
        }, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE")
    }

    /**
     * @Description: 签章SDK认证结果
     */
    @Subscribe()
    fun processResult(event: AuthEvent) {
        // The event counts only when its result text contains both "sign" and "success"; any other
        // event is ignored.
        if (event.result.toString().contains("sign") && event.result.toString().contains("success")) {
            //认证成功
            uiThread(this@ApplyTerminationActivity, 500) {
                // After a 500 ms delay, the H5 page and DirectContractActivity are closed before
                // the result page opens, so going back does not return to them.
                ActivityUtils.finishActivity(H5Activity::class.java)
                ActivityUtils.finishActivity(DirectContractActivity::class.java)
                SubmitResultsActivity.start(activity, "提交成功", "解约申请提交成功，等待确认")
                finish()
            }
        }
    }

}
