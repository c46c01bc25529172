/*
 * Loads the user's houses and shows one selected house in a detail panel, or an empty placeholder
 * when there are none. AppConfig.USER_TYPE chooses which endpoint is called, which labels are
 * shown and which actions are offered. houseList, houseNameList and curHouseBean are shared state:
 * getHouse fills them, showHouseList changes the selection, and setData redraws the panel from
 * curHouseBean. Removing a lock runs in a fixed order: confirmDialog, then getLockContract, then
 * goSign opens the EsignSdk H5 page. The EventBus AuthEvent that follows is handled in
 * processResult, which opens DemolitionLockActivity.
 */
package com.ralsanex.app.main.fragment

import android.Manifest
import android.text.TextUtils
import android.view.View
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
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.api.LockApi
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.bean.HouseContractBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseFragment
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.widget.ViewStatusManager
import com.ralsanex.app.main.activity.house.ApplyTerminationActivity
import com.ralsanex.app.main.activity.house.ApplyWhitelistActivity
import com.ralsanex.app.main.activity.house.CohabitantActivity
import com.ralsanex.app.main.activity.house.HouseListActivity
import com.ralsanex.app.main.activity.house.HousekeeperActivity
import com.ralsanex.app.main.activity.house.PDFViewActivity
import com.ralsanex.app.main.activity.house.PermissionActivity
import com.ralsanex.app.main.activity.house.TempPasswordActivity
import com.ralsanex.app.main.activity.house.WhitelistActivity
import com.ralsanex.app.main.activity.lock.DemolitionLockActivity
import com.ralsanex.app.main.activity.report.RegulationsActivity
import com.ralsanex.app.main.activity.service.ServiceFeeStandardActivity
import com.ralsanex.app.main.activity.user.AuthStep2Activity
import com.ralsanex.app.utils.CommonUtils
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.xzwzz.raisebook.core.utils.StatusBarUtil

import kotlinx.android.synthetic.main.fragnment_house.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

/**
 * Screen for the current user's houses, driven by AppConfig.USER_TYPE (FANGDONG or ZUKE) and the
 * house held in curHouseBean.
 */
class HouseFragment : BaseFragment() {
    /**
     * Built lazily, so the Retrofit service is only created when the first request is made.
     */
    private val api: HouseApi by lazy {
        RetrofitClient.instance.create(HouseApi::class.java)
    }

    override fun getLayoutId(): Int = R.layout.fragnment_house

    /**
     * The house shown in the panel. It stays null until a load returns at least one house, and
     * most click handlers dereference it with !!, so they depend on that load having happened.
     */
    private var curHouseBean: HouseBean? = null
    /**
     * houseList and houseNameList run in parallel. Index i in the bottom sheet names houseList[i],
     * so both are cleared and refilled together in getHouse.
     */
    private val houseList = arrayListOf<HouseBean>()
    private val houseNameList = arrayListOf<String>()

    /**
     * The view starts in the loading state until getHouse succeeds. Registering here is what lets
     * processResult receive AuthEvent. ZUKE users get no add button and no tv_ccms, and tv_bmd is
     * relabelled to match the tenant branch in whitelist().
     */
    override fun initView() {
        StatusBarUtil.setPaddingSmart(mContext, empty_home_house)
        StatusBarUtil.setPaddingSmart(mContext, head)
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        EventBus.getDefault().register(this)
        if (AppConfig.USER_TYPE == AppConfig.ZUKE) {
            gone(img_add, tv_ccms)
            tv_bmd.text = "申请白名单"
        }
    }

    /**
     * Load-more is off. Pull-to-refresh re-runs initData, which reloads the whole list and resets
     * the selection to the first house.
     */
    override fun setListener() {
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setOnRefreshListener {
            initData()
        }
        img_add.setOnClickListener {
            AuthStep2Activity.start(mContext, "")
        }

        tv_xy.setOnClickListener {
            RegulationsActivity.start(mContext, curHouseBean!!)
        }
        tv_ckht.setOnClickListener {
            getContract()
        }
        tv_title.setOnClickListener {
            showHouseList()
        }
        tv_sqjy.setOnClickListener {
            ApplyTerminationActivity.start(mContext, curHouseBean!!)
        }
        tv_ccms.setOnClickListener {
            lock()
        }
        tv_bjfw.setOnClickListener {
            ServiceFeeStandardActivity.start(mContext, "保洁服务")
        }
        tv_wxfw.setOnClickListener {
            ServiceFeeStandardActivity.start(mContext, "维修服务")
        }
        tv_wdgj.setOnClickListener {
            HousekeeperActivity.start(mContext, curHouseBean!!.houseId)
        }
        tv_tzr.setOnClickListener {
            CohabitantActivity.start(mContext, curHouseBean!!)
        }
        tv_lsqx.setOnClickListener {
            PermissionActivity.start(mContext, curHouseBean!!)
        }
        tv_lsmm.setOnClickListener {
            TempPasswordActivity.start(mContext, curHouseBean!!)
        }
        tv_bmd.setOnClickListener {
            whitelist()
        }
    }

    /**
     * Only asks for confirmation; no request is sent until the user picks the continue action.
     */
    private fun lock() {
        confirmDialog()
    }

    /**
     * Does nothing before a house is selected. FANGDONG users go to WhitelistActivity with houseId
     * and roomId, with an empty string when roomId is null. Everyone else goes to
     * ApplyWhitelistActivity with the whole bean.
     */
    private fun whitelist() {
        if (curHouseBean == null)
            return
        if (AppConfig.USER_TYPE == AppConfig.FANGDONG) {
            WhitelistActivity.start(mContext, curHouseBean!!.houseId,
                    curHouseBean!!.roomId ?: "")
        } else {
            ApplyWhitelistActivity.start(mContext, curHouseBean!!)
        }
    }

    private fun getContract() {
        // An empty rentalRecordsId means there is no contract, so a toast is shown and no request
        // is made.
        if (TextUtils.isEmpty(curHouseBean!!.rentalRecordsId)) {
            Toast.makeText(requireActivity(), "暂无合同", Toast.LENGTH_SHORT).show()
            return
        }
        launchNet(api.openFileAsync(curHouseBean!!.rentalRecordsId), object : NetCallBack<HouseContractBean>(dialog = dialog("获取中")) {
            override fun onSuccess(result: HouseContractBean) {
                // fileType 1 opens a PDF titled with the house name. Any other type treats url as
                // a comma-separated list, so "a.jpg,b.jpg" shows two images in the viewer.
                if (result.fileType == 1) {
                    PDFViewActivity.start(mContext, result.url, "${curHouseBean!!.houseName}-在线合同")
                } else {
                    val urls = result.url.split(",")
                    CommonUtils.showBigImage(mContext, urls.toMutableList())
                }
            }
        }, scope)
    }

    private fun showHouseList() {
        CommonUtils.showBottomSheet(
                context = mContext,
                title = "选择房屋",
                values = houseNameList,
                listener = object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(dialog: QMUIBottomSheet, itemView: View?, position: Int, tag: String?) {
                        // position indexes houseList directly, because houseNameList was built
                        // from the same result in the same order.
                        curHouseBean = houseList[position]
                        setData()
                        dialog.dismiss()
                    }
                },
                center = false,
                withIcon = true,
                icon = R.mipmap.ic_house
        )
    }

    /**
     * Shows the placeholder and hides ll_info. The button target depends on user type: FANGDONG
     * goes to AuthStep2Activity, the same as img_add, and others go to HouseListActivity. Each
     * call replaces the previous click listener.
     */
    private fun setEmpty() {
        visible(empty_home_house)
        gone(ll_info)
        if (AppConfig.USER_TYPE == AppConfig.FANGDONG) {
            tv_tips.text = "您还没有确权房屋，快去确权吧"
            tv_to_by.text = "去确权"
            tv_to_by.setOnClickListener {
                AuthStep2Activity.start(mContext, "")
            }
        } else {
            tv_tips.text = "您还没有入住乐居，快去找房吧"
            tv_to_by.text = "去找房"
            tv_to_by.setOnClickListener {
                requireActivity().startActivity<HouseListActivity>()
            }
        }
    }

    override fun initData() {
        getHouse()
    }

    private fun getHouse() {
        // FANGDONG users load houses they own and other users load houses they rent. Both calls
        // return a list of HouseBean.
        val async = if (AppConfig.USER_TYPE == AppConfig.FANGDONG) {
            api.houseOwnerHouseAsync()
        } else {
            api.customerHouseAsync()
        }
        launchNet(async, object : NetCallBack<List<HouseBean>>() {
            override fun onSuccess(result: List<HouseBean>) {
                // Ending the refresh and leaving the loading state both happen only in onSuccess.
                mSmartRefreshLayout.finishRefresh()
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                if (result.isEmpty()) {
                    setEmpty()
                } else {
                    gone(empty_home_house)
                    visible(ll_info)
                    // The lists are replaced rather than appended, so repeated refreshes do not
                    // duplicate entries. The first house becomes the selection again.
                    houseList.clear()
                    houseNameList.clear()
                    houseList.addAll(result)
                    for (bean in result) {
                        houseNameList.add(bean.houseName)
                    }
                    curHouseBean = result[0]
                    setData()
                }
            }
        }, scope)
    }

    /**
     * Redraws every field from curHouseBean and returns early when it is null. Empty text values
     * fall back to "-" or a placeholder message.
     */
    private fun setData() {
        if (curHouseBean == null)
            return
        tv_title.text = curHouseBean!!.houseName
        tv_house_desc.text = curHouseBean!!.hallRoom

        // Only rentStatus 1 shows the green dot; every other value shows grey. The status text
        // comes straight from rentStatusValue.
        if (curHouseBean!!.rentStatus == 1) {
            img_status.setImageResource(R.mipmap.ic_circle_green)
        } else {
            img_status.setImageResource(R.mipmap.ic_circle_gray)
        }
        tv_status.text = curHouseBean!!.rentStatusValue


        // With rangeMonths "6" the label is built from the format with 6 filled in. An empty value
        // shows the pending-rental message instead.
        if (TextUtils.isEmpty(curHouseBean!!.rangeMonths)) {
            tv_lease.text = "该房源待出租"
        } else {
            tv_lease.text = String.format("租期：%s个月", curHouseBean!!.rangeMonths)
        }

        // Only startTime is checked; endTime is printed as-is next to it.
        if (TextUtils.isEmpty(curHouseBean!!.startTime)) {
            tv_time.text = "-"
        } else {
            tv_time.text = String.format("%s - %s", curHouseBean!!.startTime, curHouseBean!!.endTime)
        }

        // Each user sees the other party: FANGDONG sees customerName and everyone else sees
        // houseOwner.
        if (AppConfig.USER_TYPE == AppConfig.FANGDONG) {
            tv_user_type.text = "租客："
            if (TextUtils.isEmpty(curHouseBean!!.customerName)) {
                tv_user.text = "-"
            } else {
                tv_user.text = curHouseBean!!.customerName
            }
        } else {
            tv_user_type.text = "房东："
            if (TextUtils.isEmpty(curHouseBean!!.houseOwner)) {
                tv_user.text = "-"
            } else {
                tv_user.text = curHouseBean!!.houseOwner
            }
        }

        if (TextUtils.isEmpty(curHouseBean!!.remainingDays)) {
            tv_end_time.text = "-"
        } else {
            tv_end_time.text = curHouseBean!!.remainingDays
        }


        // Button states are only set for FANGDONG. For other user types setData leaves these
        // buttons as the layout defines them.
        if (AppConfig.USER_TYPE == AppConfig.FANGDONG) {
            // getStatus 0 (rentStatus 2, 3 or 4) gives tv_xy the signing label and disables
            // contract viewing and termination with grey icons. Any other status gives the renewal
            // label and enables both.
            if (getStatus() == 0) {
                tv_xy.text = "签约"
                tv_ckht.isEnabled = false
                tv_ckht.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_ckht_gray, 0, 0)
                tv_sqjy.isEnabled = false
                tv_sqjy.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_sqjy_gray, 0, 0)
            } else {
                tv_xy.text = "续约"
                tv_ckht.isEnabled = true
                tv_ckht.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_ckht, 0, 0)
                tv_sqjy.isEnabled = true
                tv_sqjy.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_sqjy, 0, 0)
            }
            // A lock counts as present when lockId is non-empty and not "0". Without one, tv_lsqx
            // and tv_lsmm are disabled and tv_xy is hidden, whatever label getStatus chose.
            if (!TextUtils.isEmpty(curHouseBean!!.lockId) && curHouseBean!!.lockId != "0") {//有门锁
                tv_lsqx.isEnabled = true
                tv_lsqx.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_lsqx, 0, 0)
                tv_lsmm.isEnabled = true
                tv_lsmm.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_lsmm, 0, 0)
                visible(tv_xy)
            } else {
                tv_lsqx.isEnabled = false
                tv_lsqx.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_lsqx_gray, 0, 0)
                tv_lsmm.isEnabled = false
                tv_lsmm.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_lsmm_gray, 0, 0)
                invisible(tv_xy)
            }

            // tv_ccms shows only when a lock is present and there is no rentalRecordsId. For
            // example, lockId "12" with rentalRecordsId "" makes it visible, while lockId "0"
            // keeps it invisible.
            if (!TextUtils.isEmpty(curHouseBean!!.lockId) && curHouseBean!!.lockId != "0") {
                if (!TextUtils.isEmpty(curHouseBean!!.rentalRecordsId)) {
                    invisible(tv_ccms)
                } else {
                    if (TextUtils.isEmpty(curHouseBean!!.rentalRecordsId)) {
                        visible(tv_ccms)
                    }
                }
            } else {
                invisible(tv_ccms)
            }
        }

    }

    /**
     * Returns true for null, empty or "0", the inverse of the lock-present test used in setData.
     */
    private fun lockIdIsEmpty(lockId: String?): Boolean {
        return TextUtils.isEmpty(lockId) || lockId == "0"
    }

    /**
     *获取房屋状态
     * @return 0.签约，1.续约
     */
    private fun getStatus(): Int {
        // For example, rentStatus 3 gives 0, while 1 or any value outside 2 to 4 gives 1.
        when (curHouseBean!!.rentStatus) {
            2, 3, 4 -> return 0
            else -> return 1
        }
    }

    private fun confirmDialog() {
        // Cancel only dismisses. The continue action dismisses and then requests the lock-removal
        // agreement, styled with the negative action property.
        QMUIDialog.MessageDialogBuilder(context)
                .setTitle("温馨提示")
                .setMessage("拆除门锁需要签订合同，是否继续?")
                .addAction("取消") { dialog, _ -> dialog.dismiss() }
                .addAction(0,"继续",QMUIDialogAction.ACTION_PROP_NEGATIVE,
                        object : QMUIDialogAction.ActionListener {
                            override fun onClick(dialog: QMUIDialog, index: Int) {
                                dialog.dismiss()
                                getLockContract()
                            }
                        })
                .create().show()
    }

    /**
     * 获取解除合同
     */
    private fun getLockContract() {
        // This local LockApi service is created on each call and shadows the HouseApi field of the
        // same name.
        val api = RetrofitClient.instance.create(LockApi::class.java)
        launchNet(api.rescindLockAgreementUrlAsync(mapOf("houseId" to curHouseBean!!.houseId)),
                object : NetCallBack<String>(dialog = dialog("获取中")) {
                    override fun onSuccess(result: String) {
                        // The flag is set before signing starts, so processResult only acts on
                        // signings that began from this screen.
                        AppConfig.APPLY_LOCK_FRAGMENT = "HouseFragment"
                        goSign(result)
                    }
                }, scope
        )
    }

    /**
     * 签署合同
     */
    private fun goSign(url: String) {
        // Camera, write-storage and phone-state permissions must all be granted before the signing
        // page opens. A denial shows a toast and stops there.
        FastPermission.request(activity, object : PermissionCallback {

            override fun onGranted() {
                EsignSdk.getInstance().startH5Activity(activity, url)
            }

            override fun onDenied(perms: MutableList<String>) {
                Toast.makeText(mContext, "请赋予权限", Toast.LENGTH_SHORT).show()
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)


    }

    /**
     * Receives AuthEvent through the EventBus registration made in initView. event.result is
     * turned into a string and checked for both "sign" and "success".
     */
    @Subscribe
    fun processResult(event: AuthEvent) {
        LogUtils.e("${event.result}")
        if ("${event.result}".contains("sign") && "${event.result}".contains("success")) {//签约成功跳转到拆门锁页面
            if (AppConfig.APPLY_LOCK_FRAGMENT == "HouseFragment") {
                // After a 500 ms delay on the UI thread the signing page is closed and
                // DemolitionLockActivity opens for the house selected at the moment the event
                // arrives.
                uiThread(500L) {
                    ActivityUtils.finishActivity(H5Activity::class.java)
                    DemolitionLockActivity.start(mContext, curHouseBean!!.houseId)
                }
            }
        }

    }
}
