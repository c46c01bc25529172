/*
 * First step of changing the phone number. It shows the current number from AppConfig.PHONE, sends
 * a verification code to that number and checks the entered code with the server. Only after the
 * check succeeds does it open ChangePhone2Activity. That screen finishes this one by class once
 * the new number is saved, so this activity stays on the stack until then.
 */
package com.ralsanex.app.main.activity.user

import android.widget.Toast
import com.blankj.utilcode.util.ToastUtils
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.UserApi
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.utils.CommonUtils
import kotlinx.android.synthetic.main.activity_change_phone.*
import org.jetbrains.anko.startActivity

class ChangePhone1Activity : BaseActivity() {
    /**
     * Created on first use and shared by the send and verify requests.
     */
    private val api by lazy { RetrofitClient.getInstance().create(UserApi::class.java) }

    override fun getContentView(): Int? = R.layout.activity_change_phone

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("更换手机号", true)
        tv_phone.text = AppConfig.PHONE
    }

    override fun setListener() {
        tvGetCode.setOnClickListener { getPhoneCode() }
        tv_next.setOnClickListener { verificationMessage() }
    }

    private fun verificationMessage() {
        // access receives the prompt text, and the request runs only when access returns non-null.
        etCode.text.toString().access("请输入验证码")?.let {
            launchNet(api.verificationMessageAsync(mapOf(
                    "phone" to tv_phone.text.toString(),
                    "code" to etCode.text.toString())), object : NetCallBack<String>(dialog = dialog("验证中")) {
                override fun onSuccess(result: String) {
                    Toast.makeText(this@ChangePhone1Activity, "验证成功", Toast.LENGTH_SHORT).show()
                    startActivity<ChangePhone2Activity>()
                }
            })
        }
    }

    private fun getPhoneCode() {
        launchNet(
                api.sendVerificationMessageAsync(mapOf("phone" to tv_phone.text.toString())),//发送验证码
                object : NetCallBack<String>() {
                    override fun onSuccess(result: String) {
                        ToastUtils.showShort(getString(R.string.send_success))
                        // The countdown on the button starts only after the server accepts the
                        // send, so a failed send does not start it.
                        CommonUtils.startTimer(tvGetCode, "重新获取")
                    }
                })
    }
}
