/*
 * Provides a shared paged list screen with pull-to-refresh and load-more. Subclasses supply the
 * adapter, the layout manager and loadData, then report back through loadFinished or loadError.
 * initView wires the refresh layout, RecyclerView and status view, and initData issues the first
 * loadData(true). Refresh resets currentPage to 1 and load-more increments it before loadData is
 * called, so subclasses read currentPage to know which page to fetch. Outcomes are posted through
 * uiThread and switch the status view among loading, success, empty and error.
 */
package com.ralsanex.app.core.base

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralsanex.app.core.R
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.core.glide.GlideApp
import com.ralsanex.app.core.widget.ViewStatusManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Registers itself as both the refresh and the load-more listener, so onRefresh and onLoadMore
 * below are the SmartRefreshLayout callbacks.
 */
abstract class BaseListFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    /**
     * 设置页数的时候 从1开始 ，默认刚显示一页
     * */
    protected var currentPage = 1

    /**
     * 控制是否需要刷新功能
     * */
    protected open var openRefresh = true

    /**
     * 控制是否需要加载更多功能
     * */
    protected open var openloadMore = true

    /**
     * 控制是否需要开启loading
     * */
    protected open var openLoading = true

    /**
     * 控制是否需要开启empty
     * */
    protected open var openEmpty = true

    /**
     * 设定baseFragment中布局文件使用统一
     **/
    override fun getLayoutId() = R.layout.fragment_base_list

    protected abstract fun layoutManager(): RecyclerView.LayoutManager

    /**
     * refresh is true for the first load, for pull-to-refresh and for retries from the empty or
     * error view, and false only for load-more.
     */
    protected abstract fun loadData(refresh: Boolean)

    /**
     * 提供列表使用的适配器
     */
    protected abstract fun getAdapter(): RecyclerView.Adapter<*>

    /**
     * The hook runs first, so a subclass can change the open* flags there before they are read
     * below.
     */
    override fun initView() {
        initViewAfterView()
        if (openRefresh) {
            smartRefreshView.setOnRefreshListener(this)
        } else {
            // When disabled, no listener is set and the gesture itself is turned off.
            smartRefreshView.setEnableRefresh(false)
        }
        if (openloadMore) {
            smartRefreshView.setOnLoadMoreListener(this)
        } else {
            smartRefreshView.setEnableLoadMore(false)
        }
        recyclerView.adapter = getAdapter()
        recyclerView.layoutManager = layoutManager()
        // Glide requests are paused while the list moves and resumed once it is idle.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                try {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        GlideApp.with(mContext).resumeRequests()
                    } else {
                        GlideApp.with(mContext).pauseRequests()
                    }
                } catch (e: Exception) {
                }
            }
        })
        // Tapping the empty or error view shows loading again and reloads with refresh true.
        mStatusManager.setListenerForStatusView(ViewStatusManager.ViewStatus.empty) {
            mStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
            loadData(true)
        }
        mStatusManager.setListenerForStatusView(ViewStatusManager.ViewStatus.error) {
            mStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
            loadData(true)
        }

        // With openLoading false the list starts in success, so no loading view covers it.
        if (openLoading) {
            mStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        } else {
            mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
        }
    }

    override fun initData() {
        loadData(true)
    }

    /**
     * 初始化View的相关操作，在初始化方法之前调用
     */
    protected open fun initViewAfterView() {

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        loadData(true)
        // This re-enables load-more after an earlier finishLoadMoreWithNoMoreData.
        smartRefreshView.resetNoMoreData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is advanced before loading, so after page 1 a load-more asks for page 2.
        currentPage++
        loadData(false)
    }

    /**
     * Pass false once the last page has arrived. For example, loadFinished(false) stops the
     * footer, and later pulls, from offering more data.
     */
    protected fun loadFinished(MoreData: Boolean = true) {
        uiThread(this, 500) {
            if (mStatusManager != null && smartRefreshView != null) {
                // Success is set first, and the empty check below may then override it.
                mStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                if (openRefresh) {
                    smartRefreshView.finishRefresh(200)
                }
                if (openloadMore) {
                    if (!MoreData) {
                        smartRefreshView.finishLoadMoreWithNoMoreData() //设置之后，完全看不到上拉加载
                        smartRefreshView.finishRefreshWithNoMoreData() //设置之后，顶部不会再出现刷新
                    } else {
                        smartRefreshView.finishLoadMore(200)
                    }
                }
                // The count is read when the posted block runs, after the subclass has filled the
                // adapter. An empty adapter ends at the empty view only when openEmpty is set.
                if (getAdapter().itemCount == 0 && openEmpty) {
                    mStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                }
            }
        }
    }

    protected fun loadError() {
        loadFinished(false)
        // Posted after loadFinished's block, so its success or empty does not replace the error.
        uiThread(this, 500) {
            // The error view replaces the screen only when the list holds nothing; otherwise the
            // loaded items stay visible.
            if (view != null && getAdapter().itemCount == 0) {
                mStatusManager.setStatus(ViewStatusManager.ViewStatus.error)
            }
        }
    }

    /**
     * Each getter looks the view up again on every access and throws if the fragment has no view,
     * so use them only while the view exists.
     */
    protected val recyclerView
        get() = view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
    protected val smartRefreshView
        get() = view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
    protected val mStatusManager
        get() = view!!.findViewById<ViewStatusManager>(R.id.mViewStatusManager)
    protected val llContain : LinearLayout
        get() = view!!.findViewById(R.id.ll_contain)
}
