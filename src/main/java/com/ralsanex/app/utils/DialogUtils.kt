/*
 * Builds a loading tip dialog on the application-wide context, with a spinner icon and a message
 * that defaults to the dialog_loading string resource.
 */
package com.ralsanex.app.utils

import com.ralsanex.app.AppContext
import com.ralsanex.app.R
import com.ralsanex.app.core.extension.getStringRes
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

object DialogUtils {

    /**
     * 创建全局加载框
     */
    fun loadingDialog(tips: String = getStringRes(R.string.dialog_loading)): QMUITipDialog {
        val dialog = QMUITipDialog.Builder(AppContext.context)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(tips)
            .create()

        dialog.setOnDismissListener {
            it.dismiss()
        }
        return dialog
    }


}
