/*
 * Checks the old password, a new password and its confirmation on the device, and sends a request
 * only when every check passes. Each failed check returns early from change, so nothing goes to
 * the server. A successful response shows a toast and closes the screen.
 */
package com.ralsanex.app.main.activity.user

import com.blankj.utilcode.util.ToastUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.UserApi
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import kotlinx.android.synthetic.main.activity_change_pwd.*

class ChangePwdActivity : BaseActivity() {

    // Built on first use, which is the first button tap that passes all checks, from the shared
    // Retrofit client.
    private val api by lazy { RetrofitClient.instance.create(UserApi::class.java) }

    override fun getContentView() = R.layout.activity_change_pwd

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("修改密码", true)
    }

    override fun setListener() {
        bt_change.setOnClickListener {
            change()
        }
    }

    private fun change() {
        // When access yields null, the elvis return ends change. Fields are checked in the order
        // old, new, confirm, so the first rejected one stops the rest.
        et_old_pwd.text.toString().access("请输入原密码") ?: return
        et_new_pwd.text.toString().access("请输入新密码") ?: return
        et_new2_pwd.text.toString().access("请确认新密码") ?: return
        // Length is checked before the two entries are compared, so a 7-character new password
        // that matches its confirmation is still rejected.
        if (et_new_pwd.text.toString().length < 8) {
            ToastUtils.showShort(getString(R.string.tips_pwd_min_6))
            return
        }
        if (et_new_pwd.text.toString() != et_new2_pwd.text.toString()) {
            ToastUtils.showShort(getString(R.string.tips_two_pwd_diff))
            return
        }

        // Only oldPassword and password go into the request map; the confirmation value stays
        // local.
        launchNet(api.updatePasswordAsync(mapOf("oldPassword" to et_old_pwd.text.toString(), "password" to et_new_pwd.text.toString())),
                object : NetCallBack<String>(dialog = dialog("修改中")) {
                    override fun onSuccess(result: String) {
                        ToastUtils.showShort("修改成功")
                        finish()
                    }
                })
    }
}
