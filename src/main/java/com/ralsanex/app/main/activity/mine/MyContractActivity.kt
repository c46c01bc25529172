/*
 * Shows the user's contracts as a paged, searchable list and opens a preview of a contract when it
 * is tapped. The header's search action stores the trimmed text in key and reloads from page one.
 * loadData asks for one page of 20 filtered by key, then replaces or appends the adapter data and
 * reports whether more pages remain. A tap fetches that item's preview and shows either a PDF
 * viewer or large images, depending on the returned file type.
 */
package com.ralsanex.app.main.activity.mine

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ColorUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.MineApi
import com.ralsanex.app.bean.HouseContractBean
import com.ralsanex.app.bean.MyContractBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.activity.house.PDFViewActivity
import com.ralsanex.app.main.adapter.MyContractAdapter
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import kotlinx.android.synthetic.main.head_search_back.view.*

/**
 * 我的合同
 */
class MyContractActivity : BaseListActivity() {

    // Search text sent as the firstParty filter on every page request, including load-more pages,
    // until the next search replaces it.
    private var key = ""
    private val adapter = MyContractAdapter()
    override fun getAdapter() = adapter
    override fun layoutManager(): LinearLayoutManager = LinearLayoutManager(activity)
    override fun initViewAfterView() {
        super.initViewAfterView()
        StatusBarUtil.setPaddingSmart(activity, headView);
        viewStatusManager.setBackgroundColor(ColorUtils.getColor(R.color.line_color))
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, 12, true))

        // This first read of headView triggers its lazy inflation, so the header exists before the
        // listeners below are attached to it.
        llContain.addView(headView);
        headView.left_image.setOnClickListener(View.OnClickListener { finish() })
        headView.etSearch.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                key = headView.etSearch.text.toString().trim()
                // A new search must refresh from the first page so results from the old filter are
                // dropped.
                currentPage = 1
                loadData(true)
                return@OnEditorActionListener true
            }
            // Other editor actions return false, so they are left unconsumed for default handling.
            false
        })
        adapter.setOnItemClickListener { baseAdapter, view, position ->
            getContract(adapter.data[position].id)
        }
    }

    override fun loadData(refresh: Boolean) {
        launchNet(this, RetrofitClient.getInstance().create(MineApi::class.java).contractPageAsync(mapOf("page" to currentPage, "limit" to "20", "firstParty" to key)),
                object : com.ralsanex.app.NetCallBack<MyContractBean>() {
                    override fun onSuccess(result: MyContractBean) {
                        // On refresh the old items are cleared first, so the new page replaces the
                        // list; otherwise the page is appended for load-more.
                        if (refresh) adapter.setList(null)
                        adapter.addData(result.records)
                        // With current 2 of 3 pages, more can load; with current 3 of 3, or when
                        // pages is 0, loading stops.
                        if (result.current >= result.pages) {
                            loadFinished(false) //没有更多数据了
                        } else {
                            loadFinished(true) //可以继续加载
                        }
                    }
                })
    }

    private val headView: View by lazy { View.inflate(activity, R.layout.head_search_back, null) }

    private fun getContract(id: String) {
        launchNet(this, RetrofitClient.getInstance().create(MineApi::class.java).previewFileAsync(id),
        object : NetCallBack<HouseContractBean>(dialog = dialog("获取中")) {
            override fun onSuccess(result: HouseContractBean) {
                // Type 1 opens the PDF viewer, titled with the id; any other type is read as
                // comma-separated image URLs, so "a.jpg,b.jpg" gives two images and a URL without
                // commas gives one.
                if (result.fileType == 1) {
                    PDFViewActivity.start(activity, result.url, "$id-在线合同")
                } else {
                    val imgUrls = result.url.split(",")
                    CommonUtils.showBigImage(activity, imgUrls.toMutableList())
                }
            }
        }, scope)
    }
}
