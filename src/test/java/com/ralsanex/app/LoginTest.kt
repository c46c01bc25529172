/*
 * Checks both ways of logging in, by code and by password, against the server, and what each
 * outcome leaves behind. A successful login shows up as the next started intent together with the
 * globals the app keeps in Initial and AppConfig: the token, the user type and the login flag. A
 * failed login must leave the token empty and start no screen. The agreement screen is also
 * checked to render the server's text in its web view.
 */
package com.ralsanex.app

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.ralsanex.app.core.Initial
import com.ralsanex.app.main.MainActivity
import com.ralsanex.app.main.activity.user.ChooseIdentityActivity
import com.ralsanex.app.main.activity.user.LoginByCodeActivity
import com.ralsanex.app.main.activity.user.UserAgreementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun aNewPhoneLogsInByCodeAndChoosesAnIdentity() {
        val next = loginByCode("13900000011")
        // A phone without an account is routed to choose an identity, though it already holds a
        // token, and its status stays 0.
        assertEquals(ChooseIdentityActivity::class.java.name, next.component!!.className)
        assertTrue(Initial.TOKEN.isNotEmpty())
        assertEquals(0, AppConfig.STATUS)
    }

    @Test
    fun aKnownTenantLogsInByCodeToTheMainScreen() {
        val next = loginByCode("13800000002")
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(AppConfig.ZUKE, AppConfig.USER_TYPE)
        assertTrue(AppConfig.IS_LOGIN)
        val main = open<MainActivity>(next)
        // The push alias is read only after the home tab shows, so the main screen has finished
        // setting it to the user id.
        waitUntil("the home tab") { main.findViewById<View>(R.id.mViewPager).isShown }
        assertEquals(AppConfig.UID, com.ralsanex.app.jpush.JPushUtil.alias)
    }

    @Test
    fun aWrongCodeShowsTheServersMessageAndStays() {
        server
        val login = open<LoginByCodeActivity>()
        login.findViewById<TextView>(R.id.etPhone).type("13800000002")
        login.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        login.findViewById<TextView>(R.id.etCode).type("000000")
        login.findViewById<View>(R.id.tvLogin).tap()
        waitUntil("the error") { lastToast() != null }
        // Only a non-empty message is required, since its wording comes from the server.
        assertTrue(lastToast()!!.isNotEmpty())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // A refused code leaves the token empty.
        assertEquals("", Initial.TOKEN)
    }

    @Test
    fun aLandlordLogsInWithAPassword() {
        loginByPassword("13800000001", "12345678")
        assertEquals(MainActivity::class.java.name, nextScreen().component!!.className)
        // The password login reaches the main screen with the landlord user type.
        assertEquals(AppConfig.FANGDONG, AppConfig.USER_TYPE)
    }

    @Test
    fun aWrongPasswordStays() {
        loginByPassword("13800000001", "wrong-password")
        waitUntil("the error") { lastToast() != null }
        // A wrong password starts no screen and leaves the token empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals("", Initial.TOKEN)
    }

    @Test
    fun theUserAgreementShowsTheServersText() {
        server
        val agreement = open<UserAgreementActivity>()
        val webView = agreement.findViewById<android.webkit.WebView>(R.id.webView)
        // The text arrives through loadDataWithBaseURL, so the wait lasts until that call is
        // recorded.
        waitUntil("the agreement") { shadowOf(webView).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("用户服务协议"))
    }
}
