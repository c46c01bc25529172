/*
 * Shows the temporary access permissions of one house, passed in as a serialized HouseBean through
 * start(). initView sets up the toolbar, the pull-to-refresh layout and a list with a right-side
 * swipe delete item. The list is fetched again each time the screen resumes and on every
 * pull-to-refresh, and each fetch replaces the adapter's rows. A swipe delete sends the row's id
 * to the server and, on success, removes that row locally.
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.ContextCompat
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
import com.ralsanex.app.main.adapter.PermissionAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import kotlinx.android.synthetic.main.activity_permission.*

class PermissionActivity : BaseActivity(), OnRefreshListener {
    override fun getContentView() = R.layout.activity_permission
    override fun hasToolbar() = true

    companion object {
        /**
         * HouseBean must be Serializable, because data reads it back with getSerializableExtra
         * under the same "data" key.
         */
        fun start(context: Context, data: HouseBean) {
            val intent = Intent(context, PermissionActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }

    private val api by lazy { RetrofitClient.instance.create(HouseApi::class.java) }
    // The cast runs on first access and throws if the activity was started without this extra, so
    // start() is the expected entry point.
    private val data by lazy { intent.getSerializableExtra("data") as HouseBean }
    private val mSwipeMenuCreator by lazy {
        SwipeMenuCreator { _, rightMenu, _ ->
            val deleteItem = SwipeMenuItem(getActivity())
            deleteItem.setImage(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_swipe_delete))
            deleteItem.width = 200
            rightMenu.addMenuItem(deleteItem) // 添加菜单到右侧。
        }
    }
    val mAdapter = PermissionAdapter()

    override fun initView() {
        setToolbar(data.houseName, true)
        getToolbarRightTv().apply {
            text = "已过期"
            setOnClickListener {
                // The toolbar's right text opens the history screen for the same house name and
                // id.
                HistoryPermissionActivity.start(getActivity(), data.houseName, data.houseId)
            }
        }

        mSmartRefreshLayout.setOnRefreshListener(this)
        mSmartRefreshLayout.setEnableLoadMore(false)

        mRecyclerView.run {
            layoutManager = LinearLayoutManager(getActivity())
            addItemDecoration(GridSpacingItemDecoration(1, 16, true))
            setSwipeMenuCreator(mSwipeMenuCreator)
            // The id is read from the adapter at click time, so the request targets the row that
            // was swiped.
            setOnItemMenuClickListener { menuBridge, adapterPosition ->
                menuBridge.closeMenu()
                delete(adapterPosition, mAdapter.data[adapterPosition].id)
            }
            adapter = mAdapter
        }

        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)

        // For other user types the add button and swipe menu keep their layout and library
        // defaults. For FANGDONG both are turned off first and turned back on only when rentStatus
        // is 2, 3 or 4.
        if (AppConfig.USER_TYPE == AppConfig.FANGDONG) {
            val status = data.rentStatus
            bt_add.gone()
            mRecyclerView.setSwipeItemMenuEnabled(false)
            when (status) {
                2, 3, 4 -> {
                    bt_add.visible()
                    mRecyclerView.setSwipeItemMenuEnabled(true)
                }
            }
        }
    }

    override fun setListener() {
        bt_add.setOnClickListener {
            AddPermissionActivity.start(getActivity(), data.houseId)
        }
    }

    // Loading here instead of once in initView also refreshes the list on return from
    // AddPermissionActivity.
    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun loadData() {
        val params = mapOf<String, Any>(Pair("houseId", data.houseId), Pair("type", 2))
        val call = api.tempAccessListAsync(params)
        launchNet(call, object : NetCallBack<List<PermissionBean>>() {
            override fun onSuccess(result: List<PermissionBean>) {
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                mSmartRefreshLayout.finishRefresh()
                // Clearing before addData makes each load replace the rows instead of appending.
                // An empty result leaves an empty list.
                mAdapter.setList(null)
                mAdapter.addData(result)
            }
        }, scope)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        mSmartRefreshLayout.resetNoMoreData()
        loadData()
    }

    private fun delete(position: Int, id: String) {
        // The current USER_TYPE is sent as the type. On success only the local row at position is
        // removed, and the list is not reloaded.
        val params = mapOf<String, Any>(Pair("id", id), Pair("type", AppConfig.USER_TYPE))
        launchNet(api.deleteAccessAsync(params), object : NetCallBack<String>(false, dialog("删除中")) {
            override fun onSuccess(result: String) {
                Toast.makeText(this@PermissionActivity, "删除成功", Toast.LENGTH_SHORT).show()
                mAdapter.removeAt(position)
            }
        }, scope)
    }

}
