/*
 * Shows one tab of the user's reservations as a paged list, chosen by the "type" argument.
 * initViewAfterView gives the adapter a fixed tabName and the type as statusFilter. loadData
 * requests matterPageAsync with serviceType 8, a state derived from the type, and
 * AppConfig.USER_TYPE, then clears the list on refresh and appends the returned records.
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
import org.jetbrains.anko.setBackgroundColor

class MyReservationFragment : BaseListFragment() {
    /**
     * Set by getInstance. It falls back to an empty string when there are no arguments.
     */
    private val type by lazy { arguments?.getString("type") ?: "" }
    private val adapter = MySeeAdapter()

    override fun getAdapter(): MySeeAdapter {
        return adapter
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        // The adapter tabName is always this fixed label. The tab's own type goes into statusFilter
        // instead.
        adapter.tabName = "我的预定"
        adapter.statusFilter = type
        mStatusManager.setBackgroundColor(ColorUtils.getColor(R.color.line_color))
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, 12, true))
    }

    override fun loadData(refresh: Boolean) {
        // Only "进行中" maps to state 1. Any other type, including the empty fallback, maps to 2.
        val state = if (type == "进行中") 1 else 2
        val params = mapOf<String, Any>(
                "page" to currentPage,
                "limit" to "20",
                "serviceType" to 8,
                "state" to state,
                "customerType" to AppConfig.USER_TYPE
        )
        // A new MineApi instance is created on every load. This call passes no scope argument to
        // launchNet.
        launchNet(
                RetrofitClient.getInstance().create(MineApi::class.java).matterPageAsync(params),
                object : NetCallBack<MatterBean>() {
                    override fun onSuccess(result: MatterBean) {
                        if (refresh) getAdapter().setList(null)
                        getAdapter().addData(result.records)
                        // Passes true to loadFinished only while current < pages. For example, 1
                        // of 3 gives true and 3 of 3 gives false.
                        if (result.current >= result.pages) {
                            loadFinished(false)
                        } else {
                            loadFinished(true)
                        }
                    }
                }
        )
    }

    companion object {
        /**
         * Stores type in the arguments bundle, where the lazy type property reads it.
         */
        fun getInstance(type: String) = MyReservationFragment().apply {
            arguments = bundleOf("type" to type)
        }
    }
}
