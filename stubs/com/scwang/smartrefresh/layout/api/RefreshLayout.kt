// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api), which no registry serves:
// the refresh container as its listeners see it.
package com.scwang.smartrefresh.layout.api

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

interface RefreshLayout {
    fun setOnRefreshListener(listener: OnRefreshListener): RefreshLayout
    fun setOnLoadMoreListener(listener: OnLoadMoreListener): RefreshLayout
    fun setEnableRefresh(enabled: Boolean): RefreshLayout
    fun setEnableLoadMore(enabled: Boolean): RefreshLayout
    fun finishRefresh(): RefreshLayout
    fun finishRefresh(delayed: Int): RefreshLayout
    fun finishLoadMore(): RefreshLayout
    fun finishLoadMore(delayed: Int): RefreshLayout
    fun finishLoadMore(success: Boolean): RefreshLayout
    fun finishRefreshWithNoMoreData(): RefreshLayout
    fun finishLoadMoreWithNoMoreData(): RefreshLayout
    fun resetNoMoreData(): RefreshLayout
    fun autoRefresh(): Boolean
}
