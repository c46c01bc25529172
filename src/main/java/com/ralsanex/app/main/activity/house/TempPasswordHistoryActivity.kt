/*
 * Shows a house's temporary-password history in a pull-to-refresh list. initView wires the refresh
 * layout, list and status view and puts the page in the loading state. initData requests the list
 * for the house passed in the "data" extra, filtered by status 1, and every pull-to-refresh calls
 * initData again. A successful reply either shows the empty state or replaces the adapter's rows,
 * and a failed one shows the error state. Callers open the screen through start, which stores the
 * house under the key that the lazy house property reads.
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralsanex.app.RequestCallback
import com.ralsanex.app.R
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.bean.PermissionBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.exception.RequestException
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.widget.ViewStatusManager.ViewStatus
import com.ralsanex.app.main.adapter.TempPasswordAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_temp_password_history.*

class TempPasswordHistoryActivity : BaseActivity(), OnRefreshListener {
    // Resolved on first access, so a missing or non-HouseBean extra makes the cast throw at that
    // moment rather than at launch.
    private val house: HouseBean by lazy { intent.getSerializableExtra("data") as HouseBean }
    private val adapter = TempPasswordAdapter()

    override fun initData() {
        launchNet(
            RetrofitClient.instance.create(HouseApi::class.java).getTempPasswordListAsync(
                mapOf(
                    "houseId" to house.houseId,
                    "status" to 1
                )
            ),
            object : RequestCallback<List<PermissionBean>>() {
                override fun onSuccess(result: List<PermissionBean>) {
                    // Called before the empty check so the refresh indicator stops for both an
                    // empty and a filled result.
                    mSmartRefreshLayout.finishRefresh()
                    if (result.isEmpty()) {
                        mViewStatusManager.setStatus(ViewStatus.empty)
                        return
                    }
                    mViewStatusManager.setStatus(ViewStatus.success)
                    // Clearing before adding makes a refresh replace the rows instead of
                    // appending; an empty result returns earlier and leaves earlier rows in the
                    // adapter behind the empty status.
                    adapter.setList(null)
                    adapter.addData(result)
                }

                override fun onError(e: RequestException) {
                    // The base callback's error handling runs first, then the page switches to its
                    // error view.
                    super.onError(e)
                    mViewStatusManager.setStatus(ViewStatus.error)
                }
            },
            scope
        )
    }

    override fun getContentView(): Int = R.layout.activity_temp_password_history

    companion object TempPasswordHistoryStarter {
        /**
         * Stores the house under the "data" key that house reads.
         */
        fun start(context: Context, bean: HouseBean) {
            val intent = Intent(context, TempPasswordHistoryActivity::class.java)
            intent.putExtra("data", bean)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        setToolbar("历史记录", true)
        mSmartRefreshLayout.setOnRefreshListener(this)
        // The request sends only houseId and status, with no paging fields, so the whole list
        // arrives in one call and there is nothing more to load.
        mSmartRefreshLayout.setEnableLoadMore(false)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.addItemDecoration(GridSpacingItemDecoration(1, 16, true))
        mRecyclerView.adapter = adapter
        mViewStatusManager.setStatus(ViewStatus.loading)
        // Text shown when a request returns an empty list.
        mViewStatusManager.setTipsText(ViewStatus.empty, "未生成过临时密码")
    }

    override fun hasToolbar(): Boolean = true
    override fun onRefresh(refreshLayout: RefreshLayout) {
        initData()
    }

}
