package com.ralsanex.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.ralsanex.app.core.Initial
import com.zhihu.matisse.Matisse
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File
import java.time.Duration

/** The stand-in server on the port of the app's base_url setting, once per test JVM. */
val server: StandInServer by lazy { StandInServer.start(10010) }

/** How long waitUntil waits. */
var waitMillis = 20_000L

/** Runs the main looper, and its clock, until [done] holds: answers arrive from other threads. */
fun waitUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + waitMillis
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}

/** Lets the answers still on their way arrive, so that none lands in the next test. */
fun settle(millis: Long = 1500) {
    val end = System.currentTimeMillis() + millis
    waitUntil("a pause") { System.currentTimeMillis() > end }
}

/** The next screen that the app starts. */
fun nextScreen(): Intent {
    var next: Intent? = null
    waitUntil("the next screen") {
        next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        next != null
    }
    return next!!
}

/** Starts the screen that [intent] names, as the system would. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

inline fun <reified T : Activity> open(): T =
    open(Intent(RuntimeEnvironment.getApplication(), T::class.java))

fun View.tap() {
    performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun TextView.type(text: String) = setText(text)

/** The latest toast's text, also where utilcode's ToastUtils draws it in a view of its own. */
fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    ?: ShadowToast.getTextOfLatestToast()?.toString()

/** Calls the stand-in server as [token]'s holder, to set up or check what the screens did; fails unless it answers 200. */
fun callServer(method: String, path: String, body: String = "{}", token: String = Initial.TOKEN): JsonElement {
    server
    val json = RequestBody.create(MediaType.parse("application/json"), body)
    val request = Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.base_url) + path)
        .header("rtoken", token).method(method, if (method == "GET") null else json).build()
    val answer = JsonParser.parseString(OkHttpClient().newCall(request).execute().body()!!.string()).asJsonObject
    assertEquals(answer.toString(), 200, answer["httpStatus"].asInt)
    return answer["data"]
}

/** Fills and submits the password-login screen for [phone]; returns that screen. */
fun loginByPassword(phone: String, password: String): com.ralsanex.app.main.activity.user.LoginByPwdActivity {
    server
    val login = open<com.ralsanex.app.main.activity.user.LoginByPwdActivity>()
    login.findViewById<TextView>(R.id.etPhone).type(phone)
    login.findViewById<TextView>(R.id.etPwd).type(password)
    login.findViewById<android.widget.CheckBox>(R.id.cb_agree).isChecked = true
    login.findViewById<View>(R.id.tvLogin).tap()
    return login
}

/** Logs [phone] in through the code-login screen and returns the screen it leads to. */
fun loginByCode(phone: String): Intent {
    server
    val login = open<com.ralsanex.app.main.activity.user.LoginByCodeActivity>()
    login.findViewById<TextView>(R.id.etPhone).type(phone)
    login.findViewById<android.widget.CheckBox>(R.id.cb_agree).isChecked = true
    val earlier = server.lastCode(phone)
    login.findViewById<View>(R.id.tvGetCode).tap()
    waitUntil("an SMS code") { server.lastCode(phone) != earlier }
    login.findViewById<TextView>(R.id.etCode).type(server.lastCode(phone))
    login.findViewById<View>(R.id.tvLogin).tap()
    return nextScreen()
}

/** Screens of earlier tests are never destroyed: a new default EventBus keeps them from hearing later tests' events. */
fun forgetEventBusSubscribers() =
    EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)

/** Picks [name] (a small image file) in the picker that tapping [opener] starts. */
fun pickImage(screen: Activity, opener: View, name: String) {
    opener.tap()
    val picker = nextScreen()
    val file = File(RuntimeEnvironment.getApplication().filesDir, name).apply { writeBytes(("image " + name + System.nanoTime()).toByteArray()) }
    val data = Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, arrayListOf(file.path))
    shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, data)
}

/** Waits for the toast [text], also one that shows its text in a view of its own (ToastUtils). */
fun waitForToast(text: String) = waitUntil("the toast \"$text\"") { lastToast() == text }

/** The texts of [this] view and those under it, in order. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The shown view with [text], this one or one under it. */
fun View.find(text: String): View? {
    if (this is TextView && this.text.toString() == text && isShown) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(text)?.let { return it }
    return null
}

/** Taps the shown view with [text] in [root], or its nearest clickable parent. */
fun tapText(root: View, text: String) {
    var view: View? = null
    try {
        waitUntil("\"$text\"") { view = root.find(text); view != null }
    } catch (e: AssertionError) {
        throw AssertionError(e.message + " among " + root.texts())
    }
    var v = view!!
    while (!v.isClickable && v.parent is View) v = v.parent as View
    v.tap()
}

/** Taps [text] in the latest dialog. */
fun tapInDialog(text: String) = tapText(ShadowDialog.getLatestDialog().window!!.decorView, text)
