package com.ralsanex.app.main.activity.home

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.main.MainActivity
import org.jetbrains.anko.startActivity

class SubmitResultsActivity : BaseActivity() {

    companion object {
        fun start(context: Context, title: String, desc: String) {
            val intent = Intent(context, SubmitResultsActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("desc", desc)
            context.startActivity(intent)
        }
    }

    private val titleText: String? by lazy {
        intent.getStringExtra("title")
    }

    private val desc: String? by lazy {
        intent.getStringExtra("desc")
    }


    override fun getContentView() = R.layout.activity_submit_results

    override fun hasToolbar() = true


    override fun initView() {
        setToolbar("提交结果",true)

        findViewById<TextView>(R.id.tv_title).apply {
            text = titleText
        }

        findViewById<TextView>(R.id.tv_desc).apply {
            text =desc
        }

        findViewById<Button>(R.id.tv_to_home).setOnClickListener {
            startActivity<MainActivity>()
        }


    }
}
