/*
 * Lists the current owner's houses and lets the user either open the delegated-rent screen or
 * rescind an existing delegation by signing online. Houses come from getHouseByHouseOwnerAsync and
 * are reloaded whenever the activity restarts. Rescinding runs in this order: a confirm dialog
 * sets AppConfig.APPLY_LOCK_FRAGMENT, rescindDelegationAsync returns a string that is opened in
 * the EsignSdk H5 page once permissions are granted, and processResult then handles the AuthEvent.
 * processResult acts only when that shared marker still names this screen, so other screens using
 * the same signing flow are not affected.
 */
package com.ralsanex.app.main.activity.home

import android.Manifest
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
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
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.main.activity.house.CommissionedRentActivity
import com.ralsanex.app.main.adapter.FdHouseListAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import kotlinx.coroutines.GlobalScope

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.backgroundColor

/**
 * 委托出租房源列表
 */
class EntrustHouseActivity : BaseListActivity() {
    private val adapter: FdHouseListAdapter = FdHouseListAdapter()
    override fun getAdapter() = adapter
    /**
     * Paging is off because a single call returns the whole list.
     */
    override var openloadMore = false

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        // Registering on the default bus is what lets processResult receive AuthEvent posts.
        EventBus.getDefault().register(this)
        setToolbar("委托出租", true)
        viewStatusManager.backgroundColor = ColorUtils.getColor(R.color.line_color)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, 12, true))
        // An item whose delegation equals 1 goes to the rescind confirmation, and any other value
        // opens CommissionedRentActivity with that house's id and name.
        adapter.setOnItemClickListener { _, view, position ->
            if (adapter.data[position].delegation == 1) {
                confirmDialog(adapter.data[position].id)
            } else {
                CommissionedRentActivity.start(activity, adapter.data[position].id, adapter.data[position].houseName)
            }

        }
    }


    /**
     * With refresh true the old rows are cleared before the result is added. Otherwise the result
     * is appended to the rows already shown.
     */
    override fun loadData(refresh: Boolean) {
        launchNet(RetrofitClient.getInstance().create(HomeApi::class.java).getHouseByHouseOwnerAsync(),
            object : NetCallBack<List<HouseBean>>() {
            override fun onSuccess(result: List<HouseBean>) {
                if (refresh) {
                    adapter.setList(null)
                }
                adapter.addData(result)
                loadFinished(false)
            }
        })
    }

    /**
     * Reloading on restart means the delegation state is current after returning from
     * CommissionedRentActivity or the signing page.
     */
    override fun onRestart() {
        super.onRestart()
        loadData(true)
    }

    private fun confirmDialog(houseId: String) {
        QMUIDialog.MessageDialogBuilder(activity)
            .setTitle("温馨提示")
            .setMessage("是否确认解除该房屋的委托？")
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction(0, "继续", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                dialog.dismiss()
                // The marker is set before the request so that a later AuthEvent can be tied to
                // this screen rather than to another one.
                AppConfig.APPLY_LOCK_FRAGMENT = "EntrustHouseActivity"
                getContract(houseId)
            }
            .create().show()
    }

    /**
     * The string returned by the rescind call is passed unchanged to goSign as the address of the
     * signing page.
     */
    private fun getContract(houseId: String) {
        launchNet(RetrofitClient.getInstance().create(HomeApi::class.java)
            .rescindDelegationAsync(mapOf("houseId" to houseId)),
            object : NetCallBack<String>(dialog = dialog("获取中")) {
            override fun onSuccess(result: String) {
                goSign(result)
            }
        }, GlobalScope)

    }

    private fun goSign(url: String) {
        // Camera, storage and phone-state permissions must all be granted before the H5 page
        // opens. A denial only shows a toast, and the delegation is not rescinded.
        FastPermission.request(activity, object : PermissionCallback {
            override fun onGranted() {
                EsignSdk.getInstance().startH5Activity(activity, url)
            }

            override fun onDenied(perms: MutableList<String>?) {
                Toast.makeText(this@EntrustHouseActivity, "请赋予权限", Toast.LENGTH_SHORT).show()
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    //签署结果通知
    @Subscribe
    fun processResult(event: AuthEvent) {
        LogUtils.e(event.result.toString())
        // The result text must contain both "sign" and "success" and the marker must match,
        // otherwise the event is only logged.
        if (event.result.toString().contains("sign") && event.result.toString().contains("success") && AppConfig.APPLY_LOCK_FRAGMENT == "EntrustHouseActivity") {
            // After a 500 ms delay the H5 page is closed, the success screen is opened and this
            // list is finished.
            uiThread(500L) {
                ActivityUtils.finishActivity(H5Activity::class.java)
                SubmitResultsActivity.start(activity, "解除委托成功", "")
                finish()
            }
        }
    }


}
