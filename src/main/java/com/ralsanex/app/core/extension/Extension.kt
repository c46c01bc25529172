/*
 * Small helpers for Android code: posting work to the main thread, permission and string-length
 * checks, view setup, and observing LiveData or the RxBus bus. uiThread delays work with one
 * posted message, while setInterval uses a coroutine loop that stops after num runs or when its
 * job is cancelled.
 */
package com.ralsanex.app.core.extension

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ToastUtils
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.hzh.fast.permission.FastPermission
import com.ralsanex.app.core.Initial

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 主线程操作
 */
inline fun Any.uiThread(delay: Long = 0L, crossinline f: () -> Unit) {
    // Posts to the shared main-looper handler, so f runs on the main thread after delay
    // milliseconds, even when called from a background thread.
    VALUE.handler.postDelayed({
        f()
    }, delay)
}

/**
 * The owner argument is ignored, and the call goes to the two-argument uiThread.
 */
inline fun Any.uiThread(owner: Any, delay: Long, crossinline f: () -> Unit) = uiThread(delay, f)

/**
 * 判断权限是否被允许
 */
fun Activity.isAccept(permissions: Array<String>): Boolean {
    // Returns false at the first permission that is not accepted; an empty array gives true.
    permissions.forEach {
        if (!FastPermission.isAccept(this, it)) {
            return false
        }
    }
    return true
}

/**
 * 检测字符串长度
 */
fun String.access(tips: String, length: Int = 1): String? {
    return if (this.length >= length) {
        this
    } else {
        // Shows tips as a short toast and returns null; with the default length 1, only an empty
        // string fails.
        ToastUtils.showShort(tips)
        return null
    }
}

/**
 * 检测字符串长度
 */
fun String.isempty(length: Int = 1): String? {
    return if (this.length >= length) this else null
}

fun getStringRes(resId: Int): String {
    return Initial.mContext.resources.getString(resId)
}

fun Context.setViewClick(listener: View.OnClickListener, vararg views: View) {
    for (v in views) v.setOnClickListener(listener)
}

fun TextView.setDrawableLeft(context: Context, @DrawableRes id: Int) {
    val drawable = ContextCompat.getDrawable(context, id)
    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    setCompoundDrawables(drawable, null, null, null)
}

/**
 * Observer LiveData values
 */
fun <T> LiveData<T>.observe(owner: LifecycleOwner, f: (it: T) -> Unit) {
    this.observe(owner, Observer<T> {
        // Null values are skipped, so f only ever receives non-null values.
        it?.run(f) ?: return@Observer
    })
}

/**
 * Observer RxBus values
 */
inline fun <reified T> Bus.observe(any: Any, crossinline block: (T) -> Unit) {
    // Only events of type T reach block, and registerInBus records the subscription under the
    // object any.
    bus.ofType(T::class.java).subscribe {
        block(it)
    }.registerInBus(any)
}

/**
 * Runs f every time milliseconds, num times, or endlessly when num is -1; the returned job stops it
 */
inline fun Any.setInterval(
    time: Long = 0,
    num: Int = -1,
    crossinline f: () -> Unit,
    scope: CoroutineScope = GlobalScope
): Job {
    // n only grows when num is finite; with num -1 it stays 0 and the loop runs until the job is
    // cancelled.
    var n = 0
    return scope.launch {
        while (num == -1 || n < num) {
            (if (num != -1) n++ else n).run {
                delay(time)
                f()
            }
        }
    }

}
