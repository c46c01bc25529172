/*
 * Shows contract pages in a ViewPager that is paired with a tab layout. The "type" extra picks the
 * mode: 0 adds one OnlineContractFragment for the given id, and any other value only sets the
 * title. The tab layout is bound to the pager and then hidden. Activity results are passed on to
 * the attached fragments.
 */
package com.ralsanex.app.main.activity.home

import android.content.Context
import android.content.Intent
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.base.CommonPagerAdapter
import com.ralsanex.app.main.fragment.OnlineContractFragment
import kotlinx.android.synthetic.main.activity_xtab.*

class ContractManageActivity : BaseActivity() {
    override fun getContentView(): Int? {
        return R.layout.activity_xtab
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    // A missing "id" extra becomes an empty string, so getInstance never receives null.
    private val id by lazy { intent.getStringExtra("id")?:""}
    // An absent "type" defaults to 0, which is the online contract mode.
    private val type by lazy { intent.getIntExtra("type",0)}
    private val mAdapter by lazy { CommonPagerAdapter(supportFragmentManager) }

    override fun initView() {
        mViewPager.adapter = mAdapter
        // Only type 0 adds a page to the adapter.
        if (type == 0){
            setToolbar("在线合同",true)
            mAdapter.addData(OnlineContractFragment.getInstance(id),"在线合同")
        }else {
            setToolbar("离线合同",true)
        }
        mAdapter.notifyDataSetChanged()
        xTabLayout.setupWithViewPager(mViewPager)
        // The tab strip is bound first and then hidden, so it is not shown at all.
        gone(xTabLayout)
    }

    companion object {
        /**
         * Both extras are read lazily by the started activity, as "type" and "id".
         */
        fun start(context: Context, type: Int ,id: String) {
            context.startActivity(Intent(context, ContractManageActivity::class.java).putExtra("type", type).putExtra("id", id))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every attached fragment receives the result, so a fragment that started a request
        // through this activity gets its answer here.
        if (!supportFragmentManager.fragments.isNullOrEmpty()){
            supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
        }
    }
}
