/*
 * Second step of changing the phone number. The user enters a new number, a code sent to that new
 * number and an ID card number, and all three go to the server in one request. The fields are
 * checked in nested order: phone, then code, then ID number. The first one for which access
 * returns null stops the submit. On success the code closes ChangePhone1Activity and then this
 * activity, so neither step of the flow stays open.
 */
package com.ralsanex.app.main.activity.user

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.UserApi
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.utils.CommonUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlinx.android.synthetic.main.activity_change_phone2.*

class ChangePhone2Activity : BaseActivity() {
    // Created on first use and shared by the send and change requests.
    private val api by lazy { RetrofitClient.getInstance().create(UserApi::class.java) }

    override fun getContentView(): Int? = R.layout.activity_change_phone2

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("更换手机号", true)
        tvGetCode.setOnClickListener { getPhoneCode() }
        bt_change.setOnClickListener { commit() }
    }

    private fun commit() {
        etPhone.text.toString().access(getString(R.string.hint_input_phone))?.let {
            etCode.text.toString().access(getString(R.string.hint_input_code))?.let {
                // The ID number is checked last and is sent under the key certificatesNumber.
                et_idcard.text.toString().access("请输入身份证号码")?.let {
                    // Values are read again from the fields rather than taken from the let
                    // parameters.
                    launchNet(api.changePhoneAsync(mapOf(
                            "phone" to etPhone.text.toString(),
                            "code" to etCode.text.toString(),
                            "certificatesNumber" to et_idcard.text.toString()
                    )), object : NetCallBack<String>() {
                        override fun onSuccess(result: String) {
                            ToastUtils.showShort("修改成功")
                            // The first step is finished by class, because it is still on the
                            // stack below this screen; finish() then closes this one.
                            ActivityUtils.finishActivity(ChangePhone1Activity::class.java)
                            finish()
                        }
                    })
                }
            }
        }
    }

    /**
     * 获取手机验证码
     * */
    private fun getPhoneCode() {
        // Unlike the first step, the code goes to the number typed in etPhone, so the new number
        // is verified. The send runs only when access returns non-null for that field.
        etPhone.text.toString().access(getString(R.string.hint_input_phone))?.let {
            launchNet(api.sendVerificationMessageAsync(mapOf("phone" to etPhone.text.toString())),//发送验证码
                    object : NetCallBack<String>(dialog = dialog("修改中")) {
                        override fun onSuccess(result: String) {
                            ToastUtils.showShort(getString(R.string.send_success))
                            // The countdown starts only after a successful send.
                            CommonUtils.startTimer(tvGetCode, "重新获取")
                        }
                    })
        }
    }

    //弹窗提示电话已注册
    private fun showDialog() {
        QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("温馨提示")
                .setMessage("手机号已经注册过了，如确认变更，请联系管家")
                .addAction("重填手机号") { dialog, _ ->
                    dialog.dismiss()
                }
                .addAction(0, "联系管家", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                    dialog.dismiss()
                }.create().show()
    }
}
