/*
 * Lists one tab of matters with serviceType 25 as a vertical list, paged from
 * MineApi.matterPageAsync. getInstance puts the tab text into the arguments bundle, and type reads
 * it lazily. type then both picks the state query value and is handed to MySeeAdapter as
 * statusFilter. Each successful reply either adds to the list or, on refresh, replaces it, and
 * then loadFinished is told whether another page exists.
 */
package com.ralsanex.app.main.fragment.mine

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.MineApi
import com.ralsanex.app.bean.MatterBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListFragment
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.adapter.MySeeAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import org.jetbrains.anko.backgroundColor

class MySeeFragment : BaseListFragment() {

    /**
     * Lazy, so arguments are read only on first use, after getInstance has set them; without that
     * bundle type is an empty string, which the state check puts in the else branch.
     */
    private val type by lazy { arguments?.getString("type") ?: "" }
    companion object {
        /**
         * The tab text goes in the arguments bundle rather than a constructor parameter, since
         * Android keeps bundle arguments when it recreates a fragment.
         */
        fun getInstance(type:String) : MySeeFragment {
            return MySeeFragment().apply {
                arguments = bundleOf(
                    "type" to type
                )
            }
        }
    }
    private val adapter = MySeeAdapter()
    override fun getAdapter(): MySeeAdapter {
          return adapter
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        adapter.tabName = "我的约看"
        // The adapter gets a fixed screen label in tabName, and the tab name goes in statusFilter.
        adapter.statusFilter =type
        mStatusManager.backgroundColor = ColorUtils.getColor(R.color.line_color)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, 12, true))
    }
    override fun loadData(refresh: Boolean) {
        // Each call builds a new MineApi proxy from RetrofitClient and asks for 20 records of
        // currentPage, filtered by serviceType 25 and the user type in AppConfig.
        launchNet(
            RetrofitClient.getInstance().create(MineApi::class.java).matterPageAsync(
                mapOf(
                    "page" to currentPage,
                    "limit" to "20",
                    "serviceType" to 25,
                    // state 1 for the "in progress" tab, 2 otherwise
                    "state" to if (type=="进行中") 1 else 2,
                    "customerType" to AppConfig.USER_TYPE
                )
            ),
            object : NetCallBack<MatterBean>() {
                override fun onSuccess(result: MatterBean) {
                    // The old rows are cleared here, inside onSuccess, so they stay on screen
                    // until a reply arrives.
                    if (refresh)
                        adapter.setList(null)
                    adapter.addData(result.records)

                    // With current 3 and pages 3 loadFinished gets false; with current 2 and pages
                    // 3 it gets true; a reply with pages 0 also gives false.
                    if (result.current >= result.pages) {
                        loadFinished(false)
                    } else {
                        loadFinished(true)
                    }
                }
            }
        )
    }
}
