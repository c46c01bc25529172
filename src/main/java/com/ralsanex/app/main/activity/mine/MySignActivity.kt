/*
 * Shows two pages of MySignFragment in a tabbed pager. Each page is built from the same string
 * that titles its tab, so the fragment receives its own tab name as the argument.
 */
package com.ralsanex.app.main.activity.mine

import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.base.CommonPagerAdapter
import com.ralsanex.app.main.fragment.mine.MySignFragment
import kotlinx.android.synthetic.main.activity_xtab.*

class MySignActivity : BaseActivity() {

    private val mAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }

    override fun getContentView() = R.layout.activity_xtab

    override fun hasToolbar() = true

    override fun initView() {
        setToolbar("我的签约", true)
        mViewPager.adapter = mAdapter
        mAdapter.addData(MySignFragment.getInstance("进行中"), "进行中")
        mAdapter.addData(MySignFragment.getInstance("历史签约"), "历史签约")
        // The tab layout is linked only after both pages are added and the adapter is notified, so
        // it can take both titles from the filled adapter.
        mAdapter.notifyDataSetChanged()
        xTabLayout.setupWithViewPager(mViewPager)
    }
}
