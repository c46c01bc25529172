/*
 * Shows the outcome of a listing release under a toolbar; tapping tv_to_home opens MainActivity
 * and finishes this screen.
 */
package com.ralsanex.app.main.activity.house

import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.main.MainActivity
import kotlinx.android.synthetic.main.activity_release_success.*
import org.jetbrains.anko.startActivity

class ReleaseSuccessActivity : BaseActivity() {

    override fun getContentView(): Int? {
        return R.layout.activity_release_success
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("发布结果", true)

        tv_to_home.setOnClickListener { startActivity<MainActivity>();finish() }
    }

}
