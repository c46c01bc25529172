/*
 * Shows a small dialog anchored over a given view and, when its text item is tapped, runs
 * onPasteClick and then dismisses itself. The layout is set in onCreate, and onStart, which runs
 * after it on each show, positions the window and wires the click.
 */
package com.ralsanex.app.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ralsanex.app.R

class PasteDialog(context: Context, private val view :View) : Dialog(context) {
    var onPasteClick: (() -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_paste)
    }

    override fun onStart() {
        super.onStart()

        val locationInWindow = IntArray(2)
        view.getLocationInWindow(locationInWindow)

        val dialogWindow = window
        if (dialogWindow != null) {
            dialogWindow.setDimAmount(0.2f)
            val lp = dialogWindow.attributes
            lp.x = locationInWindow[0]
            // Places the dialog 65% of the way down the anchor: a view at y 200 with height 100
            // puts the dialog's top at 265.
            lp.y = locationInWindow[1] + (view.height * 0.65).toInt()
            dialogWindow.attributes = lp
            // TOP or START gravity makes lp.x and lp.y offsets from the top-left corner.
            dialogWindow.setGravity(Gravity.TOP or Gravity.START)
            val decorView = dialogWindow.decorView
            decorView.setBackgroundColor(ContextCompat.getColor(decorView.context, android.R.color.transparent))
            decorView.setPadding(0, 0, 0, 0)
        }

        findViewById<TextView>(R.id.text).setOnClickListener {
            onPasteClick?.invoke()
            dismiss()
        }

    }
}
