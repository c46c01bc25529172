/*
 * Opens each screen straight from an intent built with its extras and checks what it shows or
 * where it leads. House cards are applied for, enabled or deleted at a lock whose answer closes
 * the card screen. Temporary passwords and contracts are first created by direct server calls,
 * then looked for on their screens. The lock tests pair a device through the scan flow and open it
 * by a long press. The fixed landlord and tenant numbers are logged in by code where a screen
 * needs a user.
 */
package com.ralsanex.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.bean.MessageBean
import com.ralsanex.app.core.widget.ViewStatusManager
import com.ralsanex.app.main.MainActivity
import com.ralsanex.app.main.activity.home.ContractManageActivity
import com.ralsanex.app.main.activity.home.JcwtSuccessActivity
import com.ralsanex.app.main.activity.home.MessageDetailActivity
import com.ralsanex.app.main.activity.home.SignContractActivity
import com.ralsanex.app.main.activity.home.SubmitResultsActivity
import com.ralsanex.app.main.activity.house.CreateHouseCardActivity
import com.ralsanex.app.main.activity.house.HousekeeperDetailActivity
import com.ralsanex.app.main.activity.house.MyHouseCardActivity
import com.ralsanex.app.main.activity.house.MyHouseCardDetailsActivity
import com.ralsanex.app.main.activity.house.MyHouseCardHistoryActivity
import com.ralsanex.app.main.activity.house.OpenHouseCardActivity
import com.ralsanex.app.main.activity.house.TempPasswordHistoryActivity
import com.ralsanex.app.main.activity.lock.OpenLockActivity
import com.ralsanex.app.main.activity.lock.OpenLockTestActivity
import com.ralsanex.app.main.activity.lock.PrepareAddDeviceActivity
import com.ralsanex.app.main.activity.lock.ScanDeviceActivity
import com.ralsanex.app.main.activity.todo.LandlordFeedbackActivity
import com.ralsanex.app.main.activity.todo.ReserveToSeeActivity
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.sdk.api.IResultCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

/** The screens from other versions that nothing opens, each started by its intent. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {

    private val landlord = "13800000001"
    private val tenant = "13800000002"
    /**
     * Both houseId and id are set, and the same bean is passed as the "data" extra to every house
     * screen.
     */
    private val house: HouseBean = Gson().fromJson("""{"houseId":"9101","id":"9101","houseName":"阳光花园3栋2单元501室"}""", HouseBean::class.java)

    private inline fun <reified T : Activity> intentOf(vararg extras: Pair<String, Any?>) =
        Intent(RuntimeEnvironment.getApplication(), T::class.java).putExtras(bundleOf(*extras))

    /**
     * Depth-first, exact-text search that returns the first match in child order, or null.
     */
    private fun View.withText(text: String): View? = if (this is TextView && this.text.toString() == text) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { g.getChildAt(it).withText(text) }.firstOrNull() }

    /**
     * An activity's texts are those of its decor view.
     */
    private fun Activity.texts() = window.decorView.texts()

    /** Holds a long-press control down until it reports its end. */
    private fun View.press() {
        val now = SystemClock.uptimeMillis()
        // Only ACTION_DOWN is sent, stamped with the current uptime, and the looper is not
        // advanced here, so callers wait for the control's result.
        dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    }

    // ---- house cards ----

    private fun applyForCard() {
        val create = open<CreateHouseCardActivity>(intentOf<CreateHouseCardActivity>("data" to house))
        // The online option is checked directly on the RadioGroup.
        create.findViewById<RadioGroup>(R.id.radio_check).check(R.id.rb_online)
        create.findViewById<TextView>(R.id.et_desc).type("门卡丢失，补办一张")
        create.findViewById<View>(R.id.tv_valid_time).tap()
        waitUntil("the validity options") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // The second item of the validity list is picked; the next line shows it reads as three
        // months.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(1)
        assertEquals("3个月", create.findViewById<TextView>(R.id.tv_valid_time).text.toString())
        create.findViewById<View>(R.id.bt_add).tap()
        // The create screen closes once the application is accepted.
        waitUntil("the application") { create.isFinishing }
    }

    /** The newest card row of a card list screen. */
    private fun newestCard(list: Activity): View {
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Rows are laid out after the list loads; the first child is taken as the newest card.
        waitUntil("the cards") { rows.childCount > 0 }
        return rows.getChildAt(0)
    }

    /** The card's instruction sent at the lock; the screen closes once the lock has done it. */
    private fun carryOutAtTheLock(intent: Intent) {
        val screen = open<OpenHouseCardActivity>(intent)
        // The status text reads as hold-to-open only once the lock link is up, so the press waits
        // for it.
        waitUntil("the lock link") { screen.findViewById<TextView>(R.id.tv_status)?.text == "长按开锁" }
        screen.findViewById<View>(R.id.bt_long).press()
        waitUntil("the lock's answer") { screen.isFinishing }
    }

    @Test
    fun aLandlordAppliesForAHouseCardAndEnablesItAtTheLock() {
        loginByCode(landlord)
        applyForCard()
        val card = newestCard(open<MyHouseCardActivity>(intentOf<MyHouseCardActivity>("data" to house)))
        // A new card is listed as waiting to be enabled, and after the lock step as in use.
        assertTrue(card.texts().contains("待启用"))
        card.tap()
        val details = open<MyHouseCardDetailsActivity>(nextScreen())
        details.findViewById<View>(R.id.bt_open_card).tap()
        carryOutAtTheLock(nextScreen())
        assertTrue(newestCard(open<MyHouseCardActivity>(intentOf<MyHouseCardActivity>("data" to house))).texts().contains("使用中"))
    }

    @Test
    fun aCardDeletedAtTheLockMovesToTheHistory() {
        loginByCode(landlord)
        applyForCard()
        newestCard(open<MyHouseCardActivity>(intentOf<MyHouseCardActivity>("data" to house))).tap()
        val details = open<MyHouseCardDetailsActivity>(nextScreen())
        // The card number line is kept before deletion so it can be found in the history.
        val number = details.texts().first { it.startsWith("房卡编号") }
        details.findViewById<View>(R.id.bt_del_card).tap()
        carryOutAtTheLock(nextScreen())
        val history = newestCard(open<MyHouseCardHistoryActivity>(intentOf<MyHouseCardHistoryActivity>("data" to house))).texts()
        assertTrue(history.contains(number))
        assertTrue(history.contains("已删除"))
    }

    // ---- passwords, contracts, messages, people ----

    @Test
    fun thePasswordHistoryListsTheHousesPasswords() {
        loginByCode(landlord)
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        // The end time is 86,400,000 ms, one day, after now, in the format the server takes.
        val later = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() + 86400000L))
        // The server answers with the password as a plain string, which the list must then show.
        val password = callServer("POST", "api/anyu/app/openAccess/openAccessPassword", """{"houseId":"9101","startTime":"$now","endTime":"$later"}""").asString
        val screen = open<TempPasswordHistoryActivity>(intentOf<TempPasswordHistoryActivity>("data" to house))
        waitUntil("the passwords") { screen.texts().contains(password) }

        // A refresh of a house without passwords ends its spinner.
        val none = Gson().fromJson("""{"houseId":"9102","id":"9102"}""", HouseBean::class.java)
        val empty = open<TempPasswordHistoryActivity>(intentOf<TempPasswordHistoryActivity>("data" to none))
        waitUntil("the empty list") { empty.texts().contains("未生成过临时密码") }
        val layout = empty.findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.mSmartRefreshLayout)
        layout.autoRefresh()
        // The wait ends when no ProgressBar child of the layout is still shown.
        waitUntil("the spinner to stop") { (0 until layout.childCount).none { layout.getChildAt(it) is android.widget.ProgressBar && layout.getChildAt(it).isShown } }
    }

    @Test
    fun contractManagementShowsTheOnlineContractAndReports() {
        loginByCode(landlord)
        val url = callServer("POST", "api/anyu/app/rentalRecords/addRentalRecords", """{"houseId":"9102","rentalType":1,"startTime":"2031-01-01",
            "endTime":"2031-12-31","rental":"3000","customerList":[{"customerId":"9002","customerType":2}]}""").asString
        // The contract id is the part of the returned URL between "esign/" and "?"; for
        // esign/77?x=1 it is 77.
        val id = url.substringAfter("esign/").substringBefore("?")
        val screen = open<ContractManageActivity>(intentOf<ContractManageActivity>("type" to 0, "id" to id))
        // Submission waits until the status view reports success, meaning the contract has loaded.
        waitUntil("the contract") { screen.findViewById<ViewStatusManager>(R.id.mViewStatusManager)?.status == ViewStatusManager.ViewStatus.success }
        screen.findViewById<View>(R.id.tv_submit).tap()
        val next = nextScreen()
        assertEquals(SubmitResultsActivity::class.java.name, next.component!!.className)
        // Submitting leads to the result screen, whose title reads as report filed.
        assertEquals("报备成功", next.getStringExtra("title"))
    }

    @Test
    fun aTenantSigningAContractSeesItSigned() {
        loginByCode(tenant)
        val screen = open<SignContractActivity>()
        // The page builds its submit button only after it loads.
        waitUntil("the contract page") { screen.findViewById<View>(R.id.tv_submit) != null }
        screen.findViewById<View>(R.id.tv_submit).tap()
        val next = nextScreen()
        assertEquals(SubmitResultsActivity::class.java.name, next.component!!.className)
        assertEquals("签订成功", next.getStringExtra("title"))
    }

    @Test
    fun theTerminationResultShowsTheHouseAndLeadsHome() {
        val screen = open<JcwtSuccessActivity>(intentOf<JcwtSuccessActivity>("house" to house.houseName))
        assertTrue(screen.texts().contains(house.houseName))
        screen.findViewById<View>(R.id.tv_to_home).tap()
        // The button starts the main screen and closes this one.
        assertEquals(MainActivity::class.java.name, nextScreen().component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aMessageShowsItsTitleContentAndTime() {
        val message = MessageBean.Record("门锁电量低（15%）", "1", "2024-05-01 10:00:00", 0, "未读", "设备报警", 6, "设备报警")
        val texts = open<MessageDetailActivity>(intentOf<MessageDetailActivity>("data" to message)).texts()
        // The type, content and time passed in the record must all appear on the screen.
        assertTrue(texts.containsAll(listOf("设备报警", "门锁电量低（15%）", "2024-05-01 10:00:00")))
    }

    @Test
    fun theHousekeeperCanBeCalledAfterConfirming() {
        val screen = open<HousekeeperDetailActivity>(intentOf<HousekeeperDetailActivity>("id" to "9003"))
        screen.findViewById<View>(R.id.bt_take_phone).tap()
        // The call goes through only after the dialog's confirm button is tapped.
        ShadowDialog.getLatestDialog().window!!.decorView.withText("确定")!!.tap()
        val call = nextScreen()
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:123", call.dataString)
    }

    @Test
    fun aViewingRequestIsAnsweredOnTheFeedbackScreen() {
        val screen = open<ReserveToSeeActivity>(intentOf<ReserveToSeeActivity>("id" to "1"))
        screen.findViewById<View>(R.id.tv_agree).tap()
        val next = nextScreen()
        assertEquals(LandlordFeedbackActivity::class.java.name, next.component!!.className)
        // Agreeing forwards the agreement to the feedback screen as its "type".
        assertEquals("同意", next.getStringExtra("type"))
    }

    // ---- locks ----

    @Test
    fun aLandlordPairsALockAndOpensItByBluetooth() {
        loginByCode(landlord)
        // Location permissions are granted up front, since the scan for nearby locks needs them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val prepare = open<PrepareAddDeviceActivity>(intentOf<PrepareAddDeviceActivity>("houseName" to "和平里7栋3单元302室", "houseId" to "9103", "familyId" to "9303"))
        prepare.findViewById<View>(R.id.tv_next).tap()
        val scan = open<ScanDeviceActivity>(nextScreen())
        // The scan screen fills in the device name once a lock is found nearby.
        waitUntil("the lock nearby") { scan.findViewById<TextView>(R.id.tv_device_name).text == "智能门锁" }
        scan.findViewById<View>(R.id.tv_add).tap()
        val opening = nextScreen()
        assertEquals("设备添加成功", lastToast())
        // The add step passes the new device's id to the opening screen, and the finally block
        // uses it.
        val deviceId = opening.getStringExtra("deviceId")!!
        try {
            val lock = open<OpenLockActivity>(opening)
            // The Bluetooth tab's layer appears only after the screen has loaded.
            waitUntil("the Bluetooth tab") { lock.findViewById<View>(R.id.layer) != null }
            lock.findViewById<View>(R.id.layer).tap()
            waitUntil("the lock link") { lock.findViewById<TextView>(R.id.tv_status).text == "长按开锁" }
            lock.findViewById<View>(R.id.bt_long).press()
            lock.findViewById<View>(R.id.tv_history).let { history ->
                waitUntil("the opening") { history.tap(); lastToast() == "开锁记录数量：1" }
            }
        } finally {
            // The stand-in radio hears the lock for pairing again.
            TuyaHomeSdk.newDeviceInstance(deviceId).removeDevice(object : IResultCallback {
                // The removal result is ignored, so a cleanup failure cannot hide the test's own
                // outcome.
                override fun onError(code: String?, error: String?) {}
                override fun onSuccess() {}
            })
        }
    }

    @Test
    fun theLockTestScreenShowsTheHouse() {
        val screen = open<OpenLockTestActivity>(intentOf<OpenLockTestActivity>("houseName" to "和平里7栋3单元302室", "homeId" to "9303", "deviceId" to ""))
        // The house name passed as an extra is shown as it is.
        assertEquals("和平里7栋3单元302室", screen.findViewById<TextView>(R.id.tv_house_name).text.toString())
    }
}
