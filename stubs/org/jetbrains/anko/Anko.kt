// Stand-in for the Anko library (org.jetbrains.anko), which no registry serves: the helpers the app
// calls on Context and View, written from their callers.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/** Starts activity T, the pairs going in as intent extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
    set(value) = setBackgroundColor(value)

/** Same as the backgroundColor setter; a View's own member of this name is the one calls reach. */
@JvmName("setBackgroundColorExt")
fun View.setBackgroundColor(color: Int) {
    backgroundColor = color
}

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

private val asyncExecutor: ExecutorService = Executors.newCachedThreadPool { r ->
    Thread(r, "anko-async").apply { isDaemon = true }
}

/** Runs task on a background thread with this as its receiver. */
fun <T> T.doAsync(task: T.() -> Unit): Future<Unit> = asyncExecutor.submit<Unit> { task() }
