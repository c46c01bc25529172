/*
 * Shows a paged list of the door cards for one house, whose HouseBean arrives in the "data" extra
 * set by start. Pull-to-refresh resets currentPage to 1 and load-more increments it, and both then
 * call loadLockCards, which requests ten cards with cardStatus 1 per page and appends them to the
 * adapter. Each response updates totalPages, which caps further paging. A RESULT_OK from a child
 * screen triggers autoRefresh, which reloads from page one.
 */
package com.ralsanex.app.main.activity.house

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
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
import kotlinx.android.synthetic.main.activity_my_house_card.*

class MyHouseCardActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    // The 1-based page to request next; onLoadMore raises it before loading, and onError lowers it
    // again after a failure.
    private var currentPage = 1
    // The last page reported by the server; it starts at 1 so the first request passes the guard,
    // since currentPage 1 is not greater than 1.
    private var totalPages = 1
    private val adapter = HouseCardAdapter(false)
    // Read on first access; if the "data" extra is missing or is not a HouseBean, the non-null
    // cast throws, so the screen must be opened through start.
    private val data: HouseBean by lazy { intent.getSerializableExtra("data") as HouseBean }

    override fun getContentView(): Int = R.layout.activity_my_house_card

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        super.initView()
        setToolbar("我的门卡", true)
        addToolbarButton(Gravity.RIGHT, "历史记录", null, View.OnClickListener {
            MyHouseCardHistoryActivity.start(this, data)
        })
        mSmartRefreshLayout.setOnRefreshListener(this)
        mSmartRefreshLayout.setOnLoadMoreListener(this)
        mSmartRefreshLayout.setEnableLoadMore(true)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.addItemDecoration(GridSpacingItemDecoration(1, 16, true))
        mRecyclerView.adapter = adapter
        mViewStatusManager.status = ViewStatusManager.ViewStatus.loading
        tv_to_by.setOnClickListener {
            CreateHouseCardActivity.start(this@MyHouseCardActivity, data)
        }
        // Forwards to tv_to_by so both buttons open the create screen through one handler.
        bt_add.setOnClickListener {
            tv_to_by.callOnClick()
        }
    }

    // Any child that returns RESULT_OK, whatever the request code, causes a reload from page one,
    // because autoRefresh calls back into onRefresh.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            mSmartRefreshLayout.autoRefresh()
        }
    }

    override fun initData() {
        super.initData()
        loadLockCards()
    }

    private fun loadLockCards() {
        // All pages already loaded
        if (currentPage > totalPages) {
            mSmartRefreshLayout.finishRefresh()
            mSmartRefreshLayout.finishLoadMore()
            return
        }
        launchNet(RetrofitClient.instance.create(HouseApi::class.java).lockCardListAsync(
                mapOf(
                        Pair("limit", 10),
                        Pair("cardStatus", 1),
                        Pair("page", currentPage),
                        Pair("houseId", data.houseId)
                )
        ), object : RequestCallback<HouseCardResponseBean>() {

            override fun onSuccess(result: HouseCardResponseBean) {
                // Stored before the empty check so that the next load-more guard uses the server's
                // latest page count.
                totalPages = result.pages
                if (result.records.isNullOrEmpty()) {
                    visible(empty_house_card)
                    gone(mViewStatusManager)
                    mViewStatusManager.status = ViewStatusManager.ViewStatus.empty
                    mSmartRefreshLayout.finishRefresh()
                } else {
                    // Uses the page number the server echoes back: a first page replaces the list,
                    // and later pages are appended below it.
                    if (result.current == 1) {
                        adapter.setList(null)
                    }
                    visible(bt_add, mViewStatusManager)
                    gone(empty_house_card)
                    mViewStatusManager.status = ViewStatusManager.ViewStatus.success
                    mSmartRefreshLayout.finishRefresh()
                    mSmartRefreshLayout.finishLoadMore(true)
                    adapter.addData(result.records)
                }
            }

            override fun onError(e: RequestException) {
                super.onError(e)
                // The failed page is asked for again by the next load-more.
                if (currentPage > 1) currentPage--
                mSmartRefreshLayout.finishRefresh()
                mSmartRefreshLayout.finishLoadMore(false)
                // A failure switches to the empty view only when nothing is shown yet; cards that
                // are already loaded stay visible.
                if (adapter.data.isNullOrEmpty()) {
                    visible(empty_house_card)
                    gone(mViewStatusManager)
                }
            }
        }, scope)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        currentPage++
        loadLockCards()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        loadLockCards()
    }

    // Launches with startActivity, so this screen returns no result to its caller.
    companion object {
        fun start(context: Context, data: HouseBean) {
            context.startActivity(Intent(context, MyHouseCardActivity::class.java).apply {
                putExtra("data", data)
            })
        }
    }
}
