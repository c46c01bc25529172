// Stand-in for StatusBarUtil (com.xzwzz.raisebook.core.utils, another product's core library), which
// no registry serves: lays the window out under a transparent status bar, darkens the status bar
// icons, and pads header views by the status bar height.
package com.xzwzz.raisebook.core.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import java.util.Collections
import java.util.WeakHashMap

object StatusBarUtil {
    /** Views already padded, so a second call does not pad them twice. */
    private val padded: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())

    /** Content is drawn behind a transparent status bar. */
    @JvmStatic
    fun immersive(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /** Dark status bar icons, for light backgrounds. */
    @JvmStatic
    fun darkMode(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /** Adds the status bar height to the view's top padding, and to its height when that is fixed. */
    @JvmStatic
    fun setPaddingSmart(context: Context, view: View?) {
        if (view == null || !padded.add(view)) return
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) context.resources.getDimensionPixelSize(id) else 0
        view.layoutParams?.let { if (it.height > 0) it.height += height }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }
}
