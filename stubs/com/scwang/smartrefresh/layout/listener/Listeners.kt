// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.listener), which no registry
// serves: the refresh and load-more listeners.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

fun interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}

fun interface OnLoadMoreListener {
    fun onLoadMore(refreshLayout: RefreshLayout)
}
