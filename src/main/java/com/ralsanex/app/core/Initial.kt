package com.ralsanex.app.core

import android.annotation.SuppressLint
import android.content.Context

/**
 * The application context and the session token, which is kept across restarts.
 */
@SuppressLint("StaticFieldLeak")
object Initial {
    lateinit var mContext: Context

    /** Sent as the "rtoken" header; "" when logged out. */
    var TOKEN: String
        get() = mContext.getSharedPreferences("session", Context.MODE_PRIVATE).getString("TOKEN", "") ?: ""
        set(value) = mContext.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("TOKEN", value).apply()
}
