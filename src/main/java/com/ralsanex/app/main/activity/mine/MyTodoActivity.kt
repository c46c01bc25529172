/*
 * Shows two pages of MyTodoFragment in a tabbed pager. Each page gets its tab title as its
 * fragment argument, so one fragment class serves both lists.
 */
package com.ralsanex.app.main.activity.mine

import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.base.CommonPagerAdapter
import com.ralsanex.app.main.fragment.mine.MyTodoFragment
import kotlinx.android.synthetic.main.activity_xtab.*

class MyTodoActivity : BaseActivity() {

    private val mAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }

    override fun getContentView() = R.layout.activity_xtab

    override fun hasToolbar() = true

    override fun initView() {
        setToolbar("我的待办", true)
        mViewPager.adapter = mAdapter
        mAdapter.addData(MyTodoFragment.getInstance("进行中"), "进行中")
        mAdapter.addData(MyTodoFragment.getInstance("已完成"), "已完成")
        // Adding and notifying come before setupWithViewPager, so the tab layout finds both pages
        // and titles when it links to the pager.
        mAdapter.notifyDataSetChanged()
        xTabLayout.setupWithViewPager(mViewPager)
    }
}
