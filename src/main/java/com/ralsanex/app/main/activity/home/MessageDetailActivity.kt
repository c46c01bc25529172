/*
 * Displays a message's title, content and receive time; start packs the record into the intent
 * under "data", and initView reads it back through the lazy property.
 */
package com.ralsanex.app.main.activity.home

import android.content.Context
import android.content.Intent
import android.widget.TextView

import com.ralsanex.app.R
import com.ralsanex.app.bean.MessageBean
import com.ralsanex.app.core.base.BaseActivity

class MessageDetailActivity : BaseActivity() {
    companion object Navigator {
        fun start(context: Context, data: MessageBean.Record) {
            context.startActivity(Intent(context, MessageDetailActivity::class.java).apply {
                this.putExtra("data", data)
            })
        }
    }

    /**
     * The cast throws if the activity is launched without a "data" extra of this type, so open it
     * through start.
     */
    private val data: MessageBean.Record by lazy { intent.getSerializableExtra("data") as MessageBean.Record }
    override fun hasToolbar(): Boolean = true
    override fun getContentView(): Int? = R.layout.activity_meassage_detail

    override fun initView() {
        setToolbar("消息详情", true)
        findViewById<TextView>(R.id.tv_title).text = data.title
        findViewById<TextView>(R.id.tv_desc).text = data.content
        findViewById<TextView>(R.id.tv_time).text = data.receiveTime
    }
}
