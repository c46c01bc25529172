/*
 * Checks where launching the app leads depending on the stored token: each test starts the splash
 * screen from the launcher intent and asserts which screen it starts next. Token state comes from
 * a code login or from writing Initial.TOKEN directly, and reading server first starts the server
 * before the splash can call it.
 */
package com.ralsanex.app

import android.content.Intent
import android.widget.EditText
import com.ralsanex.app.core.Initial
import com.ralsanex.app.main.MainActivity
import com.ralsanex.app.main.activity.user.LoginByCodeActivity
import com.ralsanex.app.main.activity.user.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /** Starts the app the way the launcher does and returns the screen the splash leads to. */
    private fun launch(): Intent {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Fails here if the launcher no longer targets the splash screen.
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        // Polls the main looper until the splash starts another screen, or fails after waitMillis.
        return nextScreen()
    }

    @Test
    fun withoutATokenTheLauncherFadesIntoTheCodeLogin() {
        val next = launch()
        assertEquals(LoginByCodeActivity::class.java.name, next.component!!.className)
        val login = open<LoginByCodeActivity>(next)
        assertTrue(login.findViewById<EditText>(R.id.etPhone).isShown)
    }

    @Test
    fun aStoredTokenOpensTheMainScreen() {
        loginByCode("13800000002")
        server
        val next = launch()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun aTokenTheServerNoLongerKnowsGoesBackToTheCodeLogin() {
        server
        // The server never issued this token, so it has no session for it.
        Initial.TOKEN = "a-token-nobody-issued"
        val next = launch()
        assertEquals(LoginByCodeActivity::class.java.name, next.component!!.className)
    }
}
