/*
 * Shows one termination (解约) request and lets the user agree by e-signing or refuse through a
 * feedback screen. The record comes from the "data" extra that start puts in the intent. Its id
 * loads the details, and its dataId requests a signing URL. Agreeing asks for camera, storage and
 * phone-state permissions, then opens the e-sign H5 page. The SDK's AuthEvent reaches
 * processResult through EventBus, which initView registers, and a successful signing closes the H5
 * and to-do screens and shows a result page.
 */
package com.ralsanex.app.main.activity.todo

import android.Manifest
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.esign.esignsdk.EsignSdk
import com.esign.esignsdk.data.AuthEvent
import com.esign.esignsdk.h5.H5Activity
import com.hzh.fast.permission.FastPermission
import com.hzh.fast.permission.callback.PermissionCallback
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.TodoApi
import com.ralsanex.app.bean.MatterBean
import com.ralsanex.app.bean.TerminationBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.main.activity.home.SubmitResultsActivity
import com.ralsanex.app.main.activity.mine.MyTodoActivity
import kotlinx.android.synthetic.main.activity_termination.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TerminationActivity : BaseActivity() {

    /**
     * The cast fails if the extra is missing or of another type, so this screen should be opened
     * through start.
     */
    private val data: MatterBean.Record by lazy { intent.getSerializableExtra("data") as MatterBean.Record }

    override fun getContentView(): Int? = R.layout.activity_termination

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("解约", true)
        // Without this registration processResult never receives the e-sign SDK's AuthEvent, and a
        // finished signing would leave this screen open.
        EventBus.getDefault().register(this)
    }

    /**
     * Fetches the termination details by the record's id and fills the read-only fields; the
     * buttons depend on the record's own state, not the response.
     */
    override fun initData() {
        launchNet(
            this,
            RetrofitClient.getInstance().create(TodoApi::class.java).getMatterRescindAsync(data.id),
            object : NetCallBack<TerminationBean>() {
                override fun onSuccess(result: TerminationBean) {
                    tv_house.text = result.houseName
                    tv_start_date.text = result.contractDate
                    tv_end_date.text = result.rescindDate
                    tv_name.text = result.customerName
                    tv_phone.text = result.customerPhone
                    tv_return_money.text = result.retreat.toString()
                    tv_payment_money.text = result.repair.toString()
                    // A null or empty note hides the whole feedback block rather than showing an
                    // empty label.
                    if (result.note.isNullOrEmpty()) {
                        ll_feedback.gone()
                    } else {
                        ll_feedback.visible()
                        tv_note.text = result.note
                    }

                    // 22: already agreed, 23: already refused
                    when (data.state) {
                        // Any state other than 22 or 23 leaves both buttons enabled and visible.
                        22 -> {
                            tv_refuse.gone()
                            tv_agree.isEnabled = false
                            tv_agree.text = "已同意"
                            tv_agree.setBackgroundResource(R.drawable.corners_90_gray_blue)
                        }
                        23 -> {
                            tv_agree.gone()
                            tv_refuse.isEnabled = false
                            tv_refuse.setBackgroundResource(R.drawable.shape_90_gray_blue)
                            tv_refuse.setTextColor(ColorUtils.getColor(R.color.gray_blue))
                            tv_refuse.text = "已拒绝"
                        }
                    }
                }
            }
            , scope
        )
    }

    override fun setListener() {
        tv_agree.setOnClickListener {
            agree()
        }
        tv_refuse.setOnClickListener {
            // Refusing makes no request here; it passes the "解约" label and the record id to the
            // feedback screen.
            LandlordFeedbackActivity.start(activity, "解约", data.id)
        }
    }

    /**
     * Sends dataId, or an empty string when it is null, while a "解约中" dialog is shown; the
     * returned string is used as the signing page URL.
     */
    private fun agree() {
        launchNet(
            this,
            RetrofitClient.getInstance().create(TodoApi::class.java).signContractUrlAsync(
                mapOf("id" to (data.dataId ?: ""))
            ),
            object : NetCallBack<String>(dialog = dialog("解约中")) {
                override fun onSuccess(result: String) {
                    goSign(result)
                }
            }
            , scope
        )
    }

    /**
     * Both "sign" and "success" must appear in the result's text, and any other result is only
     * logged.
     */
    @Subscribe
    fun processResult(event: AuthEvent) {
        LogUtils.e("签约回调信息：${event.result}")
        if (event.result.toString().contains("sign") && event.result.toString().contains("success")) {
            uiThread(this, 500) {
                ActivityUtils.finishActivity(H5Activity::class.java)
                ActivityUtils.finishActivity(MyTodoActivity::class.java)
                SubmitResultsActivity.start(activity,  "解约成功","您已成功解约")
                // Closes this screen after starting the success page, so going back does not
                // return to a termination that has already been signed.
                finish()
            }
        }
    }

    /**
     * If any permission is denied only a toast appears, and tapping agree again requests a new
     * signing URL.
     */
    private fun goSign(url: String) {
        FastPermission.request(activity,
            object : PermissionCallback {
                override fun onGranted() {
                    EsignSdk.getInstance().startH5Activity(activity, url)
                }

                override fun onDenied(perms: List<String>) {
                    Toast.makeText(this@TerminationActivity, "请赋予权限", Toast.LENGTH_SHORT).show()
                }
            },
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
        )
    }

    companion object {
        /**
         * The record goes in as a Serializable extra under "data", the key the lazy field reads.
         */
        fun start(context: Context, data: MatterBean.Record) {
            val intent = Intent(context, TerminationActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }
}
