/*
 * Lets a logged-in user delete their account. The button in the layout opens a confirmation
 * dialog, and only its confirm action sends the cancellation request. On success the code clears
 * the stored token, the login flag and the user id, stops push, opens the code-login screen and
 * finishes the activities held by ActivityUtils.
 */
package com.ralsanex.app.main.activity.user

import android.widget.Button
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralsanex.app.AppConfig
import com.ralsanex.app.AppContext
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.UserApi
import com.ralsanex.app.core.Initial
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.jpush.JPushUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import org.jetbrains.anko.startActivity

class CancelAccountActivity : BaseActivity() {
    override fun getContentView(): Int? = R.layout.activity_cancel_account

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("注销账号", true)
        findViewById<Button>(R.id.bt_change).setOnClickListener {
            showConfirmDialog()
        }
    }

    private fun showConfirmDialog() {
        QMUIDialog.MessageDialogBuilder(activity)
            .setTitle("温馨提示")
            .setMessage("确认要注销账号吗？")
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                dialog.dismiss()
                cancel()
            }.create().show()

    }

    private fun cancel() {
        launchNet(
            RetrofitClient.getInstance().create(UserApi::class.java).cancellationAsync(mapOf()),//注销账号
            object : NetCallBack<String>(dialog = dialog("注销中")) {
                override fun onSuccess(result: String) {
                    ToastUtils.showShort("注销成功")
                    // Session state is reset before navigating, so LoginByCodeActivity starts with
                    // an empty TOKEN and UID and IS_LOGIN set to false.
                    Initial.TOKEN = ""
                    AppConfig.IS_LOGIN = false
                    AppConfig.UID = ""
                    JPushUtil.stopPush(AppContext.getContext())
                    startActivity<LoginByCodeActivity>()
                    ActivityUtils.finishAllActivities()
                }
            })
    }
}
