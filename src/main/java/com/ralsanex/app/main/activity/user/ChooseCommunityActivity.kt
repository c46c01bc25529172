/*
 * Lets the user pick a street or a community from a list loaded over the network, then hands the
 * chosen name and code back to the calling activity as its result. The "type" extra sets the mode:
 * 0 loads streets for an area code, and any other value loads communities for a street code. The
 * same value decides which fields are shown, searched and returned. Searching filters the rows the
 * adapter already holds, and an empty query reloads the full list from the server.
 */
package com.ralsanex.app.main.activity.user

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.CommonApi
import com.ralsanex.app.bean.CommunityBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.adapter.ChooseCommunityAdapter
import kotlinx.android.synthetic.main.activity_choose_community.*

class ChooseCommunityActivity : BaseActivity() {
    companion object {
        /**
         * The caller must read the "name" and "code" extras in onActivityResult for this
         * request_code; "code" is the area code when type is 0, otherwise the street code.
         */
        fun start(context: Activity, type: Int, code: String, request_code: Int) {
            val intent = Intent(context, ChooseCommunityActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("code", code)
            context.startActivityForResult(intent, request_code)
        }
    }

    private val api by lazy { RetrofitClient.getInstance().create(CommonApi::class.java) }
    private val type by lazy { intent.getIntExtra("type", 0) }
    private val code by lazy { intent.getStringExtra("code") }
    private val adapter by lazy { ChooseCommunityAdapter() }

    override fun getContentView(): Int? = R.layout.activity_choose_community
    override fun hasToolbar(): Boolean = true

    override fun initView() {
        if (type == 0) {
            setToolbar("选择街道", true)
        } else {
            setToolbar("选择社区", true)
        }

        // The adapter gets the same mode, so the rows it shows match the fields that clicks return
        // and search matches.
        adapter.type = type

        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        mRecyclerView.adapter = adapter
    }

    override fun setListener() {
        tv_search.setOnClickListener {
            // An empty query reloads from the server instead of filtering, which restores rows
            // removed by earlier searches.
            if (TextUtils.isEmpty(etSearch.text.toString())) {
                initData()
            } else {
                search(etSearch.text.toString())
            }
        }

        // Both modes return under the same "name" and "code" keys, so the caller only needs to
        // know which type it requested.
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent()
            if (type == 0) {
                intent.putExtra("name", adapter.data[position].streetName)
                intent.putExtra("code", adapter.data[position].streetCode)
            } else {
                intent.putExtra("name", adapter.data[position].community)
                intent.putExtra("code", adapter.data[position].code)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun initData() {
        if (type == 0) {
            getStreet()
        } else {
            getCommunity()
        }
    }

    // The area code passed to start goes out as the "areaCode" parameter.
    private fun getStreet() {
        val params = mapOf("areaCode" to code)
        launchNet(api.getStreetAsync(params), object : NetCallBack<List<CommunityBean>>() {
            override fun onSuccess(result: List<CommunityBean>) {
                setData(result)
            }
        }, scope)
    }

    // For communities, the incoming code is sent as the "street" parameter.
    private fun getCommunity() {
        val params = mapOf("street" to code)
        launchNet(api.getCommunityAsync(params), object : NetCallBack<List<CommunityBean>>() {
            override fun onSuccess(result: List<CommunityBean>) {
                setData(result)
            }
        }, scope)
    }

    private fun setData(result: List<CommunityBean>) {
        // An empty result only shows the tip and leaves any rows already in the adapter.
        if (result.isNotEmpty()) {
            tv_tips.gone()
            // Clearing before adding replaces the old rows instead of appending to them.
            adapter.setList(null)
            adapter.addData(result)
        } else {
            tv_tips.visible()
        }
    }

    // Matching is a case-sensitive substring test on the current rows; for example, "Park" keeps
    // "North Park" but not "north park".
    private fun search(key: String) {
        val list = arrayListOf<CommunityBean>()
        adapter.data.forEach {
            val name = if (type == 0) it.streetName else it.community
            if (name.contains(key)) {
                list.add(it)
            }
        }

        // The unmatched rows are dropped from the adapter, so the next search narrows this result
        // further.
        adapter.setList(null)
        adapter.addData(list)
    }
}
