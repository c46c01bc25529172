/*
 * Hosts two tabbed MeasureFragment pages for one house and matter, both built from the ids in the
 * intent. The first page is created with mode 1 and the second with mode 0. The screen closes at
 * once when no house id was passed.
 */
package com.ralsanex.app.main.activity.lock

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.base.CommonPagerAdapter
import com.ralsanex.app.main.fragment.MeasureFragment

import kotlinx.android.synthetic.main.activity_xtab.*

class MeasureActivity : BaseActivity() {
    override fun getContentView(): Int? = R.layout.activity_xtab
    override fun hasToolbar(): Boolean = true
    private val house_id by lazy { intent.getStringExtra("house_id") }
    private val matter_id by lazy { intent.getStringExtra("matter_id") }

    override fun initView() {
        setToolbar("测量", true)
        // Returning here means no fragments or tabs are built for an empty house id.
        if (TextUtils.isEmpty(house_id)) {
            finish()
            return
        }


        // The adapter is attached before pages are added, so notifyDataSetChanged is what makes
        // the pager show them.
        mViewPager.adapter = mAdapter
        mAdapter.addData(MeasureFragment.getInstance(1, house_id, matter_id), "预约测量")
                .addData(MeasureFragment.getInstance(0, house_id, matter_id), "自主测量")
                .notifyDataSetChanged()
        // Linking the tabs after the pages are added lets each tab take the title supplied with
        // its fragment.
        xTabLayout.setupWithViewPager(mViewPager)


    }

    private val mAdapter:CommonPagerAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }


    companion object {
        fun start(context: Context, house_id: String, matter_id: String) {
            val intent = Intent(context, MeasureActivity::class.java)
            intent.putExtra("house_id", house_id)
            intent.putExtra("matter_id", matter_id)
            context.startActivity(intent)
        }
    }

}
