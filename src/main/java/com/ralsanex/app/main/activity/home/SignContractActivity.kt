package com.ralsanex.app.main.activity.home

import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.main.fragment.OnlineContractFragment

/**
 * 签订合同
 */
class SignContractActivity : BaseActivity() {

    override fun getContentView() = R.layout.activity_sign_contract


    override fun hasToolbar() = true

    override fun initView() {
        setToolbar("签订合同", true)

        supportFragmentManager.beginTransaction().apply {
            replace(R.id.ll_fragment, OnlineContractFragment())
            commit()
        }
    }
}
