/*
 * Lists one tab of to-do matters and lets the user apply for a door lock from a row, which needs a
 * signed contract first. The adapter reports a row through call, which stores its houseId and
 * matterId and sets a marker in AppConfig. A confirm dialog leads to getContract, which fetches a
 * signing URL from LockApi, and goSign opens that URL in the e-sign SDK once permissions are
 * granted. The signing result comes back as an AuthEvent over EventBus, so the fragment is
 * registered while its view exists. processResult then closes the H5 screen, reloads the list and
 * opens MeasureActivity with the stored ids.
 */
package com.ralsanex.app.main.fragment.mine

import android.Manifest
import android.widget.Toast
import androidx.core.os.bundleOf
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
import com.ralsanex.app.api.LockApi
import com.ralsanex.app.api.MineApi
import com.ralsanex.app.bean.MatterBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListFragment
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.interface_.ApplyLockCallback
import com.ralsanex.app.main.activity.lock.MeasureActivity
import com.ralsanex.app.main.adapter.MyTodoAdapter
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.backgroundColor

class MyTodoFragment : BaseListFragment(), ApplyLockCallback {

    /**
     * Empty when no arguments were given, which sends state 2.
     */
    private val type by lazy { arguments?.getString("type") ?: "" }

    companion object {
        fun getInstance(type:String) : MyTodoFragment{
            return MyTodoFragment().apply {
                arguments = bundleOf(
                    "type" to type
                )
            }
        }
    }

    override var openEmpty = true

    private val adapter = MyTodoAdapter()
    override fun getAdapter(): MyTodoAdapter {
          return adapter
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        // Registering here pairs with the unregister in onDestroyView, so processResult is only
        // called while the view exists.
        EventBus.getDefault().register(this)
        adapter.type = type
        mStatusManager.backgroundColor = ColorUtils.getColor(R.color.line_color)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, 12, true))
    }

    override fun onDestroyView() {
        // initViewAfterView registers again when the view is made anew.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun setListener() {
        // Makes this fragment the target of the adapter's apply action, which arrives in call.
        adapter.applyLockCallback = this
    }

    override fun loadData(refresh: Boolean) {
        launchNet(
            RetrofitClient.getInstance().create(MineApi::class.java).matterPageAsync(
                mapOf(
                    "page" to currentPage,
                    "limit" to "20",
                    // state 1 for the "in progress" tab, 2 otherwise
                    "state" to if (type=="进行中") 1 else 2,
                    "customerType" to AppConfig.USER_TYPE
                )
            ),
            object : NetCallBack<MatterBean>() {
                override fun onSuccess(result: MatterBean) {
                    if (refresh)
                        adapter.setList(null)
                    adapter.addData(result.records)

                    // current equal to pages, such as 2 of 2, ends paging; current 1 of 2 leaves
                    // it open.
                    if (result.current >= result.pages) {
                        loadFinished(false)
                    } else {
                        loadFinished(true)
                    }
                }
            }
        )
    }

    /**
     * Shared between call, the dialog, getContract and processResult; they hold the row picked by
     * the latest call until the next one.
     */
    private var houseId = ""
    private var matterId = ""
    override fun call(position: Int) {
        // This global marker lets processResult tell a signing started here from one started by
        // another screen.
        AppConfig.APPLY_LOCK_FRAGMENT = "MyTodoFragment"
        // position indexes adapter.data directly, so it must refer to the current list contents.
        houseId = adapter.data[position].houseId
        matterId = adapter.data[position].id
        confirmDialog()

    }

    private fun confirmDialog(){
        QMUIDialog.MessageDialogBuilder(context)
            .setTitle("温馨提示")

            .setMessage("申领门锁需要签订合同，是否继续?")
            .addAction(
                "取消"
            ) { dialog, _ -> dialog.dismiss() }
            .addAction(
                0, "继续", QMUIDialogAction.ACTION_PROP_NEGATIVE
            ) { dialog, _ ->
                dialog.dismiss()
                // Reads the fields at tap time, so a call made while the dialog is open would
                // change which row is used.
                getContract(houseId,matterId)
            }
            .create().show()
    }

    private fun getContract(houseId:String ,matterId: String) {
        // The progress dialog is passed to NetCallBack with the request; on success the returned
        // string is used as the signing URL.
        val dialog = CommonUtils.dialog(mContext, "获取中", true)
        launchNet(
            RetrofitClient.getInstance().create(LockApi::class.java).lockAgreementUrlAsync(mapOf("houseId" to houseId,"matterId" to matterId)),
            object : NetCallBack<String>(dialog = dialog) {
                override fun onSuccess(result: String) {
                    goSign(result)
                }
            },
            scope
        )
    }

    private fun goSign(url:String){
        // The SDK screen is started only in onGranted, and only once camera, storage write and
        // phone state permissions are all granted; a denial just shows a toast.
        FastPermission.request(activity,object : PermissionCallback {
            override fun onGranted() {
                EsignSdk.getInstance().startH5Activity(activity, url)
            }

            override fun onDenied(perms: MutableList<String>?) {
                Toast.makeText(mContext,"请赋予权限",Toast.LENGTH_SHORT).show()
            }

        }, Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * Any AuthEvent posted on the default EventBus arrives here, so the checks below filter out
     * unrelated results.
     */
    @Subscribe
    fun processResult(event: AuthEvent) {
        LogUtils.e(event.result.toString())
        // A successful signing started from this fragment continues to the measure screen
        if (event.result.toString().contains("sign") && event.result.toString().contains("success") && AppConfig.APPLY_LOCK_FRAGMENT =="MyTodoFragment") {
            // Runs the H5 close, the refresh and the MeasureActivity start inside uiThread with
            // 500L, passing the houseId and matterId saved by call.
            uiThread(500L) {
                ActivityUtils.finishActivity(H5Activity::class.java)
                loadData(true)
                MeasureActivity.start(mContext,houseId,matterId)
            }
        }
    }
}
