/*
 * Lets the user pick a start and end date for a house and sends them through
 * HomeApi.rescindContractAsync. Once camera, storage and phone-state permissions are granted, the
 * returned string goes to the e-sign SDK's H5 page. initView registers the screen on the EventBus
 * so processResult receives the SDK's AuthEvent. commit's success handler sets
 * AppConfig.APPLY_LOCK_FRAGMENT to this class name before signing starts, and processResult checks
 * that flag, so only a sign result from this flow closes the screen.
 */
package com.ralsanex.app.main.activity.house

import android.Manifest
import android.content.Context
import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.esign.esignsdk.EsignSdk
import com.esign.esignsdk.data.AuthEvent
import com.esign.esignsdk.h5.H5Activity
import com.hzh.fast.permission.FastPermission
import com.hzh.fast.permission.callback.PermissionCallback
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HomeApi
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.MyDatePickerDialog
import kotlinx.android.synthetic.main.activity_commissioned_rent.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CommissionedRentActivity : BaseActivity() {
    companion object{
        /**
         * Both extras are read lazily by the fields below, so callers should open the screen
         * through this method.
         */
        fun start(context: Context,houseId:String,houseName:String){
            context.startActivity(Intent(context,CommissionedRentActivity::class.java)
                    .putExtra("houseId",houseId)
                    .putExtra("houseName",houseName))
        }
    }
    private val houseId:String by lazy { intent.getStringExtra("houseId") }
    private val houseName:String by lazy { intent.getStringExtra("houseName") }
    private val api by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }
    override fun getContentView(): Int? {
        return R.layout.activity_commissioned_rent
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar(houseName,true)
        EventBus.getDefault().register(this)
    }

    override fun setListener() {
        tv_start_date.setOnClickListener {
            showDateDialog(tv_start_date)
        }
        tv_end_date.setOnClickListener {
            // The end-date picker opens only after access accepts the start date text, and that
            // text is passed to CommonUtils.showDateDialog as its third argument.
            tv_start_date.text.toString().access("请选择开始日期")?.let {
                showDateDialog(tv_end_date,tv_start_date.text.toString())
            }
        }

        tv_submit.setOnClickListener {
            commit()
        }
    }
    /**
     * 申请
     */
    private fun commit() {
        // Both dates must pass access before the request is sent; the start date is checked first,
        // so its message shows when both are empty.
        tv_start_date.text.toString().access("请选择开始日期")?.let { _ ->
            tv_end_date.text.toString().access("请选择结束日期")?.let {
                launchNet(api.rescindContractAsync(mapOf("houseId" to houseId,"startDate" to tv_start_date.text.toString(),"endDate" to tv_end_date.text.toString())),object : NetCallBack<String>(dialog = dialog("申请中")){
                    override fun onSuccess(result: String) {
                        // Set before goSign so processResult can tell this flow's sign event apart
                        // from others.
                        AppConfig.APPLY_LOCK_FRAGMENT =  "CommissionedRentActivity"
                        goSign(result)
                    }
                },scope)
            }
        }
    }

    /**
     * 选择日期弹窗
     */
    private fun showDateDialog(tv: TextView,startDate:String = "") {
        // monthOfYear is shifted by one and nothing is zero-padded, so monthOfYear 0 and
        // dayOfMonth 5 give text ending in "-1-5"; commit sends this text unchanged.
        CommonUtils.showDateDialog(this, MyDatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            tv.text = String.format("%s-%s-%s", year.toString(), (monthOfYear + 1).toString(), dayOfMonth.toString())
        },startDate)


    }
    /**
     * 跳转到签名
     */
    private fun goSign(data:String){
        // If any permission is denied only a toast appears; the server result is not kept, so
        // signing needs another submit.
        FastPermission.request(activity, object : PermissionCallback {
                override fun onGranted() {
                    EsignSdk.getInstance().startH5Activity(activity, data)
                }
                override fun onDenied(perms: List<String>) {
                    Toast.makeText(this@CommissionedRentActivity, "请赋予权限", Toast.LENGTH_SHORT).show()
                }
            }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    @Subscribe
    fun processResult(event : AuthEvent){
        LogUtils.e(event.result.toString())
        // All three must hold: the result text contains both "sign" and "success", and the flag
        // was set by this screen's commit.
        if (event.result.toString().contains("sign") && event.result.toString().contains("success") && AppConfig.APPLY_LOCK_FRAGMENT == "CommissionedRentActivity"){
            // The block closes the SDK's H5Activity first, then shows the success toast and
            // finishes this screen.
            uiThread (500){
                ActivityUtils.finishActivity(H5Activity::class.java)
                Toast.makeText(this@CommissionedRentActivity, "提交成功", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
