/*
 * Shows a blocking loading dialog with an animated GIF and a title picked by type: 1 means
 * Bluetooth repair, any other value means data sync. Back presses and outside touches are ignored,
 * so the cancel text and close icon are the only exits, and each one passes type to cancelBlock
 * before dismissing.
 */
package com.ralsanex.app.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ralsanex.app.R
import com.ralsanex.app.core.glide.GlideApp

/**
 * @description: 自定义加载框, type为1表示蓝牙修复中，否则表示数据同步中
 */
class ConnectingDialog(context: Context, val type: Int) : Dialog(context) {

    /**
     * Optional; if it is left null, tapping cancel or close still dismisses the dialog without
     * notifying anyone.
     */
    var cancelBlock: ((Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_connecting)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_title).text = if (type == 1) "蓝牙修复中，请勿离开" else "数据同步中，请勿离开"
        GlideApp.with(context).asGif().diskCacheStrategy(DiskCacheStrategy.RESOURCE).load(R.drawable.connecting).into(findViewById<ImageView>(R.id.iv_gif))
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            cancelBlock?.invoke(type)
            dismiss()
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            cancelBlock?.invoke(type)
            dismiss()
        }
    }
}
