/*
 * Shows the user's collected houses in a list that refreshes and loads more pages, and each row
 * can swipe to reveal a delete action. currentPage holds the paging state. onRefresh resets it to
 * 1 and onLoadMore increments it, and both then call loadData, which appends records and passes
 * the end-of-data flag to loadFinished. A delete sends a cancel-collection request and removes the
 * row only after the request succeeds. initView wires the listeners, the swipe menu and the
 * adapter, then starts the first load.
 */
package com.ralsanex.app.main.activity.mine

import android.graphics.Color
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.api.MineApi
import com.ralsanex.app.bean.HouseListBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.core.widget.ViewStatusManager
import com.ralsanex.app.divider
import com.ralsanex.app.main.adapter.HouseAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import kotlinx.android.synthetic.main.activity_my_collect.*

/**
 * 我的收藏
 */
class MyCollectActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    // Starts at 1, so the first load from initView requests page 1.
    private var currentPage = 1
    private val mAdapter = HouseAdapter()
    private val mSwipeMenuCreator by lazy {
        // Every row gets the same single delete item in its right menu. The left menu and position
        // are not used.
        SwipeMenuCreator { leftMenu: SwipeMenu?, rightMenu: SwipeMenu, position: Int ->
            val deleteItem = SwipeMenuItem(activity)
            deleteItem.text = "删除"
            deleteItem.setBackgroundColor(ColorUtils.string2Int("#FF5252"))
            deleteItem.setTextColor(Color.WHITE)
            deleteItem.setWidth(ConvertUtils.dp2px(56f))
            // MATCH_PARENT, so the item fills the row's height.
            deleteItem.height = ViewGroup.LayoutParams.MATCH_PARENT
            rightMenu.addMenuItem(deleteItem)
        }
    }

    override fun getContentView(): Any {
        return R.layout.activity_my_collect
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("我的收藏", true)
        mSmartRefreshLayout.setOnRefreshListener(this)
        mSmartRefreshLayout.setOnLoadMoreListener(this)
        mRecyclerView.apply {
            layoutManager = LinearLayoutManager(activity)
            divider(activity, 1f)
            setSwipeMenuCreator(mSwipeMenuCreator)
            setOnItemMenuClickListener { menuBridge: SwipeMenuBridge, adapterPosition: Int ->
                menuBridge.closeMenu()
                // The house is captured before the request. The row removed on success is then
                // that same object, even if positions change while the request is running.
                val house = mAdapter.data[adapterPosition]
                // Sends the house's id under the "rentId" key to cancel the collection.
                launchNet(this, RetrofitClient.instance.create(HouseApi::class.java).collectionCancelAsync(mapOf("rentId" to house.id)), object : NetCallBack<String>() {
                    override fun onSuccess(result: String) {
                        mAdapter.remove(house)
                    }
                }, scope)
            }
        }

        mRecyclerView.adapter = mAdapter

        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        // Loads page 1 with refresh true, which also clears any existing rows.
        loadData(true)
    }

    private fun loadData(refresh: Boolean) {
        val api = RetrofitClient.instance.create(MineApi::class.java)
        launchNet(this, api.houseCollectionAsync(mapOf("page" to currentPage,"limit" to "20")), object : NetCallBack<HouseListBean>() {
            override fun onSuccess(result: HouseListBean) {
                // Clears the list first on a refresh, so reloaded pages replace the old rows
                // instead of adding to them.
                if (refresh) {
                    mAdapter.setList(null)
                }
                mAdapter.addData(result.records)
                // Stops further loads once current is at least pages. For example, 2 of 2 marks no
                // more data, while 1 of 2 keeps load-more enabled.
                if (result.current >= result.pages) {
                    loadFinished(false)
                } else {
                    loadFinished(true)
                }
            }
        }, scope)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        // Clears the no-more-data state that loadFinished may have set. Without this, loading more
        // would stay disabled after a refresh.
        mSmartRefreshLayout.resetNoMoreData()
        loadData(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Incremented before loadData, so the request asks for the next page.
        currentPage++
        loadData(false)
    }

    private fun loadFinished(moreData: Boolean = true) {
        uiThread(this, 500) {
            // Checks both views for null before using them, since the block runs later through
            // uiThread.
            if (mViewStatusManager != null && mSmartRefreshLayout != null) {
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                // Ends any running refresh animation after a 100 ms delay, whether this load came
                // from a refresh or a load-more.
                mSmartRefreshLayout.finishRefresh(100)
                // When no data remains, both the load-more and refresh footers are put into the
                // no-more-data state. onRefresh resets that state.
                if (!moreData) {
                    mSmartRefreshLayout.finishLoadMoreWithNoMoreData()
                    mSmartRefreshLayout.finishRefreshWithNoMoreData()
                } else {
                    mSmartRefreshLayout.finishLoadMore(200)
                }
                // Checked after the success state is set, so an empty collection ends in the empty
                // view rather than a blank list.
                if (mAdapter.itemCount == 0) {
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                }
            }
        }
    }
}
