/*
 * Logs a user in with a phone number and SMS code, then logs into the Tuya home SDK and reports
 * the Tuya uid back to the app server before opening the next screen. The chain is login calling
 * loginByCodeAsync, whose success stores the token and calls loginTuya; that success calls
 * syncUser, whose success fills AppConfig and calls toActivity. Tuya and sync failures clear
 * Initial.TOKEN again, and each failure path dismisses the shared dialog. getPhoneCode only
 * requests the code and starts a countdown on tvGetCode. Both actions require the agreement
 * checkbox to be ticked.
 */
package com.ralsanex.app.main.activity.user

import android.text.TextUtils
import android.widget.Toast
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.UserApi
import com.ralsanex.app.bean.UserBean
import com.ralsanex.app.core.Initial
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.exception.RequestException
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.MainActivity
import com.ralsanex.app.utils.CommonUtils
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tuya.smart.android.user.api.ILoginCallback
import com.tuya.smart.android.user.bean.User
import com.tuya.smart.home.sdk.TuyaHomeSdk
import kotlinx.android.synthetic.main.activity_login_code.*
import org.jetbrains.anko.startActivity

/**
 * 验证码登录
 */
class LoginByCodeActivity : BaseActivity() {

    override fun getContentView(): Int? = R.layout.activity_login_code

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("", true)
    }

    override fun setListener() {
        tvLogin.setOnClickListener { login() }
        tvGetCode.setOnClickListener {
            getPhoneCode()
        }
        tvOtherLogin.setOnClickListener {
            // Switching to password login finishes this screen, so the two login screens replace
            // each other instead of stacking.
            startActivity<LoginByPwdActivity>()
            finish()
        }
        tv_service.setOnClickListener { startActivity<UserAgreementActivity>() }
    }


    private fun getPhoneCode() {
        // When access returns null the method stops here, so no request is sent for input it
        // rejects.
        etPhone.text.toString().access(getString(R.string.hint_input_phone))
            ?: return
        if (!cb_agree.isChecked) {
            ToastUtils.showShort("请先同意用户协议")
            return
        }
        launchNet(
            api.getPhoneCodeAsync(mapOf("phone" to etPhone.text.toString())),
            object : NetCallBack<String>() {
                override fun onSuccess(result: String) {
                    ToastUtils.showShort(getString(R.string.send_success))
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves the button usable.
                    CommonUtils.startTimer(tvGetCode, getString(R.string.get_code))
                }
            }
        )
    }

    private fun login() {
        if (!cb_agree.isChecked) {
            ToastUtils.showShort("请先同意用户协议")
            return
        }
        // Unlike getPhoneCode, the agreement check runs before the input checks here.
        etPhone.text.toString().access(getString(R.string.hint_input_phone))
            ?: return
        etCode.text.toString().access(getString(R.string.hint_input_code)) ?: return
        launchNet(
            api.loginByCodeAsync(mapOf("phone" to etPhone.text.toString(), "code" to etCode.text.toString())),
            object : NetCallBack<UserBean>() {

                override fun onSuccess(result: UserBean) {
                    // The token is stored before the Tuya and sync steps; both of those reset it
                    // to empty on failure, and syncUser writes it again on success.
                    Initial.TOKEN = result.token
                    loginTuya(result)
                }

                override fun onError(e: RequestException) {
                    super.onError(e)
                    e.message?.let {
                        Toast.makeText(this@LoginByCodeActivity, it, Toast.LENGTH_SHORT).show()
                    }
                    dialog.dismiss()
                }
            })
    }

    private fun loginTuya(userBean: UserBean) {
        // The backend user id is used as the Tuya uid, with country code "86" and a constant
        // password argument, so the same backend account reaches the same Tuya login each time.
        TuyaHomeSdk.getUserInstance().loginOrRegisterWithUid("86", userBean.userInfo.id, "123456", object : ILoginCallback {
            override fun onSuccess(user: User) {
                LogUtils.e("涂鸦uid：${user.getUid()}")
                syncUser(user.getUid(), userBean)
            }

            override fun onError(code: String, error: String) {
                dialog.dismiss()
                Toast.makeText(this@LoginByCodeActivity, "登录失败", Toast.LENGTH_SHORT).show()
                Initial.TOKEN = ""
                LogUtils.e(error)
            }
        })
    }

    private fun syncUser(tyId: String, userBean: UserBean) {
        // Sends the uid returned by Tuya so the server can link it to the logged-in user.
        launchNet(
            api.syncUserAsync(mapOf("tyId" to tyId)),
            object : NetCallBack<String>() {
                override fun onSuccess(data: String) {

                    Toast.makeText(this@LoginByCodeActivity, "登录成功", Toast.LENGTH_SHORT).show()
                    Initial.TOKEN = userBean.token
                    // An empty name leaves any earlier ACCOUNT value unchanged instead of
                    // overwriting it.
                    if (!TextUtils.isEmpty(userBean.userInfo.name)) {
                        AppConfig.ACCOUNT = userBean.userInfo.name
                    }
                    AppConfig.PHONE = userBean.userInfo.phone
                    AppConfig.UID = userBean.userInfo.id
                    // A null head image is stored as an empty string.
                    AppConfig.HEAD_IMG = userBean.userInfo.headImg ?: ""
                    AppConfig.STATUS = userBean.userInfo.status
                    AppConfig.USER_TYPE = userBean.userInfo.customerType
                    // IS_LOGIN is set only after every profile field has been written.
                    AppConfig.IS_LOGIN = true
                    toActivity()
                }

                override fun onError(e: RequestException) {
                    super.onError(e)
                    Toast.makeText(this@LoginByCodeActivity, "登录失败", Toast.LENGTH_SHORT).show()
                    Initial.TOKEN = ""
                    dialog.dismiss()
                }

            })
    }

    private fun toActivity() {
        // A STATUS of 0 sends the user to choose an identity first; any other value, for example
        // 1, goes straight to MainActivity.
        if (AppConfig.STATUS == 0) {
            startActivity<ChooseIdentityActivity>()
        } else {
            startActivity<MainActivity>()
        }
        dialog.dismiss()
        // Finishing removes the login screen, so Back from the next screen does not return here.
        finish()
    }


    /**
     * Created once, on first use, per activity instance.
     */
    private val api: UserApi by lazy {
        RetrofitClient.instance.create(UserApi::class.java)
    }


    /**
     * Built lazily and shared by every success and error path that dismisses it.
     */
    private val dialog: QMUITipDialog by lazy {
        getDialog("登录中")
    }
}
