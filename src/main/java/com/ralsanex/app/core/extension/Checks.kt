package com.ralsanex.app.core.extension

import android.content.Context
import com.ralsanex.app.core.utils.CenterToast

/**
 * Other names of String.access(tips): value, or null after tips is toasted when value is empty.
 */
fun checkField(value: String, tips: String): String? = value.access(tips)

fun checkInput(value: String, tips: String): String? = value.access(tips)

fun checkNotEmpty(value: String, tips: String): String? = value.access(tips)

/**
 * A toast in the middle of the screen.
 */
fun toastCenter(context: Context, msg: String) = CenterToast(context).setShowText(msg)
