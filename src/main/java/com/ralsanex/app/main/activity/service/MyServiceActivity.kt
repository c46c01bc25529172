/*
 * Shows the user's services as a paged, pull-to-refresh list on top of BaseListActivity, which
 * supplies the recycler and refresh views, currentPage, scope and loadFinished. The base class
 * calls loadData with a refresh flag. Each call fetches one page of 20 records from ServiceApi and
 * appends it to the adapter, first emptying the adapter when refreshing. It then reports back
 * whether further pages exist.
 */
package com.ralsanex.app.main.activity.service

import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.ServiceApi
import com.ralsanex.app.bean.MyServiceBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.adapter.MyServiceAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import org.jetbrains.anko.backgroundColor

/**
 * Description: 我的服务
 */
class MyServiceActivity: BaseListActivity() {
    private val adapter = MyServiceAdapter()
    override fun getAdapter() = adapter

    override fun layoutManager()  = LinearLayoutManager(activity)

    override fun hasToolbar() = true

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar("我的服务",true)
        // The list and the refresh container get the same background colour, so the spacing added
        // by the item decoration shows in that colour.
        recyclerView.backgroundColor = ColorUtils.getColor(R.color.line_color)
        smartRefreshView.backgroundColor = ColorUtils.getColor(R.color.line_color)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1,12,true))
    }

    override fun loadData(refresh: Boolean) {
        val api = RetrofitClient.getInstance().create(ServiceApi::class.java)
        launchNet(
            api.myServiceAsync(mapOf("page" to currentPage,"limit" to "20")),
            object : NetCallBack<MyServiceBean>() {
                override fun onSuccess(result: MyServiceBean) {
                    // On refresh the first page must replace the rows already shown, so the
                    // adapter is emptied before the new records are appended.
                    if (refresh) {
                        adapter.setList(null)
                    }
                    adapter.addData(result.records)
                    // The server's page counters decide paging: current 3 of pages 3 passes false,
                    // while current 2 of 3 passes true.
                    if (result.current>=result.pages) {
                        loadFinished(false)
                    } else {
                        loadFinished(true)
                    }
                }
            }, scope
        )
    }
}
