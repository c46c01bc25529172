package com.ralsanex.app.main.activity.todo

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.Toast

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.TodoApi
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.activity.mine.MyTodoActivity
import com.ralsanex.app.widget.EditTextWithMaxNum


/**
 *   房东 拒绝意见输入是统一页面 显示的信息不一样
 *   auditWhitelist //房东审核白名单
 *   reviewBooking//审核代客预约
 *   refuseToSign//拒绝签约
 */
class LandlordFeedbackActivity : BaseActivity() {

    /**
     * Created once on first use and shared by all three requests.
     */
    private val api by lazy { RetrofitClient.getInstance().create(TodoApi::class.java) }

    /**
     * Sent as-is in each request map, so a launch without the extra sends a null id.
     */
    private val id by lazy {
        intent.getStringExtra("id")
    }
    /**
     *  //业务类型(签约申请、解约、白名单、预约看房、预定签约)
     */
    private val type by lazy {
        intent.getStringExtra("type")
    }

    override fun getContentView(): Int = R.layout.activity_landlord_feedback

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        AppConfig.USER_TYPE
        AppConfig.FANGDONG
        setToolbar("反馈信息", true)
        findViewById<EditTextWithMaxNum>(R.id.et_note).setTextHint("请输入信息")
        // The limit goes in as the string "200", not as a number.
        findViewById<EditTextWithMaxNum>(R.id.et_note).setMaxNum("200")
        findViewById<Button>(R.id.bt_commit).setOnClickListener {
            val note = findViewById<EditTextWithMaxNum>(R.id.et_note).text.toString()
            // Only a non-null result from access lets a request go out; the prompt it gets is the
            // message for a missing reason.
            if (note.access("请输入拒绝原因") != null) {
                if (type == "白名单") {//房东审核白名单
                    whitelistRefuse()
                } else if (type == "预约看房" || type == "预定签约") {//审核代客预约
                    reviewBooking()
                } else if (type == "签约申请" || type == "解约") {//拒绝签约
                    refuseToSign()
                }
            }
        }

    }

    /***
     *  签约申请和解约都是退回
     *  refuseToSign
     */
    private fun refuseToSign() {
        // The note is read again here when sending, so it is the field's text at that moment.
        val note = findViewById<EditTextWithMaxNum>(R.id.et_note).text.toString()
        // Both 签约申请 and 解约 send state 23.
        launchNet(
            api.refuseToSignAsync(
                mapOf(
                    "id" to id,
                    "state" to 23,
                    "note" to note
                )
            ),
            object : NetCallBack<String>(false, dialog("拒绝中")) {
                override fun onSuccess(result: String) {
                    ToastUtils.showShort("拒绝成功")
                    ActivityUtils.finishActivity(MyTodoActivity::class.java)
                    ActivityUtils.finishActivity(SigningActivity::class.java)
                    ActivityUtils.finishActivity(TerminationActivity::class.java)
                    finish()
                }

            }, scope)
    }

    /***
     *  reviewBooking
     */
    private fun reviewBooking() {
        val note = findViewById<EditTextWithMaxNum>(R.id.et_note).text.toString()
        // Both booking types send state 53; unlike refuseToSign, TerminationActivity is left open.
        launchNet(
            api.reviewBookingAsync(
                mapOf(
                    "id" to id,
                    "state" to 53,
                    "note" to note
                )
            ),
            object : NetCallBack<String>(false, dialog("拒绝中")) {
                override fun onSuccess(result: String) {
                    ToastUtils.showShort("拒绝成功")
                    ActivityUtils.finishActivity(SigningActivity::class.java)
                    ActivityUtils.finishActivity(MyTodoActivity::class.java)
                    finish()
                }

            },
            scope
        )
    }

    /***
     *  auditWhitelist
     */
    private fun whitelistRefuse() {
        val note = findViewById<EditTextWithMaxNum>(R.id.et_note).text.toString()
        // The whitelist call uses its own keys: the outcome goes under "result" with 3, and the
        // note goes under "dismissReason" rather than "note".
        launchNet(
            api.auditWhitelistAsync(
                mapOf(
                    "id" to id,
                    "result" to 3,
                    "dismissReason" to note
                )
            ),
            object : NetCallBack<String>(false, dialog("拒绝中")) {
                override fun onSuccess(result: String) {
                    Toast.makeText(this@LandlordFeedbackActivity, "拒绝成功", Toast.LENGTH_SHORT).show()
                    ActivityUtils.finishActivity(SigningActivity::class.java)
                    ActivityUtils.finishActivity(WhitelistDetailActivity::class.java)
                    finish()
                }

            },
            scope
        )
    }

    companion object {
        /**
         * Arguments come as type then id, the reverse of the order they are put into the intent;
         * swapping them at a call site would route on the id.
         */
        fun start(context: Context, type: String, id: String) {
            val intent = Intent(context, LandlordFeedbackActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
