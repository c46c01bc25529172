/*
 * Holds one Handler bound to the main looper, shared by uiThread.
 */
package com.ralsanex.app.core.extension

import android.os.Handler
import android.os.Looper

object VALUE {
    val handler = Handler(Looper.getMainLooper())
}
