/*
 * List screen built on the fragment_base_list layout, combining a SmartRefreshLayout, a
 * RecyclerView and a ViewStatusManager. initView connects refresh and load-more to this class,
 * binds the subclass adapter and layout manager, shows the loading state and requests the first
 * page. Subclasses fetch data in loadData, reading currentPage. They report back through
 * loadFinished or loadError, which settle the refresh animations and the status view.
 */
package com.ralsanex.app.core.base

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralsanex.app.core.R
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.core.widget.ViewStatusManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_base_list.*

/**
 * @Description: ListActivity
 */
abstract class BaseListActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    // Page counter for loadData. onRefresh resets it to 1 and onLoadMore increments it first, so
    // after two load-mores loadData(false) sees 3.
    protected var currentPage = 1

    /**
     * 是否打开刷新
     */
    protected open var openRefresh = true

    /**
     * 是否打开加载更多
     */
    protected open var openloadMore = true

    /**
     * 是否打开空页面
     */
    protected open var openEmpty = true

    override fun getContentView(): Any? {
        return R.layout.fragment_base_list
    }

    protected val viewStatusManager: ViewStatusManager
        get() = mViewStatusManager

    protected val recyclerView: RecyclerView
        get() = mRecyclerView

    protected val smartRefreshView: SmartRefreshLayout
        get() = mSmartRefreshLayout

    protected val llContain: LinearLayout
        get() = ll_contain

    override fun initView() {
        // Runs before the listeners, adapter and first load are set up.
        initViewAfterView()
        if (openRefresh) {
            mSmartRefreshLayout.setOnRefreshListener(this)
        } else {
            mSmartRefreshLayout.setEnableRefresh(false)
        }
        if (openloadMore) {
            mSmartRefreshLayout.setOnLoadMoreListener(this)
        } else {
            mSmartRefreshLayout.setEnableLoadMore(false)
        }
        mRecyclerView.adapter = getAdapter()
        mRecyclerView.layoutManager = layoutManager()
        // Tapping the empty or error view shows loading again and reloads with refresh set to
        // true.
        mViewStatusManager.setListenerForStatusView(ViewStatusManager.ViewStatus.empty, View.OnClickListener {
            mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
            loadData(true)
        })

        mViewStatusManager.setListenerForStatusView(ViewStatusManager.ViewStatus.error, View.OnClickListener {
            mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
            loadData(true)
        })
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        loadData(true)
    }

    protected open fun initViewAfterView() {

    }

    val mLayer: View
        get() = layer

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        // Clears an earlier no-more-data state so load-more works again once the list restarts
        // from page 1.
        mSmartRefreshLayout.resetNoMoreData()
        loadData(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        currentPage++
        loadData(false)
    }

    protected fun loadFinished(MoreData: Boolean = true) {
        // The status and animation updates are passed to uiThread with this activity and 500
        // instead of running directly.
        uiThread(this, 500) {
            if (mViewStatusManager != null && mSmartRefreshLayout != null) {
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                if (openRefresh) {
                    mSmartRefreshLayout.finishRefresh(100)
                }
                if (openloadMore) {
                    // Passing false marks the end of the list for both load-more and refresh.
                    // Otherwise load-more finishes after a 200 ms delay.
                    if (!MoreData) {
                        mSmartRefreshLayout.finishLoadMoreWithNoMoreData()
                        mSmartRefreshLayout.finishRefreshWithNoMoreData()
                    } else {
                        mSmartRefreshLayout.finishLoadMore(200)
                    }
                }
                // Checked last so that an empty adapter overrides the success status set above.
                // getAdapter is called again here, so it should return the same adapter that
                // initView bound.
                if (openEmpty && getAdapter().itemCount == 0)
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
            }
        }
    }

    protected fun loadError() {
        mSmartRefreshLayout.finishRefresh()
        // Passing false reports the load-more as failed. The error status then shows the view
        // whose click listener, set in initView, retries the load.
        mSmartRefreshLayout.finishLoadMore(false)
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.error)
    }

    protected fun loadSuccess() {
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
    }


    /**
     * 创建adapter
     */
    protected abstract fun getAdapter(): RecyclerView.Adapter<*>

    /**
     * 创建LayoutManager
     */
    protected abstract fun layoutManager(): RecyclerView.LayoutManager

    /**
     * 加载数据
     *
     * @param refresh 是否是刷新动作
     */
    protected abstract fun loadData(refresh: Boolean)
}
