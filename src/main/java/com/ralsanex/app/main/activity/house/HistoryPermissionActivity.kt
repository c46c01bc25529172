/*
 * Shows a paged list of one house's access records, fetched with
 * HouseApi.tempAccessRecordPageAsync. start packs the house name and id into the intent, and lazy
 * properties read them back when the toolbar is set and each page is requested. loadData sends the
 * base class's currentPage and fills the adapter. It then tells loadFinished whether more pages
 * remain.
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.PermissionListBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.adapter.PermissionAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import org.jetbrains.anko.backgroundColor

class HistoryPermissionActivity : BaseListActivity() {

    companion object {

        /**
         * The extra keys "houseName" and "id" must match the keys read by the lazy properties
         * below.
         */
        fun start(context: Context, houseName: String, id: String) {
            val intent = Intent(context, HistoryPermissionActivity::class.java)
            intent.putExtra("houseName", houseName)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    /**
     * These are lazy so the intent is read only on first use. If the extra is absent, the value is
     * null and goes into the request map as is.
     */
    private val id by lazy { intent.getStringExtra("id") }
    private val houseName by lazy { intent.getStringExtra("houseName") }
    private val adapter = PermissionAdapter()
    override fun getAdapter() = adapter
    override fun layoutManager() = LinearLayoutManager(getActivity())
    override fun hasToolbar() = true

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar(houseName, true)
        recyclerView.backgroundColor = ColorUtils.string2Int("#F4F7F9")
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, 16, true))
    }

    override fun loadData(refresh: Boolean) {
        // The fixed type value 2 is sent on every page, and the limit is sent as the string "20".
        val param = mapOf("houseId" to id, "type" to 2, "page" to currentPage, "limit" to "20")
        launchNet(RetrofitClient.getInstance().create(HouseApi::class.java).tempAccessRecordPageAsync(param),
            object : NetCallBack<PermissionListBean>() {
                override fun onSuccess(result: PermissionListBean) {
                    if (refresh) {
                        // The list is cleared only on refresh, so later pages append to the rows
                        // already shown.
                        adapter.setList(null)
                    }
                    adapter.addData(result.records)
                    // Example: current 3 of 3 pages gives loadFinished(false), which ends paging.
                    // Current 1 of 3 gives true.
                    if(result.current >= result.pages){
                        loadFinished(false)
                    }else{
                        loadFinished(true)
                    }
                }
            }, scope)
    }
}
