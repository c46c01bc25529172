package com.ralsanex.app

import com.blankj.utilcode.util.ToastUtils
import com.ralsanex.app.core.exception.RequestException
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * NetCallBack whose failures are reported through onFailure (a toast unless toast is false). A 403
 * still signs out as in NetCallBack; tipDialog is dismissed when the request ends.
 */
abstract class RequestCallback<T>(private val toast: Boolean = true, tipDialog: QMUITipDialog? = null) :
    NetCallBack<T>(false, tipDialog) {

    override fun onError(e: RequestException) {
        super.onError(e)
        onFailure(e.message ?: "")
    }

    open fun onFailure(message: String) {
        if (toast) {
            ToastUtils.showShort(message)
        }
    }
}
