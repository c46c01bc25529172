package com.ralsanex.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app as the launcher does, beside the stand-in server, under Robolectric in a JVM of
 * its own, and prints what each screen shows until it reaches one that waits for the user (README).
 */
fun main() {
    val result = JUnitCore().run(Request.method(LaunchApp::class.java, "start"))
    result.failures.forEach { System.err.println(it.trace) }
    kotlin.system.exitProcess(if (result.wasSuccessful()) 0 else 1) // Robolectric leaves non-daemon threads
}

@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun start() {
        server
        waitMillis = 5_000
        val app = RuntimeEnvironment.getApplication()
        var screen: Activity = Robolectric.buildActivity(Activity::class.java).get()
        var next: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (next != null) {
            screen = open(next)
            println("== ${screen.javaClass.simpleName}")
            texts(screen.window.decorView).forEach { println("   $it") }
            next = try { nextScreen() } catch (e: AssertionError) { null }
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull((view.text.ifEmpty { view.hint ?: "" }).toString().takeIf { it.isNotBlank() })
        else -> emptyList()
    }
}
