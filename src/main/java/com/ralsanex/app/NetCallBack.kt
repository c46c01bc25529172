/*
 * Adapts BaseCallback for network calls: each result goes to the subclass's onSuccess, completion
 * dismisses the optional tip dialog, and errors are printed, with a 403 also logging the user out.
 */
package com.ralsanex.app

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralsanex.app.core.Initial
import com.ralsanex.app.core.exception.RequestException
import com.ralsanex.app.core.extension.BaseCallback
import com.ralsanex.app.jpush.JPushUtil
import com.ralsanex.app.main.activity.user.LoginByCodeActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

abstract class NetCallBack<T>(private val toast: Boolean = true, private val dialog: QMUITipDialog? = null) :
    BaseCallback<T>() {

    abstract fun onSuccess(result: T)

    override fun onNext(result: T) {
        onSuccess(result)
    }

    override fun onComplete() {
        dialog?.dismiss()
    }

    override fun onError(e: RequestException) {
        e.printStackTrace()

        // On 403 the token, login flag and UID are cleared and push is stopped before the
        // code-login screen opens. The toast below still runs, so two toasts may appear.
        if (e.code == 403) {
            ToastUtils.showShort("登录账号异常，请重新登录！")
            Initial.TOKEN = ""
            AppConfig.IS_LOGIN = false
            AppConfig.UID = ""
            JPushUtil.stopPush(AppContext.context)
            ActivityUtils.startActivity(LoginByCodeActivity::class.java)
        }

        if (toast) {
            ToastUtils.showShort(e.message)
        }
    }

}
