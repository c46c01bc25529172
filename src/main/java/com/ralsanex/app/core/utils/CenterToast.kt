/*
 * Shows short, centered toasts: the constructor inflates a custom layout and keeps its text view,
 * and each setShowText call fills that view and then displays the toast.
 */
package com.ralsanex.app.core.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.ralsanex.app.core.R

class CenterToast(context: Context?) : Toast(context) {
    var noticeText: TextView? = null
    fun setShowText(dialogNotice: String?) {
        // This throws if noticeText has been set to null after construction.
        noticeText!!.text = dialogNotice
        show()
    }

    init {
        val layout = LayoutInflater.from(context).inflate(R.layout.toast_center, null)
        noticeText = layout.findViewById<View>(R.id.tv_toast_content) as TextView
        setGravity(Gravity.CENTER, 0, 0)
        setDuration(Toast.LENGTH_SHORT)
        setView(layout)
    }
}
