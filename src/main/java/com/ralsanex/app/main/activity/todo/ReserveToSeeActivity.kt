package com.ralsanex.app.main.activity.todo

import android.content.Context
import android.content.Intent

import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_reserve_to_see.*

class ReserveToSeeActivity:BaseActivity(){
    companion object {
        fun start(context: Context, id: String){
            val intent = Intent(context,ReserveToSeeActivity::class.java)
            intent.putExtra("id",id)
            context.startActivity(intent)
        }
    }
    private val id by lazy { intent.getStringExtra("id") }
    override fun getContentView()= R.layout.activity_reserve_to_see

    override fun hasToolbar() = true

    override fun initView() {
        setToolbar("预约看房", true)
    }

    override fun setListener() {
        // Both buttons reuse the feedback screen, passing the button label as its type and the
        // appointment's id.
        tv_agree.setOnClickListener { LandlordFeedbackActivity.start(activity,"同意",id ?: "") }
        tv_refuse.setOnClickListener { LandlordFeedbackActivity.start(activity,"拒绝",id ?: "") }
    }
}
