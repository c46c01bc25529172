/*
 * Inflates R.layout.fragment_online_contract and, in initView, passes the layout's root view to
 * the base class's gone helper.
 */
package com.ralsanex.app.main.fragment

import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_online_contract.*

class OpenLockFragment: BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_online_contract
    }

    override fun initView() {
        gone(root)
    }
}
