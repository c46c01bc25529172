package com.ralsanex.app.main.adapter

import android.content.DialogInterface

/**
 * Stateless listener shared by every tip dialog the adapter creates.
 */
internal object DismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
