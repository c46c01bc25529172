package com.ralsanex.app.main.activity.todo

import android.content.Context
import android.content.Intent

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.TodoApi
import com.ralsanex.app.bean.MatterBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.activity.mine.MyTodoActivity
import com.ralsanex.app.main.activity.report.RentInfoActivity
import kotlinx.android.synthetic.main.activity_signing.*

class SigningActivity:BaseActivity(){
    companion object {
        fun start(context: Context, type: String, data: MatterBean.Record){
            val intent = Intent(context,SigningActivity::class.java)
            intent.putExtra("data",data)
            intent.putExtra("type",type)
            context.startActivity(intent)
        }
    }

    // Must be launched through start; without this extra the non-null cast throws.
    private val data by lazy { intent.getSerializableExtra("data") as MatterBean.Record  }
    private val type by lazy { intent.getStringExtra("type")  }
    override fun getContentView()= R.layout.activity_signing

    override fun hasToolbar() = true

    override fun initView() {

        setToolbar(type, true)
        LogUtils.e(data.toString())

        // Already handled: show the resulting state on a disabled button
        if(data.state ==52||data.state ==22){
            tv_refuse.gone()
            tv_agree.isEnabled = false
            tv_agree.text = data.stateValue
            tv_agree.setBackgroundResource(R.drawable.corners_90_gray_blue)
        }else if(data.state ==53||data.state ==23){
            tv_agree.gone()
            tv_refuse.isEnabled = false
            tv_refuse.setBackgroundResource(R.drawable.shape_90_gray_blue)
            tv_refuse.setTextColor(ColorUtils.getColor(R.color.gray_blue))
            tv_refuse.text = data.stateValue
        }

    }

    override fun initData() {
        // These strings must match the type passed to start exactly. Any other type leaves the
        // layout's default titles.
        when {
            type == "签约申请" -> {
                tv_title_type.text = "签约信息"
            }
            type == "预定签约" -> {
                tv_title_type.text = "预约信息"
            }
            type == "预约看房" -> {
                tv_title2_type.text = "租客信息"
            }
        }

        // A null roomName gives a trailing space, e.g. "X", "Y", null -> "X·Y ".
        tv_house.text = String.format("%s·%s %s",data.houseAddress, data.houseName, data.roomName ?: "")
        tv_time.text = data.orderDate
        tv_owner_name.text = data.customerName
        tv_phone.text = data.customerPhone

        // A null or empty note hides the whole feedback section.
        if(data.note == null || data.note!!.isEmpty()){
            ll_feedback.gone()
        }else{
            ll_feedback.visible()
            tv_note.text = data.note?:"无"
        }

    }

    override fun setListener() {
        tv_agree.setOnClickListener { 
            // For this type, agreeing opens the rent info screen with dataId (or "") instead of
            // submitting a review.
            if(type == "签约申请"){
                RentInfoActivity.start(activity,data.dataId?:"")
            }else{
                agree()
            }
        }
        tv_refuse.setOnClickListener { LandlordFeedbackActivity.start(activity,type,data.id) }
    }

    private fun agree(){
        val map = mapOf("id" to data.id,
        "state" to 52,
           "note" to "")
        val api = RetrofitClient.instance.create(TodoApi::class.java)
        launchNet(this,api.reviewBookingAsync(map),
        object:NetCallBack<String>(dialog = dialog("加载中")){
            override fun onSuccess(result: String) {
                ToastUtils.showShort("操作成功")
                // Closes any open MyTodoActivity as well as this screen.
                ActivityUtils.finishActivity(MyTodoActivity::class.java)
                finish()
            }

        },scope)
    }
}
