package com.ralsanex.app.main.adapter

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * Cancel action of the refusal-reason dialog. It closes without sending a request.
 */
internal object ReasonCancelAction : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
