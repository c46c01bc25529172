/*
 * Shows the outcome of rescinding a delegation, with the house text taken from the "house" extra.
 * Its button opens MainActivity and finishes this screen.
 */
package com.ralsanex.app.main.activity.home

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView

import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.main.MainActivity

import org.jetbrains.anko.startActivity

class JcwtSuccessActivity : BaseActivity() {
    override fun getContentView(): Int? {
        return R.layout.activity_jcwt_success
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    /**
     * The value is read lazily from the launching intent. It is null if the activity was started
     * without the "house" extra.
     */
    private val house by lazy { intent.getStringExtra("house") }

    companion object {
        /**
         * Launching through this method ensures the "house" extra that initView displays is set.
         */
        fun start(context: Context, house:String) {
            val intent = Intent(context, JcwtSuccessActivity::class.java)
            intent.putExtra("house", house)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        setToolbar("解除结果", true)
        findViewById<TextView>(R.id.tv_house).text=house
        findViewById<Button>(R.id.tv_to_home).setOnClickListener {
            startActivity<MainActivity>()
            finish()
        }
    }
}
