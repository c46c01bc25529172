/*
 * Shows the detail of one service order, given its id and a toolbar title passed as intent extras
 * through start. initView prepares two four-column image grids. initData fetches the order by id,
 * fills the text fields and reveals more sections as the order's state value rises. On a failed
 * request the page's status view is switched to error instead.
 */
package com.ralsanex.app.main.activity.service

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.ServiceApi
import com.ralsanex.app.bean.ServiceDetailBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.exception.RequestException
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.widget.ViewStatusManager
import com.ralsanex.app.empty
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.main.adapter.ImagesAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_my_service_detail.*

/**
 * Description: 订单详情
 */
class MyServiceDetailActivity : BaseActivity() {
    companion object {
        /**
         * The extras are written under the keys "id" and "title", which the lazy properties below
         * read back, so the keys must change together.
         */
        fun start(context: Context, title: String, id: String) {
            val intent = Intent(context, MyServiceDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
    // The value is read lazily on first use, after the activity has its intent; getStringExtra
    // yields null if the extra was never put.
    private val id by lazy {
        intent.getStringExtra("id")
    }

    private val pageTitle by lazy {
        intent.getStringExtra("title")
    }

    override fun getContentView() = R.layout.activity_my_service_detail

    override fun hasToolbar() = true

    // There are two separate adapters: this one holds the images from result.file, and the next
    // holds those from result.orderFile.
    private val khscAdapter  = ImagesAdapter()
    private val fwxgAdapter  = ImagesAdapter()
    override fun initView() {
        setToolbar(pageTitle,true)
        rvKhsc.initRv(khscAdapter)
        rvService.initRv(fwxgAdapter)
    }

    // Both grids share this setup, which uses a four-column layout with a matching four-column
    // spacing decoration and the given adapter.
    private fun RecyclerView.initRv(imgAdapter:ImagesAdapter) {
        apply {
            layoutManager = GridLayoutManager(activity,4)
            addItemDecoration(GridSpacingItemDecoration(4, 10,true))
            adapter = imgAdapter
        }
    }

    override fun initData() {
        val api = RetrofitClient.getInstance().create(ServiceApi::class.java)
        launchNet(
            api.getOrderMatterAsync(id),
            object : NetCallBack<ServiceDetailBean>() {
                override fun onSuccess(result: ServiceDetailBean) {
                    // The status view is set to success before any field is filled.
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                    tv_service_type.text = result.serviceProjectName
                    tv_service_state.text = result.stateValue
                    tv_time.text = result.orderDate
                    tv_house.text = result.houseRoomName
                    tv_open_qx.text =  result.sfTempOpenAccessValue.empty("无")
                    tv_note.text = result.note.empty("无")

                    // result.file is a comma-separated list. A value of "a.jpg,b.jpg" adds two
                    // images, each passed through getImgUrl. The grid is only made visible when
                    // the list is non-empty.
                    if (!TextUtils.isEmpty(result.file)) {
                        visible(rvKhsc)
                        result.file.split(",").forEach { khscAdapter.addData(getImgUrl(it)) }
                    }

                    // The sections nest by state. State 0 shows only the basic fields, 1–2 adds
                    // the responsible person, 3–6 also adds service time, amount, note and images,
                    // and 7 or more adds the rating. For example, state 5 shows the person and
                    // service sections but no rating.
                    if (result.state >=1) {
                        visible(ll_service_user_info)
                        tv_service_name.text = result.liableName
                        tv_service_phone.text = result.liablePhone

                        if (result.state>=3) {
                            visible(ll_service_info, view1)
                            tv_service_time.text = result.serviceTime
                            tv_service_money.text = result.payAmount
                            tv_zdbz.text = result.orderNote.empty("无")
                            if (!TextUtils.isEmpty(result.orderFile)) {
                                visible(rvService)
                                result.orderFile.split(",").forEach { fwxgAdapter.addData(getImgUrl(it)) }
                            }
                            if (result.state>=7) {
                                visible(ll_eve, view2)
                                ratingBar.rating = result.evaluationLevel
                            }
                        }

                    }


                }

                // After the inherited error handling runs, the status view shows the error state.
                override fun onError(e: RequestException) {
                    super.onError(e)
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.error)
                }

            }, scope
        )
    }


}
