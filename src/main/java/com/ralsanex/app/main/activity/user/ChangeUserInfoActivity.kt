/*
 * Edits either the nickname or the signature, chosen by the "type" string that start puts into the
 * launching intent. initView uses that string as the toolbar title, shows the matching input and
 * wires the toolbar's save text to the matching request. Each request shows a toast and finishes
 * the activity on success.
 */
package com.ralsanex.app.main.activity.user

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.UserApi
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import kotlinx.android.synthetic.main.activity_change_user_info.*

/**
 * 修改信息
 */
class ChangeUserInfoActivity : BaseActivity() {
    companion object {
        /**
         * The type string becomes the toolbar title, and only the exact value "昵称" selects
         * nickname editing.
         */
        fun start(context: Context, type: String) {
            Intent(context, ChangeUserInfoActivity::class.java).run {
                putExtra("type", type)
                context.startActivity(this)
            }
        }
    }


    // Read on first access in initView. If the extra is missing, the value is null, which is not
    // "昵称", so the signature branch runs.
    private val type by lazy { intent.getStringExtra("type") }
    private val api by lazy {
        RetrofitClient.instance.create(UserApi::class.java)
    }

    override fun getContentView() = R.layout.activity_change_user_info

    override fun hasToolbar() = true

    override fun initView() {
        setToolbar(type, true)
        toolbarRightTv.run {
            text = "保存"
            setOnClickListener {
                // Uses the same comparison as the visibility branch below, so the save button
                // always sends the field that was made visible.
                if (type == "昵称") {
                    changeNickName()
                } else {
                    changeSign()
                }
            }
        }
        if (type == "昵称") {
            etNickname.visible()
        } else {
            et_sign.visible()
            et_sign.setTextHint("请输入签名")
            et_sign.setMaxNum("20")
        }
    }

    private fun changeSign() {
        et_sign.text.toString().access("请输入签名") ?: return
        // The request body is a single-entry map keyed "autograph" that holds the signature text.
        launchNet(api.updateAutographAsync(mapOf("autograph" to et_sign.text.toString())),
                object : NetCallBack<String>(dialog = dialog("修改中")) {
                    override fun onSuccess(result: String) {
                        Toast.makeText(this@ChangeUserInfoActivity, "修改成功", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }, scope)
    }

    private fun changeNickName() {
        etNickname.text.toString().access("请输入昵称") ?: return
        // The nickname is sent under the key "nickName". An input that access rejects returns
        // before any request is made.
        launchNet(api.updateNickNameAsync(mapOf("nickName" to etNickname.text.toString())),
                object : NetCallBack<String>(dialog = dialog("修改中")) {
                    override fun onSuccess(result: String) {
                        Toast.makeText(this@ChangeUserInfoActivity, "修改成功", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }, scope)
    }


}
