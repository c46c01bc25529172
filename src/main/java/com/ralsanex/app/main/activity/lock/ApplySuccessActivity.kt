/*
 * Shows the outcome of a submitted appointment. The start helper puts the type and time strings
 * into the intent, and initView shows them, hiding the time row when the time is empty. The home
 * button opens MainActivity and closes this screen.
 */
package com.ralsanex.app.main.activity.lock

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.main.MainActivity

import kotlinx.android.synthetic.main.activity_apply_success.*

import org.jetbrains.anko.startActivity

class ApplySuccessActivity : BaseActivity() {
    override fun getContentView(): Int? = R.layout.activity_apply_success
    override fun hasToolbar(): Boolean = true
    private val type: String by lazy { intent.getStringExtra("type") }
    private val time: String by lazy { intent.getStringExtra("time") }
    override fun initView() {
        setToolbar("预约结果", true)
        tv_type.text = type
        // An empty time string hides the whole time row rather than showing a blank value.
        if (TextUtils.isEmpty(time)) {
            gone(ll_time)
        } else
            tv_time.text = time

        // finish() after the launch keeps this result screen out of the back stack.
        tv_to_home.setOnClickListener { startActivity<MainActivity>();finish() }

    }

    companion object {
        fun start(context: Context, type: String, time: String) {
            val intent = Intent(context, ApplySuccessActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("time", time)
            context.startActivity(intent)
        }
    }
}
