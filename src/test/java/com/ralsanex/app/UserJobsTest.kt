package com.ralsanex.app

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.RadioButton
import android.widget.TextView
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.api.UserApi
import com.ralsanex.app.core.Initial
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.exception.RequestException
import com.ralsanex.app.core.network.CommonData
import com.ralsanex.app.jpush.JPushUtil
import com.ralsanex.app.main.MainActivity
import com.ralsanex.app.main.activity.home.ChangeUserTypeActivity
import com.ralsanex.app.main.activity.user.AuthStep1Activity
import com.ralsanex.app.main.activity.user.AuthStep2Activity
import com.ralsanex.app.main.activity.user.AuthStep3Activity
import com.ralsanex.app.main.activity.user.CancelAccountActivity
import com.ralsanex.app.main.activity.user.ChangePhone1Activity
import com.ralsanex.app.main.activity.user.ChangePhone2Activity
import com.ralsanex.app.main.activity.user.ChangePwdActivity
import com.ralsanex.app.main.activity.user.ChangeUserInfoActivity
import com.ralsanex.app.main.activity.user.ChooseCommunityActivity
import com.ralsanex.app.main.activity.user.ChooseIdentityActivity
import com.ralsanex.app.main.activity.user.LoginByCodeActivity
import com.ralsanex.app.main.activity.user.UserInfoActivity
import com.ralsanex.app.widget.BottomView
import com.ralsanex.app.widget.EditTextWithMaxNum
import com.megvii.livenesslib.LivenessActivity
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UserJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grantPickerPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    // ---- helpers ----

    private fun lists(root: View): List<AbsListView> = when (root) {
        is AbsListView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { lists(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Picks [names] in turn in the lists of [root] (the region picker's province, city, district). */
    private fun pickInLists(root: View, vararg names: String) {
        names.forEachIndexed { i, name ->
            val list = lists(root)[i]
            val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == name }
            list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, list.adapter.getItemId(position))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    private fun Activity.text(id: Int) = findViewById<TextView>(id)

    private fun Intent.screen() = component!!.className

    /** Waits until no progress dialog is showing. */
    private fun waitForDialogs() = waitUntil("the progress dialog to close") { latestDialog()?.isShowing != true }

    private fun <T> call(request: Deferred<CommonData<T>>): T = runBlocking {
        var value: T? = null
        request.await().parse { value = it }
        value!!
    }

    private val userApi get() = RetrofitClient.instance.create(UserApi::class.java)

    /** Picks both ID-card photos, fills the real-name screen and taps next. */
    private fun fillStep1(step1: AuthStep1Activity, name: String, idNo: String) {
        pickImage(step1, step1.findViewById(R.id.ll_pic1), "front-$idNo.jpg")
        waitForDialogs()
        pickImage(step1, step1.findViewById(R.id.ll_pic2), "back-$idNo.jpg")
        waitForDialogs()
        step1.text(R.id.et_name).type(name)
        step1.findViewById<RadioButton>(R.id.rb_women).isChecked = true
        step1.text(R.id.tv_birthday).type("1990-1-2")
        step1.text(R.id.et_idcard).type(idNo)
        step1.text(R.id.tv_next).tap()
    }

    /** Passes the liveness check that next opens; its result goes back to [step1]. */
    private fun passLiveness(step1: AuthStep1Activity) {
        val request = nextScreen()
        assertEquals(LivenessActivity::class.java.name, request.screen())
        val live = open<LivenessActivity>(request)
        tapText(live.window.decorView, "开始检测")
        shadowOf(step1).receiveResult(request, shadowOf(live).resultCode, shadowOf(live).resultIntent)
    }

    /** Logs a new phone in and opens the real-name screen for [identity] (R.id.rl_zuke / rl_fangdong). */
    private fun startVerifying(phone: String, identity: Int): AuthStep1Activity {
        val choose = open<ChooseIdentityActivity>(loginByCode(phone))
        choose.findViewById<View>(identity).tap()
        return open(nextScreen())
    }

    // ---- jobs ----

    @Test
    fun job4_aNewTenantVerifiesTheRealNameWithIdCardPhotosAndReachesTheMainScreen() {
        val step1 = startVerifying("13900000041", R.id.rl_zuke)
        fillStep1(step1, "周小燕", "110105199001020047")
        passLiveness(step1)

        assertEquals(MainActivity::class.java.name, nextScreen().screen())
        assertEquals(AppConfig.ZUKE, AppConfig.USER_TYPE)
        val account = call(userApi.accountAsync())
        assertEquals(1, account.status)
        assertEquals("110105199001020047", account.certificatesNumber)
        assertTrue(account.certificatesPositiveImg.isNotEmpty() && account.certificatesCounterImg.isNotEmpty())
    }

    @Test
    fun job5_aNewLandlordVerifiesThenClaimsAHouse() {
        val step1 = startVerifying("13900000051", R.id.rl_fangdong)
        fillStep1(step1, "钱多多", "110105198801010013")
        passLiveness(step1)
        val toStep2 = nextScreen()
        assertEquals(AuthStep2Activity::class.java.name, toStep2.screen())
        val step2 = open<AuthStep2Activity>(toStep2)

        step2.text(R.id.tv_address).tap()
        val region = latestDialog()!!.window!!.decorView
        pickInLists(region, "北京市", "北京市", "朝阳区")
        assertEquals("北京市 北京市 朝阳区", step2.text(R.id.tv_address).text.toString())
        choose(step2, R.id.tv_street, "建外街道")
        choose(step2, R.id.tv_community, "阳光花园")
        step2.text(R.id.et_lh).type("8")
        step2.text(R.id.et_dyh).type("1")
        step2.text(R.id.et_fjh).type("602")
        val tiles = step2.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvFczm)
        waitUntil("the picture tile") { tiles.childCount > 0 }
        pickImage(step2, tiles.getChildAt(0).findViewById(R.id.img_pic), "deed.jpg")
        step2.text(R.id.tv_next).tap()

        val toStep3 = nextScreen()
        assertEquals(AuthStep3Activity::class.java.name, toStep3.screen())
        val step3 = open<AuthStep3Activity>(toStep3)
        waitForDialogs()
        settle(500)
        step3.text(R.id.tv_home_type).tap()
        tapInDialog("住宅")
        step3.text(R.id.tv_zhuwo_type).tap()
        tapInDialog("自住")
        step3.text(R.id.tv_cw_jia).tap()
        step3.findViewById<View>(R.id.tv_use_type).tap()
        tapInDialog("待出租")
        step3.text(R.id.tv_kt_jia).tap()
        step3.text(R.id.tv_next).tap()

        assertEquals(MainActivity::class.java.name, nextScreen().screen())
        waitForToast("提交成功，等待后台审核")
        val houses = call(RetrofitClient.instance.create(HouseApi::class.java).houseOwnerHouseAsync())
        assertEquals(1, houses.size)
        assertTrue(houses[0].houseName.contains("阳光花园"))
    }

    @Test
    fun aFaceThatDoesNotMatchTheIdCardPhotoIsNotSubmitted() {
        val step1 = startVerifying("13900000042", R.id.rl_zuke)
        fillStep1(step1, "吴小华", "110105199002020042")
        // The ID-card photo now differs from the one uploaded, so the face check fails.
        File(app.filesDir, "front-110105199002020042.jpg").writeText("another card")
        passLiveness(step1)
        waitForToast("人脸比对失败")
        assertEquals(0, call(userApi.accountAsync()).status)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** Taps [opener] on the claim screen, picks [name] on the list it opens and returns it. */
    private fun choose(step2: AuthStep2Activity, opener: Int, name: String) {
        step2.text(opener).tap()
        val request = nextScreen()
        val list = open<ChooseCommunityActivity>(request)
        tapText(list.window.decorView, name)
        val result = shadowOf(list)
        assertTrue(list.isFinishing)
        shadowOf(step2).receiveResult(request, result.resultCode, result.resultIntent)
        assertEquals(name, step2.text(opener).text.toString())
    }

    /** Lets answers still on their way (the account, beside the dictionary) arrive. */
    @Test
    fun job6_editsTheAvatarNicknameAndSignature() {
        loginByCode("13900000061")
        val info = open<UserInfoActivity>()
        pickImage(info, info.findViewById(R.id.ll_avatar), "me.jpg")
        waitForToast("修改成功")
        assertFalse(call(userApi.accountAsync()).headImg.isNullOrEmpty())

        info.findViewById<View>(R.id.ll_nickname).tap()
        val nickname = open<ChangeUserInfoActivity>(nextScreen())
        nickname.text(R.id.etNickname).type("小周")
        tapText(nickname.window.decorView, "保存")
        waitUntil("the nickname saved") { nickname.isFinishing }

        info.findViewById<View>(R.id.ll_sign).tap()
        val sign = open<ChangeUserInfoActivity>(nextScreen())
        val field = sign.findViewById<EditTextWithMaxNum>(R.id.et_sign)
        field.setText("一二三四五六七八九十一二三四五六七八九十多出来的字")
        assertEquals(20, field.text.length)
        tapText(sign.window.decorView, "保存")
        waitUntil("the signature saved") { sign.isFinishing }

        val again = open<UserInfoActivity>()
        waitUntil("the profile") { again.text(R.id.tv_nickname).text == "小周" }
        assertEquals("一二三四五六七八九十一二三四五六七八九十", again.text(R.id.tv_sign).text.toString())
    }

    @Test
    fun job7_changesThePhoneWithCodesToTheOldAndTheNewNumber() {
        loginByCode("13900000071")
        val first = open<ChangePhone1Activity>()
        assertEquals("13900000071", first.text(R.id.tv_phone).text.toString())
        val earlier = server.lastCode("13900000071")
        first.text(R.id.tvGetCode).tap()
        waitUntil("the code to the old phone") { server.lastCode("13900000071") != earlier }
        first.text(R.id.etCode).type(server.lastCode("13900000071"))
        first.text(R.id.tv_next).tap()

        val second = open<ChangePhone2Activity>(nextScreen())
        second.text(R.id.etPhone).type("13900000072")
        second.text(R.id.tvGetCode).tap()
        waitUntil("the code to the new phone") { server.lastCode("13900000072") != null }
        second.text(R.id.etCode).type(server.lastCode("13900000072"))
        second.text(R.id.et_idcard).type("110105199001020047")
        second.text(R.id.bt_change).tap()
        waitUntil("the change") { second.isFinishing }
        assertEquals("13900000072", call(userApi.accountAsync()).phone)
    }

    @Test
    fun job8_changesThePasswordAndTheNextLoginNeedsTheNewOne() {
        loginByCode("13900000081")
        val change = open<ChangePwdActivity>()
        change.text(R.id.et_old_pwd).type("none-yet")
        change.text(R.id.et_new_pwd).type("newpass88")
        change.text(R.id.et_new2_pwd).type("newpass88")
        change.text(R.id.bt_change).tap()
        waitUntil("the change") { change.isFinishing }

        Initial.TOKEN = ""
        loginByPassword("13900000081", "12345678")
        waitForToast("密码错误")
        loginByPassword("13900000081", "newpass88")
        assertEquals(ChooseIdentityActivity::class.java.name, nextScreen().screen())
        assertTrue(Initial.TOKEN.isNotEmpty())
    }

    @Test
    fun job9_logsOutLocally() {
        loginByCode("13800000002")
        JPushUtil.startPush(app, AppConfig.UID)
        val token = Initial.TOKEN
        val info = open<UserInfoActivity>()
        info.text(R.id.tvExit).tap()
        tapInDialog("确定")

        assertEquals(LoginByCodeActivity::class.java.name, nextScreen().screen())
        assertEquals("", Initial.TOKEN)
        assertFalse(AppConfig.IS_LOGIN)
        assertFalse(JPushUtil.isPushOn)
        Initial.TOKEN = token // local only: the server still knows the session
        assertEquals("13800000002", call(userApi.accountAsync()).phone)
    }

    @Test
    fun job9_cancelsTheAccountWhichCannotLogInAsBefore() {
        loginByCode("13900000091")
        val uid = AppConfig.UID
        val token = Initial.TOKEN
        val cancel = open<CancelAccountActivity>()
        cancel.findViewById<View>(R.id.bt_change).tap()
        tapInDialog("确定")

        assertEquals(LoginByCodeActivity::class.java.name, nextScreen().screen())
        waitForToast("注销成功")
        assertEquals("", Initial.TOKEN)
        assertFalse(JPushUtil.isPushOn)
        Initial.TOKEN = token
        val refused = runBlocking { runCatching { call(userApi.accountAsync()) }.exceptionOrNull() }
        assertEquals(403, (refused as RequestException).code)
        Initial.TOKEN = ""
        loginByCode("13900000091")
        assertNotEquals(uid, AppConfig.UID)
    }

    @Test
    fun job10_aLandlordSwitchesToTenantFromTheMineTab() {
        loginByCode("13800000001")
        assertEquals(AppConfig.FANGDONG, AppConfig.USER_TYPE)
        val main = open<MainActivity>()
        main.findViewById<BottomView>(R.id.mBottomView).setCurrentItem(4)
        tapText(main.window.decorView, "切换为租客")
        val switch = open<ChangeUserTypeActivity>(nextScreen())
        switch.text(R.id.tv_change).tap()

        assertEquals(AppConfig.ZUKE, AppConfig.USER_TYPE)
        val restarted = open<MainActivity>(nextScreen())
        restarted.findViewById<BottomView>(R.id.mBottomView).setCurrentItem(4)
        waitUntil("the tenant's Mine tab") { restarted.window.decorView.find("切换为房东") != null }
    }

    // ---- rules ----

    @Test
    fun realNameChecksItsFieldsAndTheServerRefusesABadIdNumber() {
        val step1 = startVerifying("13900000101", R.id.rl_zuke)
        step1.text(R.id.tv_next).tap()
        waitForToast("请上传身份证人像面")
        fillStep1(step1, "", "12345")
        passLiveness(step1)
        waitForToast("请输入真实姓名")
        step1.text(R.id.et_name).type("孙一")
        step1.text(R.id.tv_birthday).type("")
        step1.text(R.id.tv_next).tap()
        passLiveness(step1)
        waitForToast("请选择出生日期")
        step1.text(R.id.tv_birthday).type("1990-1-2")
        step1.text(R.id.tv_next).tap()
        passLiveness(step1)
        waitForToast("证件号码格式不正确")
        assertFalse(step1.isFinishing)
        assertEquals(0, call(userApi.accountAsync()).status)
    }

    @Test
    fun theClaimAsksForRegionStreetAndCommunityInTurn() {
        loginByCode("13800000001")
        val step2 = open<AuthStep2Activity>()
        step2.text(R.id.tv_street).tap()
        waitForToast("请先选择地区")
        step2.text(R.id.tv_community).tap()
        waitForToast("请先选择街道")
        step2.text(R.id.tv_next).tap()
        waitForToast("请选择社区")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun passwordRulesStopTheChangeBeforeTheServer() {
        loginByCode("13800000002")
        val change = open<ChangePwdActivity>()
        change.text(R.id.et_old_pwd).type("12345678")
        change.text(R.id.et_new_pwd).type("short7!")
        change.text(R.id.et_new2_pwd).type("short7!")
        change.text(R.id.bt_change).tap()
        waitForToast(app.getString(R.string.tips_pwd_min_6))
        change.text(R.id.et_new_pwd).type("longer888")
        change.text(R.id.bt_change).tap()
        waitForToast(app.getString(R.string.tips_two_pwd_diff))
        assertFalse(change.isFinishing)
        change.text(R.id.et_old_pwd).type("wrong-old")
        change.text(R.id.et_new2_pwd).type("longer888")
        change.text(R.id.bt_change).tap()
        waitForToast("原密码错误")
        assertFalse(change.isFinishing)
    }

    @Test
    fun aPhoneChangeNeedsTheOwnIdNumberAndAFreeNumber() {
        loginByCode("13800000001")
        val second = open<ChangePhone2Activity>()
        second.text(R.id.etPhone).type("13800000002")
        second.text(R.id.etCode).type("123456")
        second.text(R.id.et_idcard).type("110105199001020047")
        second.text(R.id.bt_change).tap()
        waitForToast("身份证号码与实名信息不符")
        second.text(R.id.et_idcard).type("110105198005120012")
        second.text(R.id.bt_change).tap()
        waitForToast("该手机号已注册")
        assertFalse(second.isFinishing)
        assertEquals("13800000001", call(userApi.accountAsync()).phone)
    }

    @Test
    fun aRefusedSessionLogsOutToTheCodeLogin() {
        loginByCode("13800000002")
        JPushUtil.startPush(app, AppConfig.UID)
        Initial.TOKEN = "no-such-token"
        open<UserInfoActivity>()
        assertEquals(LoginByCodeActivity::class.java.name, nextScreen().screen())
        settle()
        assertEquals("", Initial.TOKEN)
        assertFalse(AppConfig.IS_LOGIN)
        assertFalse(JPushUtil.isPushOn)
    }
}
