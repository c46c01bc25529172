/*
 * Shows one rental listing loaded by its id, and lets a visitor book it, sign a contract, call, or
 * favourite it, or lets a manager edit it, unpublish it or delete it. start puts the id and type
 * into the intent. initView checks the id, chooses the visitor or manager bar and fills the
 * manager menu from type. initData then loads the detail, and setData fills the banner, tags,
 * facilities and text. The loaded bean, the phone number and the favourite flag are kept in fields
 * that later clicks read, so the booking and contract taps do nothing until the load succeeds.
 */
package com.ralsanex.app.main.activity.house

import android.animation.ArgbEvaluator
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ConvertUtils
import com.eightbitlab.rxbus.Bus
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.HouseDetailBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.widget.ViewStatusManager
import com.ralsanex.app.empty
import com.ralsanex.app.event.EventHouseBean
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.main.adapter.BannerAdapter
import com.ralsanex.app.main.adapter.FacilitiesAdapter
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.util.BannerUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import kotlinx.android.synthetic.main.activity_house_detail.*
import kotlinx.coroutines.GlobalScope

/**
 * 房源详情页面
 */
class HouseDetailActivity : BaseActivity(), OnBannerListener<String> {
    private val api by lazy {
        RetrofitClient.instance.create(HouseApi::class.java)
    }
    /**
     * Image URLs shared by reference with the banner adapter and the full-size viewer; setData
     * refills this list in place.
     */
    private val bannerList = arrayListOf<String>()
    private val mAdapter = FacilitiesAdapter()
    /**
     * Empty or missing means the visitor view; a non-empty value switches to the manager view,
     * where the exact text "发布中" selects the menu for a listing that is currently published.
     */
    private val type by lazy {
        intent.getStringExtra("type")
    }
    private val id by lazy {
        intent.getStringExtra("id")
    }
    /**
     * Labels for the manager bottom sheet; showOperationSheet matches clicks against these exact
     * strings, so the two places must use the same labels.
     */
    private val operationList = arrayListOf<String>()
    private var phone = ""
    /**
     * Favourite flag from the server: 0 means not favourited, and any other value means
     * favourited.
     */
    private var collect = 0
    /**
     * Stays null until the detail request succeeds, which keeps the booking and contract buttons
     * inactive.
     */
    private var detailBean: HouseDetailBean? = null

    /**
     * The default type of "" opens the visitor view.
     */
    companion object HouseDetailLauncher {
        /**
         * @param context 上下文
         * @param id 房源ID
         * @param type 类型
         */
        fun start(context: Context, id: String, type: String = "") {
            val intent = Intent(context, HouseDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun getContentView(): Int? = R.layout.activity_house_detail

    override fun initView() {
        // An empty or null id means there is nothing to load.
        if (TextUtils.isEmpty(id)) {
            finish()
            Toast.makeText(this, "房源不存在", Toast.LENGTH_SHORT).show()
        }
        StatusBarUtil.setPaddingSmart(getActivity(), ll_head)
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setEnableRefresh(false)
        // The loading state stays until the success callback in initData switches it to success.
        mViewStatusManager.status = ViewStatusManager.ViewStatus.loading
        if (!TextUtils.isEmpty(type)) {
            invisible(ll_operation)
            visible(tv_manager)
            // Published listings get edit, unpublish and delete; any other non-empty type gets
            // republish and delete.
            if (type == "发布中") {
                operationList.addAll(arrayListOf("编辑", "取消发布此房源", "删除"))
            } else {
                operationList.addAll(arrayListOf("重新发布", "删除"))
            }
        } else {
            visible(ll_operation)
            gone(tv_manager)
        }
        // Five facility icons per row; the column count in the decoration must match the span
        // count.
        recyclerView.layoutManager = GridLayoutManager(getActivity(), 5)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(5, 16, true))
        recyclerView.adapter = mAdapter
        initBanner()
    }

    override fun setListener() {
        img_back.setOnClickListener {
            finish()
        }
        img_collect.setOnClickListener {
            finish()
        }
        tv_manager.setOnClickListener {
            showOperationSheet()
        }
        tv_czyd.setOnClickListener {
            toReserv("出租预定")
        }
        tv_yykf.setOnClickListener {
            toReserv("预约看房")
        }
        tv_zjqy.setOnClickListener {
            detailBean?.let { DirectContractActivity.start(getActivity(), it) }
        }
        tv_phone.setOnClickListener {
            CommonUtils.takePhone(getActivity(), phone)
        }
        // A view holds one click listener, so this replaces the one set above, and taps toggle the
        // favourite.
        img_collect.setOnClickListener {
            collect()
        }
        // Fades the header from transparent to the main colour over the first 50 dp of scroll.
        // Example at density 2: height is 100 px, and a scrollY of 25 gives a fraction of 0.25, a
        // quarter of the way to colorMain; at 100 px or more the header is solid.
        scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            val height = ConvertUtils.dp2px(50f)
            val color = if (scrollY <= 0) ContextCompat.getColor(getActivity(), R.color.transparent)
            else if (scrollY >= height) ContextCompat.getColor(getActivity(), R.color.colorMain)
            else {
                ArgbEvaluator().evaluate(scrollY / height.toFloat(), ContextCompat.getColor(getActivity(), R.color.transparent), ContextCompat.getColor(getActivity(), R.color.colorMain)) as Int
            }
            ll_head.setBackgroundColor(color)
        }
    }

    /**
     * Ignored until detailBean has loaded.
     */
    private fun toReserv(type: String) {
        if (detailBean != null) {
            ReservActivity.start(getActivity(), type, detailBean!!)
        }
    }

    override fun initData() {
        launchNet(api.houseDetailAsync(id!!), object : NetCallBack<HouseDetailBean>() {
            override fun onSuccess(result: HouseDetailBean) {
                mViewStatusManager.status = ViewStatusManager.ViewStatus.success
                detailBean = result
                setData(result)
            }
        }, getScope())
    }

    private fun initBanner() {
        (banner as Banner<String, BannerAdapter>).apply {
            // The adapter gets the same bannerList instance, so setData only has to notify it
            // after refilling the list.
            setAdapter(BannerAdapter(bannerList, 0))
            setOrientation(Banner.HORIZONTAL)
            setIndicator(CircleIndicator(getActivity()))
            setIndicatorSelectedColorRes(R.color.white)
            setIndicatorMargins(IndicatorConfig.Margins(BannerUtils.dp2px(30f).toInt()))
            setOnBannerListener(this@HouseDetailActivity)
        }
    }

    private fun setData(result: HouseDetailBean) {
        phone = result.phone
        collect = result.sfCollection
        setCollectState()
        bannerList.clear()
        // image is a comma-separated list, so "a.jpg,b.jpg" gives two banner pages, each passed
        // through getImgUrl.
        result.image.split(",").forEach {
            bannerList.add(getImgUrl(this, it))
        }
        banner.adapter.notifyDataSetChanged()
        tv_title.text = result.communityName
        val split = result.featureValue.split(",") // 标签分割
        // One inflated item_label TextView for each tag in featureValue, split on commas.
        mFlowLayout.adapter = object : TagAdapter<String>(split) {
            override fun getView(parent: FlowLayout, position: Int, s: String?): View {
                val tv = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_label, mFlowLayout, false) as TextView
                tv.text = s
                return tv
            }
        }
        tv_money.text = result.rental
        // Shows the floor over the total floors, so floor "3" and allFloor "12" give "3/12".
        tv_floor.text = String.format("%s/%s", result.floor, result.allFloor)
        tv_areas.text = result.area
        tv_toward.text = result.towardsValue
        tv_room.text = result.houseMode
        // addData appends, so the facilities would pile up if setData ran more than once.
        mAdapter.addData(result.allFurniture)
        tv_desc.text = result.text
        tv_other.text = empty(result.ask, "暂无信息")
    }

    /**
     * 显示操作按钮 BottomSheet
     */
    private fun showOperationSheet() {
        CommonUtils.showBottomSheet(
            getActivity(), "",
            operationList, QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener { dialog, _, position, _ ->
                dialog.dismiss()
                // position indexes operationList, so the dispatch compares the label at that
                // position; edit and republish both open the first release step for this id.
                if (operationList[position] == "删除") {
                    showDialog("确认要删除此房源吗？", "删除")
                } else if (operationList[position] == "取消发布此房源") {
                    showDialog("确认要取消发布房源吗？", "取消发布")
                } else if (operationList[position] == "编辑" || operationList[position] == "重新发布") {
                    ReleaseHouseStep1Activity.start(getActivity(), id!!)
                }
            }
        )
    }

    /**
     * type here is the action tag, not the listing type field: "删除" runs delete, and any other
     * value runs cancel.
     */
    private fun showDialog(msg: String, type: String) {
        QMUIDialog.MessageDialogBuilder(getActivity())
            .setTitle("温馨提示")
            .setMessage(msg)
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                dialog.dismiss()
                if (type == "删除") {
                    delete()
                } else {
                    cancel()
                }
            }
            .create().apply { show() }
    }

    /**
     * 取消发布
     */
    private fun cancel() {
        // Runs in GlobalScope, so the request is not bound to this activity; on success the
        // listing id is sent on the bus for other screens and this screen closes.
        launchNet(api.cancelRentAsync(mapOf("id" to id)), object : NetCallBack<String>(dialog = dialog("取消中")) {
            override fun onSuccess(result: String) {
                Toast.makeText(this@HouseDetailActivity, "取消成功", Toast.LENGTH_SHORT).show()
                Bus.send(EventHouseBean(id!!))
                finish()
            }
        },GlobalScope)
    }

    /**
     * 删除房源
     */
    private fun delete() {
        // Same flow as cancel, but it calls the delete endpoint.
        launchNet(api.deleteRentAsync(mapOf("id" to id)), object : NetCallBack<String>(dialog = dialog("删除中")) {
            override fun onSuccess(result: String) {
                Toast.makeText(this@HouseDetailActivity, "删除成功", Toast.LENGTH_SHORT).show()
                Bus.send(EventHouseBean(id!!))
                finish()
            }
        },GlobalScope)
    }

    /**
     * Every page opens the viewer with the full image list, whichever page was tapped.
     */
    override fun OnBannerClick(data: String, position: Int) {
        CommonUtils.showBigImage(getActivity(), bannerList)
    }

    /**
     * 收藏/取消收藏
     */
    private fun collect() {
        // Chooses add or remove from the current flag; the flag and the icon change only after the
        // server call succeeds.
        if (collect == 0) {
            launchNet(
                api.collectionAsync(mapOf("rentId" to id)),
                object : NetCallBack<String>(dialog = dialog("收藏中")) {
                    override fun onSuccess(result: String) {
                        Toast.makeText(this@HouseDetailActivity, "收藏成功", Toast.LENGTH_SHORT).show()
                        collect = 1
                        setCollectState()
                    }
                }, getScope()
            )
        } else {
            launchNet(
                api.collectionCancelAsync(mapOf("rentId" to id)),
                object : NetCallBack<String>(dialog = dialog("取消收藏中")) {
                    override fun onSuccess(result: String) {
                        Toast.makeText(this@HouseDetailActivity, "取消收藏", Toast.LENGTH_SHORT).show()
                        collect = 0
                        setCollectState()
                    }
                }, getScope()
            )
        }
    }

    /**
     * Red icon when favourited, white otherwise.
     */
    private fun setCollectState() {
        if (collect == 0) img_collect.setImageResource(R.mipmap.ic_collect_white)
        else {
            img_collect.setImageResource(R.mipmap.ic_collect_red)
        }
    }

}
