/*
 * Pages through the whitelist of one house and room, 20 records per request, on top of
 * BaseListActivity. The base class supplies the refresh view, the recycler view, currentPage and
 * loadFinished. It calls loadData with refresh true to reload or false to fetch the next page. A
 * reload empties the adapter before appending, while a next-page load only appends. start writes
 * the house and room ids as intent extras, and they are read lazily.
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.WhiteListBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.adapter.WhitelistAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration

//白名单列表
class WhitelistActivity : BaseListActivity() {

    /**
     * getStringExtra returns null when the extra is absent, and that value goes into the request
     * map unchanged.
     */
    private val houseId by lazy {
        intent.getStringExtra("houseId")
    }

    private val roomId by lazy {
        intent.getStringExtra("roomId")
    }

    private val adapter = WhitelistAdapter()

    override fun getAdapter(): WhitelistAdapter {
         return  adapter
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar("\u767d\u540d\u5355\u5217\u8868", true)
        // The list and its refresh container get the same colour, so the area around the spaced
        // items looks uniform.
        recyclerView.setBackgroundColor(ColorUtils.getColor(R.color.line_color))
        smartRefreshView.setBackgroundColor(ColorUtils.getColor(R.color.line_color))
        recyclerView.addItemDecoration(
                GridSpacingItemDecoration(
                        1,
                        12,
                        true
                )
        )
    }
    override fun loadData(refresh: Boolean) {
        // currentPage is kept by the base class; limit is sent as the string "20", while page is
        // sent as currentPage.
        launchNet(RetrofitClient.getInstance().create(HouseApi::class.java).applicationWhitelistPageAsync(mapOf("houseId" to houseId,"limit" to "20","roomId" to roomId,"page" to currentPage)),
                object : NetCallBack<WhiteListBean>() {
                    override fun onSuccess(result: WhiteListBean) {
                        if (refresh) {
                            getAdapter().setList(null)
                        }
                        getAdapter().addData(result.records)
                        //是否有下一页
                        val isNext = !(result.current >= result.pages)
                        loadFinished(isNext)
                    }
                }, getScope())
    }

    companion object {
        fun start(context: Context, houseId: String, roomId: String) {
            val intent = Intent(context, WhitelistActivity::class.java)
            intent.putExtra("houseId", houseId)
            intent.putExtra("roomId", roomId)
            context.startActivity(intent)
        }
    }
}
