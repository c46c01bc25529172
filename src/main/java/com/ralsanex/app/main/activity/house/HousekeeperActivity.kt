/*
 * Lists the managers of one house, fetched in one call to HouseApi.getHouseUserPhoneAsync with the
 * id that start put into the intent. The base list class drives loadData. Each success marks the
 * load done and replaces all rows in the adapter.
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.HouseKeeperBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.adapter.HousekeeperAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import org.jetbrains.anko.backgroundColor

class HousekeeperActivity : BaseListActivity() {

    companion object {

        /**
         * The "id" key here must match the lazy read of the id property.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, HousekeeperActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    /**
     * Load-more is left on, although loadData sends no page number. Each load fetches the same
     * full list, and the clear before adding keeps the rows from doubling.
     */
    override var openloadMore: Boolean = true

    private val id by lazy { intent.getStringExtra("id") }
    private val adapter = HousekeeperAdapter()
    override fun getAdapter() = adapter
    override fun layoutManager() = LinearLayoutManager(getActivity())
    override fun hasToolbar() = true

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar("我的管家", true)
        // The background colour is set on viewStatusManager rather than on recyclerView.
        viewStatusManager.backgroundColor = ColorUtils.string2Int("#F4F7F9")
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, 12, true))
    }

    override fun loadData(refresh: Boolean) {
        // The refresh flag and currentPage are not used. Every call requests the whole list for
        // this id.
        launchNet(RetrofitClient.getInstance().create(HouseApi::class.java).getHouseUserPhoneAsync(id),
            object : NetCallBack<List<HouseKeeperBean>>() {
                override fun onSuccess(result: List<HouseKeeperBean>) {
                    // The list is cleared before adding, so repeated loads replace the rows
                    // instead of duplicating them.
                    loadSuccess()
                    adapter.setList(null)
                    adapter.addData(result)
                }
            }, scope)
    }
}
