/*
 * Shows a paged, pull-to-refresh list of the cards of the house passed to start, ten per request
 * with cardStatus 2. initView wires the refresh layout, the list and the status view, and initData
 * starts the first load. Refresh and load-more both go through loadPage. The listeners set page
 * before each load, and the callbacks update totalPages and the list.
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralsanex.app.R
import com.ralsanex.app.RequestCallback
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.bean.HouseCardResponseBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.exception.RequestException
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.widget.ViewStatusManager
import com.ralsanex.app.main.adapter.HouseCardAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_my_house_card_history.*

class MyHouseCardHistoryActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {
    companion object {
        /**
         * Puts the house in the "data" extra, and the data property casts it back without a null
         * check, so this screen must be opened with it.
         */
        fun start(context: Context, data: HouseBean) {
            context.startActivity(Intent(context, MyHouseCardHistoryActivity::class.java).apply {
                putExtra("data", data)
            })
        }
    }

    override fun getContentView() = R.layout.activity_my_house_card_history

    override fun hasToolbar() = true

    private val data by lazy { intent.getSerializableExtra("data") as HouseBean }
    // page is the next page to request, counting from 1. totalPages comes from the last response
    // and starts at 1, so the first load is never skipped.
    private var page = 1
    private var totalPages = 1

    private val adapter = HouseCardAdapter(true)

    override fun initData() {
        super.initData()
        loadPage()


    }

    // Example: with totalPages 3 and page 3 shown, a load-more makes page 4, so this returns
    // without a request. page stays at 4 until a refresh resets it to 1.
    private fun loadPage() {
        // All pages already loaded: only stop the refresh indicators
        if (page > totalPages) {
            mSmartRefreshLayout.finishRefresh()
            mSmartRefreshLayout.finishLoadMore()
            return
        }
        launchNet(request = RetrofitClient.getInstance().create(HouseApi::class.java).run {
            // The house id comes from the intent extra, and limit 10 and cardStatus 2 are sent
            // unchanged on every page.
            lockCardListAsync(mapOf("limit" to 10, "cardStatus" to 2, "page" to page, "houseId" to data.houseId))
        }, callback =object : RequestCallback<HouseCardResponseBean>() {
            override fun onError(e: RequestException) {
                super.onError(e)
                // The failed page is asked for again by the next load-more.
                if (page > 1) page--
                mSmartRefreshLayout.finishRefresh()
                mSmartRefreshLayout.finishLoadMore(false)
            }


            override fun onSuccess(result: HouseCardResponseBean) {
                // This is set before the empty check, so an empty reply also decides how many
                // pages load-more may still request.
                totalPages = result.pages
                if (result.records.isNullOrEmpty()) {
                    mViewStatusManager.status = ViewStatusManager.ViewStatus.empty
                    mSmartRefreshLayout.finishRefresh()
                    mSmartRefreshLayout.finishLoadMore(true)
                    return
                }
                // Clearing here, and not in onRefresh, keeps the old rows on screen until a
                // refreshed first page arrives with records.
                if (page == 1) {
                    adapter.setList(null)
                }
                mViewStatusManager.status = ViewStatusManager.ViewStatus.success
                mSmartRefreshLayout.finishRefresh()
                mSmartRefreshLayout.finishLoadMore(true)
                adapter.addData(result.records)
            }

        }, scope = scope)
    }

    override fun initView() {
        super.initView()
        setToolbar("历史记录",true)

        mSmartRefreshLayout.let {
            it.setOnRefreshListener(this)
            it.setOnLoadMoreListener(this)
            it.setEnableLoadMore(true)
        }
        mRecyclerView.let {
            it.layoutManager = LinearLayoutManager(activity)
            it.addItemDecoration(GridSpacingItemDecoration(1, 16, true))
            it.adapter = adapter
        }
        mViewStatusManager.status = ViewStatusManager.ViewStatus.loading
        mViewStatusManager.setTipsText(ViewStatusManager.ViewStatus.empty, "未有失效的门卡")

    }

    // This increments page before loading, and onError undoes the increment if the request fails.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page++
        loadPage()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        loadPage()
    }


}
