/*
 * Lists the user's past feedback in pages inside the shared list screen. loadData asks for page
 * currentPage with 20 entries and the configured customer type. The callback appends the records
 * to the adapter, then reports through loadFinished whether more pages remain.
 */
package com.ralsanex.app.main.activity.mine

import androidx.recyclerview.widget.LinearLayoutManager
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.api.MineApi
import com.ralsanex.app.bean.FeedbackBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.adapter.HistoryFeedbackAdapter

/**
 * 历史反馈
 */
class HistoryFeedbackActivity : BaseListActivity() {
    private val adapter = HistoryFeedbackAdapter()
    override fun getAdapter(): HistoryFeedbackAdapter {
        return adapter
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar("历史建议", true)
    }

    override fun loadData(refresh: Boolean) {
        val api = RetrofitClient.instance.create(MineApi::class.java)
        launchNet(
            this, api.feedbackPageAsync(
                mapOf(
                    "page" to currentPage, "limit" to "20", "customerType" to AppConfig.USER_TYPE
                )
            ), object : NetCallBack<FeedbackBean>() {
                override fun onSuccess(result: FeedbackBean) {
                    // On a refresh the old rows are cleared before the new ones are appended.
                    // Without this, pulling to refresh would duplicate page 1.
                    if (refresh) {
                        adapter.setList(null)
                    }
                    adapter.addData(result.records)
                    // The last page has been reached once current is at least pages. For example,
                    // page 3 of 3 stops loading more, while page 2 of 3 allows another load. A
                    // result with 0 pages also counts as finished.
                    if (result.current >= result.pages) {
                        loadFinished(false)
                    } else {
                        loadFinished(true)
                    }
                }
            }, scope
        )
    }
}
