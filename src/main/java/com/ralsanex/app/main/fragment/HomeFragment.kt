/*
 * Home screen that builds one of two layouts depending on AppConfig.USER_TYPE and fills it from
 * HomeApi and other services. initView picks the role layout once and sets up the banner. initData
 * loads the banner and phone list, plus the rent list and houses for the non-FANGDONG role;
 * onResume reloads the notice, the unread badge and, unless the role is ZUKE, the matter list.
 * Pull-to-refresh runs both again. Applying for a lock runs in order through call, confirmDialog,
 * getContract and goSign into the e-sign SDK, and ends in processResult; houseId and matterId
 * carry the tapped row through these steps.
 */
package com.ralsanex.app.main.fragment

import android.Manifest
import android.animation.ArgbEvaluator
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.eightbitlab.rxbus.Bus
import com.esign.esignsdk.EsignSdk
import com.esign.esignsdk.data.AuthEvent
import com.esign.esignsdk.h5.H5Activity
import com.hzh.fast.permission.FastPermission
import com.hzh.fast.permission.callback.PermissionCallback
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HomeApi
import com.ralsanex.app.api.LockApi
import com.ralsanex.app.api.MessageApi
import com.ralsanex.app.bean.HomeNoticeBean
import com.ralsanex.app.bean.HouseListBean
import com.ralsanex.app.bean.MatterBean
import com.ralsanex.app.bean.MessageNumBean
import com.ralsanex.app.bean.MyHouseBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseFragment
import com.ralsanex.app.core.exception.RequestException
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.core.widget.ViewStatusManager
import com.ralsanex.app.event.RefreshEvent
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.interface_.ApplyLockCallback
import com.ralsanex.app.main.activity.home.ChangeUserTypeActivity
import com.ralsanex.app.main.activity.home.DeviceInfoActivity
import com.ralsanex.app.main.activity.home.EntrustHouseActivity
import com.ralsanex.app.main.activity.home.MessageActivity
import com.ralsanex.app.main.activity.house.HouseListActivity
import com.ralsanex.app.main.activity.house.ReleaseHouseStep1Activity
import com.ralsanex.app.main.activity.lock.MeasureActivity
import com.ralsanex.app.main.activity.mine.MyTodoActivity
import com.ralsanex.app.main.activity.report.RegulationsActivity
import com.ralsanex.app.main.activity.report.RentInfoActivity
import com.ralsanex.app.main.adapter.BannerAdapter
import com.ralsanex.app.main.adapter.HomeFdAdapter
import com.ralsanex.app.main.adapter.HomeZkAdapter
import com.ralsanex.app.main.adapter.MyHouseAdapter
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.util.BannerUtils
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.coroutines.GlobalScope
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

/**
 * Describe:首页
 */
class HomeFragment : BaseFragment(), ApplyLockCallback {

    /**
     * Created lazily on first request and shared by most calls here; the message count and lock
     * agreement requests create their own services instead.
     */
    private val api: HomeApi by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }

    /**
     * This same list instance is handed to BannerAdapter in initBanner, so getBanner must refill
     * it in place and notify rather than assign a new list.
     */
    private val bannerList = ArrayList<String>()
    private val fdAdapter: HomeFdAdapter by lazy { HomeFdAdapter() }
    private val zkAdapter: HomeZkAdapter by lazy { HomeZkAdapter() }
    private val houseAdapter: MyHouseAdapter by lazy { MyHouseAdapter() }
    /**
     * Set by call from the tapped matter row, then read twice: when the contract is requested and
     * again in processResult after signing returns.
     */
    private var houseId = ""
    private var matterId = ""
    /**
     * Filled by getPhoneList; showPhoneList shows these entries and dials phoneList[position], so
     * the sheet and the list must not change order between them.
     */
    private val phoneList = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(mContext, ll_head)
        // Registration lets processResult receive AuthEvent posts from the signing flow.
        EventBus.getDefault().register(this)
        mSmartRefreshLayout.setEnableLoadMore(false)
        // The role is read only here, so a later change of USER_TYPE does not rebuild the list
        // setup while this view exists.
        if (AppConfig.USER_TYPE == AppConfig.FANGDONG) {
            initFd()
        } else {
            initZk()
        }
        initBanner()
        // The loading state is replaced with success only when getRentList or getMatterIndex
        // succeeds.
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
    }

    override fun initData() {
        getBanner()
        getPhoneList()
        // For FANGDONG users the main list comes from getMatterIndex, which onResume calls.
        if (AppConfig.USER_TYPE != AppConfig.FANGDONG) {
            getRentList()
            getMyHouse()
        }
    }

    /**
     * These run on every resume, so returning from other screens refreshes the notice, badge and
     * matters; the two notice calls each return early for the other role, so only one of them
     * reaches the network.
     */
    override fun onResume() {
        super.onResume()
        getHomeNotice()
        getHomeOwnerNotice()
        getMessageNum()
        getMatterIndex()
    }

    override fun setListener() {
        img_change_type.setOnClickListener {
            requireActivity().startActivity<ChangeUserTypeActivity>()
        }
        img_kf.setOnClickListener {
            showPhoneList()
        }
        img_message.setOnClickListener {
            requireActivity().startActivity<MessageActivity>()
        }
        ll_fbfy.setOnClickListener {
            requireActivity().startActivity<ReleaseHouseStep1Activity>()
        }
        ll_wtcz.setOnClickListener {
            requireActivity().startActivity<EntrustHouseActivity>()
        }
        ll_czbb.setOnClickListener {
            requireActivity().startActivity<RegulationsActivity>()
        }
        ll_sbxx.setOnClickListener {
            requireActivity().startActivity<DeviceInfoActivity>()
        }
        tv_more.setOnClickListener {
            // The target screen matches the section title set in initFd or initZk.
            if (AppConfig.USER_TYPE == AppConfig.FANGDONG) {
                //我的待办
                requireActivity().startActivity<MyTodoActivity>()
            } else {
                requireActivity().startActivity<HouseListActivity>()
            }
        }

        // Re-runs initData and onResume directly; the spinner is closed only by finishRefresh in
        // getRentList or getMatterIndex on success.
        mSmartRefreshLayout.setOnRefreshListener {
            Bus.send(RefreshEvent())
            initData()
            onResume()
        }
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, top, _, _ ->
            var colorValue = 0
            // The header fades over the first 50 dp of scroll.
            val topHeight = ConvertUtils.dp2px(50f).toFloat()
            val startColor = ContextCompat.getColor(mContext, R.color.transparent)
            val endColor = ContextCompat.getColor(mContext, R.color.colorMain)
            // Worked example: if 50 dp is 150 px and top is 75, the fraction is 75 / 150 = 0.5 and
            // the header gets the colour halfway between transparent and colorMain.
            if (top <= 0) {
                colorValue = startColor
            } else if (top >= topHeight) {
                colorValue = endColor
            } else {
                val mArgbEvaluator = ArgbEvaluator()
                colorValue =
                    mArgbEvaluator.evaluate(top / topHeight, startColor, endColor) as Int
            }
            ll_head.setBackgroundColor(colorValue)
        })
        // The landlord adapter reports taps on a row's lock action through call on this fragment.
        fdAdapter.setApplyLockCallback(this)
    }

    private fun initFd() {
        tv_more_title.text = "我的待办"
        visible(ll_fd_function)
        gone(ll_zk_function)
        // One-column list for the landlord role, with the shared empty view shown when no rows are
        // present.
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.adapter = fdAdapter
        mRecyclerView.addItemDecoration(GridSpacingItemDecoration(1, 12, false))
        fdAdapter.setEmptyView(View.inflate(mContext, R.layout.layout_empty, null))
    }

    private fun initZk() {
        tv_more_title.text = "新上房源"
        gone(ll_fd_function)
        visible(ll_zk_function)
        // Negative top padding pulls the two-column grid up by 10 dp.
        mRecyclerView.setPadding(0, -ConvertUtils.dp2px(10f), 0, 0)
        mRecyclerView.layoutManager = GridLayoutManager(mContext, 2)
        mRecyclerView.adapter = zkAdapter
        mRecyclerView.addItemDecoration(GridSpacingItemDecoration(2, 12, true))

        // The tenant's own houses get a separate vertical list below the grid.
        houseRv.layoutManager = LinearLayoutManager(mContext)
        houseRv.adapter = houseAdapter
    }

    /**
     * 首页消息(租客)
     */
    private fun getHomeNotice() {
        // Tenant notice only; the landlord notice comes from getHomeOwnerNotice.
        if (AppConfig.USER_TYPE == AppConfig.FANGDONG) {
            return
        }
        launchNet(
            request = api.customerIndexMessageAsync(),
            callback = object : NetCallBack<HomeNoticeBean>(false) {
                override fun onSuccess(result: HomeNoticeBean) {
                    visible(tv_notice)
                    tv_notice.text = result.description
                    // The click handler reads the captured result, not this tag.
                    tv_notice.tag = result.serviceType
                    tv_notice.setOnClickListener {
                        // serviceType 0 opens the message list and 26 opens rent info for dataId;
                        // a tap on any other value does nothing.
                        if (result.serviceType == 0) {
                            requireActivity().startActivity<MessageActivity>()
                        } else if (result.serviceType == 26) {
                            RentInfoActivity.start(mContext, result.dataId)
                        }
                    }
                }

                // Hiding the view on failure keeps an earlier notice from staying on screen.
                override fun onError(e: RequestException) {
                    LogUtils.e("8899")
                    gone(tv_notice)
                }
            }, scope = scope)
    }

    /**
     * Landlord variant of the notice: it shows title instead of description and routes on type,
     * where 0 opens messages and 1 opens rent info.
     */
    private fun getHomeOwnerNotice() {
        if (AppConfig.USER_TYPE != AppConfig.FANGDONG) {
            return
        }
        launchNet(
            request = api.houseOwnerIndexNotifyAsync(),
            callback = object : NetCallBack<HomeNoticeBean>(false) {
                override fun onSuccess(result: HomeNoticeBean) {
                    visible(tv_notice)
                    tv_notice.text = result.title
                    tv_notice.tag = result.type
                    tv_notice.setOnClickListener {
                        if (result.type == 0) {
                            requireActivity().startActivity<MessageActivity>()
                        } else if (result.type == 1) {
                            RentInfoActivity.start(mContext, result.dataId)
                        }
                    }
                }

                override fun onError(e: RequestException) {
                    LogUtils.e("8899")
                    gone(tv_notice)
                }
            }, scope = scope)
    }

    /**
     * 我的房子 -租客
     */
    private fun getMyHouse() {
        launchNet(
            request = api.customerHouseAsync(),
            callback = object : NetCallBack<List<MyHouseBean>>() {
                override fun onSuccess(result: List<MyHouseBean>) {
                    // Clearing first keeps repeated refreshes from adding duplicate rows.
                    houseAdapter.setList(null)
                    LogUtils.e("我得房子：" + result.size)
                    if (result.isEmpty()) {
                        visible(ll_no_house)
                        // With no houses the placeholder shows and the heading is set to a fixed
                        // label.
                        tv_room_status.text = "我的房屋"
                    } else {
                        gone(ll_no_house)
                        houseAdapter.addData(result)
                    }
                }
            }, scope = scope)
    }

    /**
     * 获取出租列表
     */
    private fun getRentList() {
        launchNet(
            request = api.rentPageAsync(emptyMap()),
            callback = object : NetCallBack<HouseListBean>() {
                override fun onSuccess(result: HouseListBean) {
                    // Ends the pull-to-refresh spinner for the tenant role.
                    mSmartRefreshLayout.finishRefresh()
                    zkAdapter.setList(null)
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                    // Null or empty records leave the grid cleared after setList(null).
                    result.records?.let {
                        if (it.isNotEmpty()) {
                            zkAdapter.addData(it)
                        }
                    }
                }
            }, scope = scope)
    }

    /**
     * 房东待办
     */
    private fun getMatterIndex() {
        // Skipped only for ZUKE; every other role value loads the matter list.
        if (AppConfig.USER_TYPE == AppConfig.ZUKE) {
            return
        }
        launchNet(
            request = api.matterIndexAsync(),
            callback = object : NetCallBack<List<MatterBean.Record>>() {
                override fun onSuccess(result: List<MatterBean.Record>) {
                    mSmartRefreshLayout.finishRefresh()
                    fdAdapter.setList(null)
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                    // setList has already dropped the old rows, so an empty result shows the
                    // empty view set in initFd.
                    if (result.isNotEmpty()) {
                        fdAdapter.addData(result)
                    }
                }
            }, scope = scope)
    }

    /**
     * 获取广告
     */
    private fun getBanner() {
        launchNet(
            request = api.getBannerAsync(AppConfig.USER_TYPE.toString()),
            callback = object : NetCallBack<List<String>>() {
                override fun onSuccess(result: List<String>) {
                    // Cleared first so a refresh replaces the banners instead of appending; each
                    // entry passes through getImgUrl before it is stored.
                    bannerList.clear()
                    for (url in result) {
                        bannerList.add(getImgUrl(url))
                    }
                    // The adapter holds bannerList itself, so notifying it is enough to show the
                    // new images.
                    banner.adapter.notifyDataSetChanged()
                }
            }, scope = scope)
    }

    private fun initBanner() {
        (banner as Banner<String, BannerAdapter>).setAdapter(BannerAdapter(bannerList, 0))
        banner.setOrientation(Banner.HORIZONTAL)
        banner.setIndicator(CircleIndicator(activity))
        banner.setIndicatorSelectedColorRes(R.color.white)
        // Indicator margins of 30 dp on each side.
        banner.setIndicatorMargins(IndicatorConfig.Margins(BannerUtils.dp2px(30f).toInt()))

    }

    private fun getMessageNum() {
        launchNet(
            request = RetrofitClient.getInstance().create(MessageApi::class.java).messageCountAsync(),
            callback = object : NetCallBack<MessageNumBean>() {
                override fun onSuccess(result: MessageNumBean) {
                    // The badge sums four counters; for example 2 + 0 + 1 + 0 shows "3", and a
                    // total of 0 hides the badge while its text is still set to "0".
                    val num = result.deviceNum + result.messageNum + result.serviceNum + result.signNum
                    if (num > 0) {
                        visible(tv_message_num)
                    } else {
                        gone(tv_message_num)
                    }
                    tv_message_num.text = num.toString()
                }
            }, scope = scope)
    }

    private fun getPhoneList() {
        launchNet(
                request = api.getCurHouseUserPhoneAsync(),
                callback = object : NetCallBack<List<String>>() {
                    override fun onSuccess(result: List<String>) {
                        // Both the local list and the shared AppConfig copy are replaced, not
                        // merged.
                        phoneList.clear()
                        phoneList.addAll(result)
                        AppConfig.phoneList.clear()
                        AppConfig.phoneList.addAll(result)
                    }
                }, scope = scope)
    }

    private fun showPhoneList() {
        CommonUtils.showBottomSheet(mContext, "联系管家", phoneList, QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener { dialog, itemView, position, tag ->
            dialog.dismiss()
            // ACTION_DIAL only opens the dialer with the number filled in, so placing the call is
            // left to the user.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneList[position]))
            mContext.startActivity(intent)
        })
    }

    override fun call(position: Int) {
        // processResult ignores sign results unless this marker equals "HomeFragment".
        AppConfig.APPLY_LOCK_FRAGMENT = "HomeFragment"

        // position must be a valid index into fdAdapter.data at the time of the tap.
        houseId = fdAdapter.data[position].houseId
        matterId = fdAdapter.data[position].id

        confirmDialog()
    }

    /**
     * 用户提示
     */
    private fun confirmDialog() {
        // Cancel only closes the dialog; Continue requests the contract with the stored ids.
        val builder = QMUIDialog.MessageDialogBuilder(context)
        builder.setTitle("温馨提示").setMessage("申领门锁需要签订合同，是否继续?")
                .addAction("取消") { dialog, index -> dialog.dismiss() }
                .addAction(0, "继续", QMUIDialogAction.ACTION_PROP_NEGATIVE
                ) { dialog, index ->
                    dialog.dismiss()
                    getContract(houseId, matterId)
                }
                .create().show()
    }

    /**
     * 获取合同url
     */
    private fun getContract(houseId: String, matterId: String) {
        // Runs in GlobalScope instead of the fragment's scope, so cancelling scope does not cancel
        // this request; the callback gets a progress dialog while it waits.
        launchNet(
            request = RetrofitClient.getInstance().create(LockApi::class.java).lockAgreementUrlAsync(mapOf("houseId" to houseId, "matterId" to matterId)),
            callback = object : NetCallBack<String>(dialog = dialog("获取中")) {
                override fun onSuccess(result: String) {
                    // The result string is the agreement URL opened for signing.
                    goSign(result)
                }
            }, scope = GlobalScope
        )
    }

    /**
     * 执行签署
     */
    private fun goSign(url: String) {
        // Only onGranted opens the SDK's signing page; onDenied shows a toast and the flow stops
        // there.
        FastPermission.request(activity, object : PermissionCallback {
            // 权限申请成功回调
            override fun onGranted() {
                EsignSdk.getInstance().startH5Activity(activity, url)
            }

            // 权限申请失败回调
            override fun onDenied(perms: List<String>) {
                Toast.makeText(mContext, "请赋予权限", Toast.LENGTH_SHORT).show()
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    @Subscribe
    fun processResult(event: AuthEvent) {
        LogUtils.e("${event.result}")
        // Acts only on a result whose text contains both "sign" and "success", and only when call
        // on this fragment set the marker.
        if (event.result.toString().contains("sign") && event.result.toString().contains("success") && AppConfig.APPLY_LOCK_FRAGMENT == "HomeFragment") {
            // After the uiThread(500) delay, closes the SDK page and opens MeasureActivity with
            // the ids stored in call.
            uiThread(500) {
                ActivityUtils.finishActivity(H5Activity::class.java)
                MeasureActivity.start(mContext, houseId, matterId)
            }
        }
    }
}
