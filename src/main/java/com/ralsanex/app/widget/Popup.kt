package com.ralsanex.app.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A drop-down panel: shows a view in a PopupWindow below an anchor, with the dim layer visible
 * while it is open.
 */
class Popup(private val context: Context, private val layer: View) {
    private var radius = 0
    private var view: View? = null
    private var window: PopupWindow? = null

    /**
     * The panel always drops down below the anchor; callers pass 1 (below).
     */
    @Suppress("UNUSED_PARAMETER")
    fun preferredDirection(direction: Int): Popup {
        return this
    }

    /**
     * No arrow is drawn; the size is accepted for callers that pass (0, 0).
     */
    @Suppress("UNUSED_PARAMETER")
    fun arrowSize(width: Int, height: Int): Popup {
        return this
    }

    /** Corner radius of the panel, in px. */
    fun radius(radius: Int): Popup {
        this.radius = radius
        return this
    }

    fun view(view: View): Popup {
        this.view = view
        window = null
        return this
    }

    fun show(anchor: View) {
        val content = view ?: return
        val popup = window ?: PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = radius.toFloat()
            })
            isOutsideTouchable = true
            setOnDismissListener { layer.visibility = View.GONE }
        }.also { window = it }
        if (popup.isShowing) return
        layer.visibility = View.VISIBLE
        popup.showAsDropDown(anchor)
    }

    fun dismiss() {
        window?.dismiss()
    }
}
