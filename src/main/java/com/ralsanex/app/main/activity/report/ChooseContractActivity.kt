/*
 * Lets the user choose between an online and an offline contract for a report passed in through
 * the intent. The offline choice hands the same bean to OfflineContractActivity. The online choice
 * uploads the bean and treats the response string as a signing page URL. It opens that page
 * through the e-sign SDK once permissions are granted. The SDK's AuthEvent then arrives through
 * EventBus, and a successful sign shows the result screen and closes this one.
 */
package com.ralsanex.app.main.activity.report

import android.Manifest
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.esign.esignsdk.EsignSdk
import com.esign.esignsdk.data.AuthEvent
import com.esign.esignsdk.h5.H5Activity
import com.hzh.fast.permission.FastPermission
import com.hzh.fast.permission.callback.PermissionCallback
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.ReportApi
import com.ralsanex.app.bean.post.PReportBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.main.activity.home.SubmitResultsActivity
import com.ralsanex.app.main.activity.lock.OfflineContractActivity
import kotlinx.android.synthetic.main.activity_choose_contract.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.toast

class ChooseContractActivity : BaseActivity() {

    /**
     * Precondition: the intent must carry a PReportBean under "data". The cast has no null check,
     * and start is the shown way to supply the extra.
     */
    private val data by lazy { intent.getSerializableExtra("data") as PReportBean }

    companion object {
        fun start(context: Context, data: PReportBean) {
            context.startActivity(Intent(context, ChooseContractActivity::class.java).apply {
                putExtra("data", data)
            })
        }
    }

    override fun getContentView() = R.layout.activity_choose_contract

    override fun hasToolbar() = true

    override fun initView() {
        setToolbar("选择合同类型", true)
        rl_zxht.setOnClickListener { getContract() }
        rl_lxht.setOnClickListener { OfflineContractActivity.start(activity, data) }
        // Registration lets processResult receive the AuthEvent posted after the signing page
        // returns.
        EventBus.getDefault().register(this@ChooseContractActivity)
    }

    private fun getContract() {
        // Mutates the shared bean in place, so a later tap on the offline option passes it with
        // fileType already set to 1.
        data.contract.fileType = 1
        launchNet(
                RetrofitClient.getInstance().create(ReportApi::class.java).addRentalRecordsAsync(data),
                object : NetCallBack<String>(dialog = dialog("提交中")) {
                    override fun onSuccess(result: String) {
                        toast("提交成功")
                        // The response body is passed on unchanged as the URL of the signing page.
                        goSign(result)
                    }
                },
                scope
        )
    }

    private fun goSign(url: String) {
        // Signing opens only when all three permissions are granted. On denial only a toast is
        // shown, and tapping again repeats the whole submission.
        FastPermission.request(activity, object : PermissionCallback {
            override fun onGranted() {
                // Closes the two earlier form screens before leaving for the signing page.
                ActivityUtils.finishActivity(RentalInforConfigActivity::class.java)
                ActivityUtils.finishActivity(AddRenterActivity::class.java)
                EsignSdk.getInstance().startH5Activity(activity, url)
            }

            override fun onDenied(perms: MutableList<String>) {
                toast("请赋予权限")
            }
        }, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE))
    }

    /**
     * E签宝签字后回跳
     */
    @Subscribe
    fun processResult(event: AuthEvent){
        // Matches on the result's text, so both "sign" and "success" must appear in it. Any other
        // event is ignored.
        if (event.result.toString().contains("sign")
                && event.result.toString().contains("success")) {
            // The closing steps run inside uiThread rather than directly in the event handler. The
            // H5 page is closed before the result screen starts and this activity finishes.
            uiThread(this, 500) {
                ActivityUtils.finishActivity(H5Activity::class.java)

                toast("签署成功")
                SubmitResultsActivity.start(activity, "报备成功", "合同已同步给租客，租客签订合同后会自动报备")
                finish()
            }
        }
    }
}
