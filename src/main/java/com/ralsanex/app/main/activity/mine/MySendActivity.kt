/*
 * Hosts the user's published listings as two MyReleaseFragment tabs and turns the toolbar's
 * right-hand text into a button that starts the listing flow at ReleaseHouseStep1Activity. The
 * button is styled in initView before the pager is filled, and its click listener is set last.
 */
package com.ralsanex.app.main.activity.mine

import android.graphics.Color

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.androidkun.xtablayout.XTabLayout
import com.blankj.utilcode.util.ConvertUtils
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.base.CommonPagerAdapter
import com.ralsanex.app.main.activity.house.ReleaseHouseStep1Activity
import com.ralsanex.app.main.fragment.mine.MyReleaseFragment

/**
 * 我的发布
 */
class MySendActivity : BaseActivity() {
    override fun getContentView(): Int? = R.layout.activity_xtab
    override fun hasToolbar() = true
    override fun initView() {
        setToolbar("我的发布", true)
        toolbarRightTv.apply {
            text = "发布房源"
            background = ContextCompat.getDrawable(
                    this@MySendActivity,
                    R.drawable.corners_90_main
            )

            setTextColor(Color.WHITE)
            // Padding is given in dp and converted to pixels, 13 dp left and right and 5 dp top
            // and bottom, so it scales with screen density.
            ConvertUtils.dp2px(13f).let { horizontal ->
                ConvertUtils.dp2px(5f).let { vertical ->
                    setPadding(
                            horizontal,
                            vertical,
                            horizontal,
                            vertical
                    )
                }
            }

        }
        // Pages are added to an adapter that is already attached, so notifyDataSetChanged must
        // follow before the tab strip is bound.
        findViewById<ViewPager>(R.id.mViewPager).adapter = mAdapter
        mAdapter.addData(MyReleaseFragment.getInstance("发布中"), "发布中")
        mAdapter.addData(MyReleaseFragment.getInstance("历史发布"), "历史发布")
        mAdapter.notifyDataSetChanged()
        findViewById<XTabLayout>(R.id.xTabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.mViewPager))

        toolbarRightTv.setOnClickListener { ReleaseHouseStep1Activity.start(activity) }
    }

    private val mAdapter: CommonPagerAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }
}
