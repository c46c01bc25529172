/*
 * Hosts the viewing-appointment screen as two tabs, each a MySeeFragment created with the same
 * label it is titled with.
 */
package com.ralsanex.app.main.activity.mine

import androidx.viewpager.widget.ViewPager

import com.androidkun.xtablayout.XTabLayout
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.base.CommonPagerAdapter
import com.ralsanex.app.main.fragment.mine.MySeeFragment

/**
 * 我的约看
 */
class MySeeActivity : BaseActivity() {
    override fun getContentView(): Int? = R.layout.activity_xtab
    override fun hasToolbar() = true
    override fun initView() {
        setToolbar("我的约看", true)
        // The adapter is attached while still empty, so the notifyDataSetChanged call below is
        // needed once both pages have been added.
        findViewById<ViewPager>(R.id.mViewPager).adapter = mAdapter
        mAdapter.addData(MySeeFragment.getInstance("进行中"), "进行中")
        mAdapter.addData(MySeeFragment.getInstance("历史约看"), "历史约看")
        mAdapter.notifyDataSetChanged()
        findViewById<XTabLayout>(R.id.xTabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.mViewPager))
    }

    /**
     * Lazy, so it is built on first use with supportFragmentManager.
     */
    private val mAdapter: CommonPagerAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }
}
