// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api), which no registry serves:
// the refresh container as its listeners see it.
package com.scwang.smartrefresh.layout.api

interface RefreshLayout
