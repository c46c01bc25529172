package com.ralsanex.app

import android.content.Context
import android.content.SharedPreferences
import com.ralsanex.app.core.Initial

/**
 * The logged-in user and role, kept in SharedPreferences so that they survive a restart.
 */
object AppConfig {
    /** Role codes, sent to the server as customerType. */
    const val FANGDONG = 1
    const val ZUKE = 2
    const val GUANJIA = 3

    var IS_LOGIN: Boolean
        get() = prefs().getBoolean("IS_LOGIN", false)
        set(value) = prefs().edit().putBoolean("IS_LOGIN", value).apply()
    var UID: String
        get() = prefs().getString("UID", "") ?: ""
        set(value) = prefs().edit().putString("UID", value).apply()
    var ACCOUNT: String
        get() = prefs().getString("ACCOUNT", "") ?: ""
        set(value) = prefs().edit().putString("ACCOUNT", value).apply()
    var PHONE: String
        get() = prefs().getString("PHONE", "") ?: ""
        set(value) = prefs().edit().putString("PHONE", value).apply()
    var HEAD_IMG: String
        get() = prefs().getString("HEAD_IMG", "") ?: ""
        set(value) = prefs().edit().putString("HEAD_IMG", value).apply()
    var STATUS: Int
        get() = prefs().getInt("STATUS", 0)
        set(value) = prefs().edit().putInt("STATUS", value).apply()
    var USER_TYPE: Int
        get() = prefs().getInt("USER_TYPE", ZUKE)
        set(value) = prefs().edit().putInt("USER_TYPE", value).apply()

    /** Which screen started the running e-sign flow. */
    var APPLY_LOCK_FRAGMENT = ""

    /** Time slots offered for bookings. */
    val TIME_LIST = arrayListOf("09:00-11:00", "11:00-13:00", "13:00-15:00", "15:00-17:00", "17:00-19:00")

    /** The housekeepers' phones of the current house. */
    @JvmField
    val phoneList = ArrayList<String>()

    fun getPhoneList(): ArrayList<String> = phoneList

    private fun prefs(): SharedPreferences = Initial.mContext.getSharedPreferences("app_config", Context.MODE_PRIVATE)
}
