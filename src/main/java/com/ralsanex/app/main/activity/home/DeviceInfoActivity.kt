/*
 * Shows a paged, searchable device list on top of BaseListActivity. A search header stores a
 * trimmed keyword and reloads the list. loadData requests devicePageAsync with that keyword, 20
 * rows and currentPage. It clears the adapter on refresh, appends the records and reports whether
 * more pages remain. The toolbar action runs selfCheckAsync under a progress dialog and then
 * refreshes the list. Both requests are tied to getScope().
 */
package com.ralsanex.app.main.activity.home

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HomeApi
import com.ralsanex.app.bean.DeviceInfoBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.adapter.DeviceInfoAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.ralsanex.app.widget.XEditText

class DeviceInfoActivity : BaseListActivity() {
    /**
     * This keyword is sent as "param" with every page request, so later pages keep the last
     * search.
     */
    private var key: String = ""
    /**
     * The header is inflated on first use and added above the list in initViewAfterView.
     */
    private val headView by lazy { View.inflate(getActivity(), R.layout.head_search, null) }
    /**
     * getAdapter returns this one instance each time, so loaded pages build up in it.
     */
    private val adapter = DeviceInfoAdapter()

    override fun getAdapter(): DeviceInfoAdapter {
        return adapter
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(getActivity())
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar("设备列表",true)
        getToolbarRightTv().text = "全部自检"
        visible(getToolbarRightTv())
        getToolbarRightTv().setTextColor(ColorUtils.getColor(R.color.colorMain))
        getToolbarRightTv().setOnClickListener { selfInspection() }
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1,12,true))
        recyclerView.setBackgroundColor(ColorUtils.string2Int("#FFF9FAFB"))
        llContain.addView(headView)
        // Only the header's search field and button are used here.
        gone(headView.findViewById<TextView>(R.id.tv_tips))
        headView.findViewById<TextView>(R.id.tv_search).setOnClickListener {
            // The input is trimmed, so a blank field searches with an empty key.
            key = headView.findViewById<XEditText>(R.id.etSearch).text.toString().trim()
            loadData(true)
        }
    }

    override fun loadData(refresh: Boolean) {
        // currentPage is not set in this class.
        launchNet(RetrofitClient
            .getInstance().create(HomeApi::class.java)
            .devicePageAsync(mapOf("param" to key, "limit" to "20", "page" to currentPage)),
            object : NetCallBack<DeviceInfoBean>() {
                override fun onSuccess(result: DeviceInfoBean) {
                    // The list is cleared only after a successful response, so a failed refresh
                    // keeps the old rows.
                    if (refresh){
                        getAdapter().setList(null)
                    }
                    getAdapter().addData(result.records)
                    // For example, current 3 of pages 3 passes false, meaning no more pages.
                    // Current 2 of 3 passes true. An empty result with pages 0 also passes false.
                    if (result.current >= result.pages){
                        loadFinished(false)
                    }else{
                        loadFinished(true)
                    }
                }

            }, getScope())
    }

    private fun selfInspection() {
        // The "自检中" dialog is given to NetCallBack while the check runs.
        launchNet(RetrofitClient
            .getInstance().create(HomeApi::class.java)
            .selfCheckAsync(),
            object : NetCallBack<String>(dialog = dialog("自检中")) {
                override fun onSuccess(result: String) {
                    Toast.makeText(this@DeviceInfoActivity, "自检成功", Toast.LENGTH_SHORT).show()
                    // After the success toast, the list reloads with refresh=true, so its rows are
                    // replaced and not appended.
                    loadData(true)
                }

            }, getScope())
    }
}
