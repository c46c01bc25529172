/*
 * Runs a password login in three steps: it checks the agreement box and both fields, calls the
 * backend login, then logs into the Tuya SDK with the returned user id, then sends the Tuya uid
 * back to the backend through syncUser. The user profile is written to AppConfig and the next
 * screen opened only after all three steps succeed. The one tip dialog stays open across the chain
 * and is dismissed when any step fails or the last step succeeds. Initial.TOKEN is set after the
 * first step and cleared again if either later step fails.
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
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tuya.smart.android.user.api.ILoginCallback
import com.tuya.smart.android.user.bean.User
import com.tuya.smart.home.sdk.TuyaHomeSdk
import kotlinx.android.synthetic.main.activity_login_pwd.*
import org.jetbrains.anko.startActivity

class LoginByPwdActivity : BaseActivity() {

    /**
     * Created on first use and shared by all callbacks below, so each of them dismisses the same
     * dialog that login() showed.
     */
    private val dialog: QMUITipDialog by lazy { getDialog("登录中") }
    private val api: UserApi by lazy { RetrofitClient.instance.create(UserApi::class.java) }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun getContentView(): Int? {
        return R.layout.activity_login_pwd
    }

    override fun initView() {
        setToolbar("", true)
    }

    override fun setListener() {
        tvLogin.setOnClickListener {
            login()
        }

        tvOtherLogin.setOnClickListener {
            startActivity<LoginByCodeActivity>()
            // Finishing here means the back key does not return to the password screen.
            finish()
        }

        tv_service.setOnClickListener { startActivity<UserAgreementActivity>() }
    }

    /**
     * Every early return happens before dialog.show(), so a failed check never leaves the dialog
     * open.
     */
    private fun login() {
        if (!cb_agree.isChecked) {
            ToastUtils.showShort("请先同意用户协议")
            return
        }
        // The `?: return` stops the login when access yields null; the string passed in is the
        // hint for that field.
        etPhone.text.toString().access(getString(R.string.hint_input_phone)) ?: return
        etPwd.text.toString().access(getString(R.string.hint_input_pwd)) ?: return
        dialog.show()

        // The field text is read again here, so the request sends the current text of both fields.
        launchNet(
            api.loginByPwdAsync(
                mapOf(
                    "phone" to etPhone.text.toString(),
                    "password" to etPwd.text.toString()
                )
            ), object : NetCallBack<UserBean>() {
                // The dialog is left open on success, because loginTuya and syncUser still have to
                // run.
                override fun onSuccess(result: UserBean) {
                    // 保存token
                    Initial.TOKEN = result.token
                    // 登录涂鸦
                    loginTuya(result)
                }

                // The chain ends here, so the dialog is dismissed after the server message, if
                // there is one, is shown.
                override fun onError(e: RequestException) {
                    super.onError(e)
                    e.message?.let {
                        Toast.makeText(this@LoginByPwdActivity, it, Toast.LENGTH_SHORT).show()
                    }
                    dialog.dismiss()
                }
            }
        )
    }

    /**
     * Uses the backend user id as the Tuya uid, so each backend account maps to one Tuya account.
     * Only on success does control move on to syncUser.
     */
    private fun loginTuya(result: UserBean) {
        TuyaHomeSdk.getUserInstance()
            .loginOrRegisterWithUid("86", result.userInfo.id, "<TUYA_PASSWORD>",
                object : ILoginCallback {
                    override fun onSuccess(user: User) {
                        LogUtils.e("涂鸦uid：${user.uid}")
                        syncUser(user.uid, result)
                    }

                    // Undoes the token saved in the first step, so a login that fails partway
                    // leaves no token behind.
                    override fun onError(code: String, error: String) {
                        dialog.dismiss()
                        Toast.makeText(this@LoginByPwdActivity, "登录失败", Toast.LENGTH_SHORT).show()
                        // 清空token
                        Initial.TOKEN = ""
                        LogUtils.e(error)
                    }
                }
            )
    }

    /**
     * Last step: reports the Tuya uid to the backend. Only its success writes the profile and
     * leaves this screen.
     */
    private fun syncUser(tyId: String, result: UserBean) {
        launchNet(api.syncUserAsync(mapOf("tyId" to tyId)), object : NetCallBack<String>() {
            override fun onSuccess(data: String) {
                dialog.dismiss()
                Toast.makeText(this@LoginByPwdActivity, "登录成功", Toast.LENGTH_SHORT).show()
                // 保存token
                Initial.TOKEN = result.token
                // 保存用户数据
                if (!TextUtils.isEmpty(result.userInfo.name)) {
                    // A blank name does not overwrite an ACCOUNT value that is already stored.
                    AppConfig.ACCOUNT = result.userInfo.name
                }
                AppConfig.PHONE = result.userInfo.phone
                AppConfig.UID = result.userInfo.id
                // A null head image is stored as an empty string.
                AppConfig.HEAD_IMG = result.userInfo.headImg ?: ""
                AppConfig.STATUS = result.userInfo.status
                AppConfig.USER_TYPE = result.userInfo.customerType
                // Set after all the profile fields have been written.
                AppConfig.IS_LOGIN = true

                toActivity()
            }

            override fun onError(e: RequestException) {
                super.onError(e)
                Toast.makeText(this@LoginByPwdActivity, "登录失败", Toast.LENGTH_SHORT).show()
                // 清空token
                Initial.TOKEN = ""
                dialog.dismiss()
            }
        })
    }

    /**
     * A STATUS of 0 opens ChooseIdentityActivity and any other value opens MainActivity. This
     * screen is finished in both cases.
     */
    private fun toActivity() {
        if (AppConfig.STATUS == 0) {
            startActivity<ChooseIdentityActivity>()
        } else {
            startActivity<MainActivity>()
        }
        finish()
    }
}
