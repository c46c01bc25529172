/*
 * Shows one house's temporary-access entries in a pull-to-refresh list, with a button that opens
 * AddPasswordActivity for that house. The HouseBean arrives as a serializable extra written by
 * start and is read lazily on first use. It supplies the toolbar title, the house id for requests
 * and the rent status that controls the button. initData fetches the whole list through launchNet,
 * and every pull-to-refresh calls it again.
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.bean.PermissionBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.widget.ViewStatusManager
import com.ralsanex.app.main.adapter.TempPasswordAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_temp_password.*

class TempPasswordActivity : BaseActivity(),OnRefreshListener {

    private val mAdapter = TempPasswordAdapter()
    // Lazy, so the intent is read only once the activity exists; a missing extra or one of another
    // type makes the cast throw on first access.
    private val data: HouseBean by lazy {
        intent.getSerializableExtra("data") as HouseBean
    }

    override fun getContentView(): Int? {
        return R.layout.activity_temp_password
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar(data.houseName, true)

        mSmartRefreshLayout.setOnRefreshListener(this)
        // Load-more is turned off because the request has no paging and the full list comes back
        // in one response.
        mSmartRefreshLayout.setEnableLoadMore(false)

        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.addItemDecoration(GridSpacingItemDecoration(
            1,
            16,
            true
        ))
        mRecyclerView.adapter = mAdapter
        // The loading state stays until a response reaches onSuccess, which is the only place that
        // switches it to success.
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)

        bt_add.setOnClickListener {
            AddPasswordActivity.start(activity, data.houseId)
        }

        // 房东：仅 rentStatus 为 2、3、4 时显示添加按钮
        if(AppConfig.USER_TYPE== AppConfig.FANGDONG){
            val rentStatus = data.rentStatus

             // The button is hidden first and shown again only for rent status 2, 3 or 4, so any
             // other status keeps it hidden for this user type; for other user types its layout
             // visibility is left as is.
             gone(bt_add)
             if(rentStatus==2||rentStatus==3||rentStatus==4){
                 visible(bt_add)
             }
        }
    }

    override fun initData() {
        launchNet(RetrofitClient.getInstance().create(HouseApi::class.java).tempAccessListAsync(mapOf("houseId" to data.houseId ,"type" to 3)),object : NetCallBack<List<PermissionBean>>(){
            override fun onSuccess(result: List<PermissionBean>) {
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                mSmartRefreshLayout.finishRefresh()
                // Clearing the list before adding makes each refresh replace the rows instead of
                // appending duplicates.
                mAdapter.setList(null)
                mAdapter.addData(result)
            }
        },getScope())
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A pull re-runs the same full request; finishRefresh in onSuccess then stops the refresh
        // indicator.
        initData()
    }

    companion object {
        fun start(context: Context,data: HouseBean) {
            val intent = Intent(context, TempPasswordActivity::class.java)
            intent.putExtra("data",data)
            context.startActivity(intent)
        }
    }
}
