/*
 * Lets the user search for a tenant and hands the chosen one back to the caller. A search header
 * sits above the list, and each query sends the trimmed keyword with a page size of 20 and the
 * current page. The list starts empty, and only an explicit search or a load-more makes a request.
 * Tapping a row puts that customer into the result intent under "customer" with RESULT_OK and
 * closes the screen.
 */
package com.ralsanex.app.main.activity.report

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.ReportApi
import com.ralsanex.app.bean.CustomerListBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.widget.ViewStatusManager
import com.ralsanex.app.divider
import com.ralsanex.app.main.adapter.RenterListAdapter
import com.ralsanex.app.widget.XEditText

/**
 *  选择租客信息
 */
class RenterListActivity : BaseListActivity() {
    override var openEmpty: Boolean = false
    /**
     * The last non-empty trimmed search term; every page request reuses it, so load-more continues
     * the same search.
     */
    private var key: String = ""
    private val adapter = RenterListAdapter()
    override fun getAdapter() = adapter
    /**
     * Built lazily and added to llContain in initViewAfterView; the search button, input and tip
     * text are all looked up inside it.
     */
    private val headView: View by lazy { View.inflate(activity, R.layout.head_search, null) }
    override fun layoutManager(): LinearLayoutManager = LinearLayoutManager(activity)

    override fun hasToolbar(): Boolean = true

    override fun initViewAfterView() {
        super.initViewAfterView()
        setToolbar("租客信息", true)
        recyclerView.divider(activity, 1f)
        llContain.addView(headView)
    }

    override fun setListener() {
        headView.findViewById<TextView>(R.id.tv_search).setOnClickListener {
            val etSearch = headView.findViewById<XEditText>(R.id.etSearch)
            key = "${etSearch.text}".trim()
            // A blank or whitespace-only entry only shows a toast and keeps the current list and
            // key.
            if(TextUtils.isEmpty(key)){
                Toast.makeText(this, "请输入搜索关键词", Toast.LENGTH_SHORT).show()
            }else{
                // Resetting to page 1 makes onSuccess clear the old results before adding the new
                // ones.
                currentPage = 1
                getData(true)
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent()
            // The position indexes adapter.data directly, so the caller receives the exact record
            // shown in the tapped row.
            intent.putExtra("customer",adapter.data[position])
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    /**
     * A first load or refresh makes no request, so the list stays empty until a search is run; a
     * load-more asks for the search's next page.
     */
    override fun loadData(refresh: Boolean) {
        viewStatusManager.status = ViewStatusManager.ViewStatus.success
        if (!refresh) getData(true)
    }

    private fun getData(isLoadMore: Boolean){
        launchNet(this,
            RetrofitClient.getInstance().create(ReportApi::class.java).customerAsync(
                mapOf("param" to key,
                    "limit" to "20",
                    "page" to currentPage)),object :NetCallBack<CustomerListBean>(){
                override fun onSuccess(result: CustomerListBean) {
                    // Only the first page replaces the list; later pages are appended below the
                    // existing rows.
                    if (currentPage == 1) {
                        adapter.setList(null)
                    }
                    if (result.records.isEmpty()) {
                        Toast.makeText(this@RenterListActivity, "暂无信息", Toast.LENGTH_SHORT).show()
                    }
                    adapter.addData(result.records)
                    viewStatusManager.status = ViewStatusManager.ViewStatus.success
                    // The tip in the header is shown only when the list is still empty after the
                    // response.
                    if (adapter.data.size > 0) {
                        gone(headView.findViewById<TextView>(R.id.tv_tips))
                    } else {
                        visible(headView.findViewById<TextView>(R.id.tv_tips))
                    }
                    // With current 3 and pages 3 loading stops with false; with current 1 and
                    // pages 3 it passes true, so more pages can load.
                    if (result.current >= result.pages) {
                        loadFinished(false)
                    } else {
                        loadFinished(true)
                    }

                }

            },scope)
    }

}
