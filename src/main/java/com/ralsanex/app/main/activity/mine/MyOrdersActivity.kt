/*
 * Hosts the orders screen as two swipeable tabs, each a MyOrdersFragment created with its tab
 * label, which is also used as the tab title.
 */
package com.ralsanex.app.main.activity.mine

import androidx.viewpager.widget.ViewPager

import com.androidkun.xtablayout.XTabLayout
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.base.CommonPagerAdapter
import com.ralsanex.app.main.fragment.mine.MyOrdersFragment

/**
 * 我的订单
 */
class MyOrdersActivity : BaseActivity() {
    override fun getContentView(): Int? = R.layout.activity_xtab

    override fun hasToolbar() = true

    override fun initView() {
        setToolbar("我的订单", true)
        val mViewPager = findViewById<ViewPager>(R.id.mViewPager)
        // The adapter is attached while still empty, so the notifyDataSetChanged call after adding
        // the pages is what makes the pager show them.
        mViewPager.adapter = mAdapter
        mAdapter.addData(MyOrdersFragment.getInstance("进行中"), "进行中")
        mAdapter.addData(MyOrdersFragment.getInstance("已完成"), "已完成")
        mAdapter.notifyDataSetChanged()
        findViewById<XTabLayout>(R.id.xTabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.mViewPager))
    }

    private val mAdapter: CommonPagerAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }
}
