/*
 * Drives the lock jobs of the app end to end under Robolectric: opening a lock by a Bluetooth hold
 * or by a remote request, applying for a lock from a to-do, and removing a lock from the house
 * tab. Each test taps real views and then opens the intent the app started next, so the steps
 * follow the app's own order of screens. Direct callServer requests set up or check server state,
 * such as a freshly claimed house or the list of houses the user may open. Sheets and date pickers
 * are read as the latest dialog, so each helper that reads one must come straight after the tap
 * that shows it.
 */
package com.ralsanex.app

import android.Manifest
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import cn.jzvd.JzvdStd
import androidx.fragment.app.FragmentActivity
import com.esign.esignsdk.h5.H5Activity
import com.inuker.bluetooth.library.BluetoothClient
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.ralsanex.app.main.MainActivity
import com.ralsanex.app.main.activity.lock.ApplySuccessActivity
import com.ralsanex.app.main.activity.lock.DemolitionLockActivity
import com.ralsanex.app.main.activity.lock.MeasureActivity
import com.ralsanex.app.main.activity.lock.MeasureHelpActivity
import com.ralsanex.app.main.activity.lock.OpenLockByLjlActivity
import com.ralsanex.app.main.activity.mine.MyTodoActivity
import com.ralsanex.app.main.fragment.HouseFragment
import com.ralsanex.app.main.fragment.MeasureFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class LockJobsTest {

    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val seededHouse = "阳光花园3栋2单元501室"
    /**
     * Only frames written to this MAC are checked in the Bluetooth test, so writes to other
     * devices are ignored.
     */
    private val seededMac = "D4:36:39:0A:12:01"

    /** Screens of earlier tests are never destroyed and would still hear this test's signing. */
    @Before
    fun forgetEarlierScreens() = forgetEventBusSubscribers()

    // ---- small helpers for this file ----

    private fun openableHouses(): String = callServer("GET", "api/anyu/app/house/houseOpenAccess").toString()

    /** Claims a new house for the logged-in landlord (which gives the lock to-do); returns its id and name. */
    private fun claimHouse(): Pair<String, String> {
        // The low five digits of the nanosecond clock make the community code and house number
        // unlikely to repeat between runs; for example 123456789 gives "56789". A value such as 42
        // gives a shorter number.
        val no = (System.nanoTime() % 100000).toString()
        callServer("POST", "api/anyu/app/house/house", JSONObject().put("community", "T$no").put("communityName", "锁测花园")
            .put("buildingNo", "1").put("unit", "1").put("houseNo", no).toString())
        // The list is fetched again after the claim because the id is not read from the POST's
        // answer.
        val houses = callServer("GET", "api/anyu/app/house/houseOwnerHouse").asJsonArray
        val name = "锁测花园1栋1单元${no}室"
        // The house is matched by its composed name, so the server is expected to name it from
        // community name, building, unit and number; first throws if no such house is listed.
        val house = houses.map { it.asJsonObject }.first { it["houseName"].asString == name }
        return house["houseId"].asString to name
    }

    /**
     * Depth-first search in child order. An exact text match always counts; with whole false, a
     * partial match also counts. Returns null when nothing matches.
     */
    private fun find(root: View, text: String, whole: Boolean = true): View? {
        if (root is TextView && (root.text.toString() == text || !whole && root.text.contains(text))) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text, whole)?.let { return it }
        return null
    }

    private fun tapText(root: View, text: String, whole: Boolean = true) {
        // The !! fails the test at once if the text is missing.
        var v = find(root, text, whole)!!
        // The label itself is often not the click target, so the walk climbs to the nearest
        // clickable ancestor.
        while (!v.isClickable) v = v.parent as View
        v.tap()
    }

    /** The toast that [action] leads to. */
    private fun toastOf(action: () -> Unit): String? {
        // Cleared first, so a toast from an earlier step is not taken as the answer to action.
        ShadowToast.reset()
        action()
        waitUntil("a toast") { lastToast() != null }
        return lastToast()
    }

    private fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Taps [opener] until its sheet lists [choice] (the list arrives from the server), then picks it. */
    private fun choose(opener: View, choice: String) {
        // Each round taps the opener and runs the main looper for 50 ms. A sheet without the
        // choice is dismissed, so the next tap opens a fresh sheet showing whatever the server has
        // returned by then.
        waitUntil("the choice $choice") {
            opener.tap()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val sheet = latestDialog() as? QMUIBottomSheet
            val found = sheet != null && find(sheet.window!!.decorView, choice) != null
            if (!found) sheet?.dismiss()
            found
        }
        // The sheet that ended the wait is still the latest dialog, so the choice is tapped there.
        tapText(latestDialog()!!.window!!.decorView, choice)
    }

    private fun pickToday(dateView: View) {
        // The picker's positive button accepts its preset date without changing it.
        dateView.tap()
        (latestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).tap()
    }

    /** Confirms the lock agreement dialog and signs on the e-sign page. */
    private fun continueAndSign() {
        // The permissions are granted before the tap, so the signing path does not stop on a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        tapText(latestDialog()!!.window!!.decorView, "继续")
        // Confirming the dialog starts the e-sign H5Activity, which is opened from the next
        // started intent.
        val sign = open<H5Activity>(nextScreen())
        tapText(sign.window.decorView, "确认签署")
    }

    /**
     * Returns the view of the first fragment of type F; requireView throws if that fragment has no
     * view yet.
     */
    private inline fun <reified F : androidx.fragment.app.Fragment> tab(screen: FragmentActivity): View =
        screen.supportFragmentManager.fragments.first { it is F }.requireView()

    /**
     * MeasureActivity holds more than one MeasureFragment, told apart by their "type" argument.
     * These tests use 1 for the booked-visit form and 0 for measuring oneself.
     */
    private fun measureTab(screen: FragmentActivity, type: Int): View =
        screen.supportFragmentManager.fragments.first { it is MeasureFragment && it.requireArguments().getInt("type") == type }.requireView()

    /**
     * Opens the lock screen straight from its extras, skipping the house chooser on the main
     * screen.
     */
    private fun lockScreen(houseId: String, name: String, mac: String): OpenLockByLjlActivity = open(
        Intent(app, OpenLockByLjlActivity::class.java).putExtra("houseName", name).putExtra("houseId", houseId).putExtra("mac", mac)
    )

    private fun hold(button: View, millis: Long) {
        // Only ACTION_DOWN is sent and the looper is advanced by millis, so the button sees a
        // press held that long with no release.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    // ---- job 29: open a lock by Bluetooth ----

    @Test
    fun theLockButtonOpensAHouseByBluetooth() {
        val main = open<MainActivity>(loginByCode("13800000001"))
        // The record is cleared here, so only the frames of this hold are checked.
        BluetoothClient.written.clear()
        // The lock icon lists the openable houses in a sheet; picking one starts the lock screen
        // for it.
        choose(main.findViewById(R.id.img_open_lock), seededHouse)
        val lock = open<OpenLockByLjlActivity>(nextScreen())
        assertEquals(seededHouse, lock.findViewById<TextView>(R.id.tv_house_name).text.toString())
        assertEquals("长按开锁", lock.findViewById<TextView>(R.id.tv_status).text.toString())

        // Taken in seconds before the hold, so the validity check below counts from it.
        val sentAt = System.currentTimeMillis() / 1000
        hold(lock.findViewById(R.id.bt_long), 2000)

        // The frame: a6, length, ff, the JSON message, ff, 6a, in zero-padded 20-byte writes to FFE0/FFE1.
        val frames = BluetoothClient.written.filter { it.mac == seededMac }
        assertTrue(frames.isNotEmpty())
        assertTrue(frames.all {
            it.bytes.size == 20 && it.service == UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB")
                && it.character == UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")
        })
        val bytes = frames.flatMap { it.bytes.toList() }.toByteArray()
        assertEquals(0xa6.toByte(), bytes[0])
        assertEquals(0xff.toByte(), bytes[2])
        // The length byte is the JSON length plus one, read unsigned so lengths above 127 do not
        // turn negative. For example, 0x5b (91) gives n = 90: the JSON sits in bytes 3 to 92, then
        // ff at 93, 6a at 94, and zero padding from 95.
        val n = (bytes[1].toInt() and 0xff) - 1
        assertEquals(0xff.toByte(), bytes[3 + n])
        assertEquals(0x6a.toByte(), bytes[4 + n])
        // Everything after the closing 6a is the zero padding that fills the last 20-byte write.
        assertTrue(bytes.drop(5 + n).all { it == 0.toByte() })
        // Decodes the n message bytes with the JVM default charset; JSONObject throws if they are
        // not one JSON object.
        val message = JSONObject(String(bytes, 3, n))
        assertEquals(12, message.getInt("msgType"))
        assertEquals(AppConfig.UID, message.getString("user"))
        // Valid for five minutes from the hold.
        assertTrue(message.getLong("vt") - sentAt in 299..302)
    }

    @Test
    fun lettingGoEarlyWritesNothingAndNoHousesSaysSo() {
        // The server is referenced first because no login call comes before this lock screen.
        server
        val lock = lockScreen("9101", seededHouse, seededMac)
        BluetoothClient.written.clear()
        val button = lock.findViewById<View>(R.id.bt_long)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // The release follows the press at once. The same 2000 ms as in the hold then passes, and
        // nothing may be written during it.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertTrue(BluetoothClient.written.isEmpty())

        // A new user has no house to open.
        loginByCode("13900000029")
        val main = open<MainActivity>()
        // Waiting for the pager means the lock icon is tapped only after the home tab is set up.
        waitUntil("the home tab") { main.findViewById<View>(R.id.mViewPager).isShown }
        main.findViewById<View>(R.id.img_open_lock).tap()
        assertEquals("暂无可开锁房间", lastToast())
        // Besides the toast, no house sheet may appear.
        assertFalse(latestDialog() is QMUIBottomSheet)
    }

    // ---- job 30: open a lock remotely ----

    @Test
    fun theNbTabOpensTheDoorRemotely() {
        loginByCode("13800000001")
        val lock = lockScreen("9101", seededHouse, seededMac)
        // The remote button is found by its label and must answer with the success toast.
        assertEquals("开锁成功", toastOf { tapText(lock.window.decorView, "远程开锁") })
    }

    @Test
    fun remoteOpeningIsRefusedWithoutALockOrARight() {
        loginByCode("13800000001")
        // House 9102 is shown to have no lock installed.
        val noLock = lockScreen("9102", "绿城小区1栋1单元1203室", seededMac)
        assertEquals("该房屋未安装门锁", toastOf { tapText(noLock.window.decorView, "远程开锁") })

        // The second account is refused for the seeded house, which the first account can open.
        loginByCode("13800000002")
        val notMine = lockScreen("9101", seededHouse, seededMac)
        assertEquals("您没有该房屋的开门权限", toastOf { tapText(notMine.window.decorView, "远程开锁") })
    }

    // ---- job 33: apply for a lock ----

    @Test
    fun aLandlordAppliesForALockFromAToDo() {
        loginByCode("13800000001")
        // A newly claimed house gives the landlord a lock to-do for it.
        val (_, name) = claimHouse()
        val todo = open<MyTodoActivity>()
        // The to-do list loads in the background, and its row holds more than the house name, so a
        // partial match is used.
        waitUntil("the lock to-do") { find(todo.window.decorView, name, whole = false) != null }
        tapText(todo.window.decorView, name, whole = false)
        continueAndSign()

        // Both to-do tabs hear the signing; the one without the row's ids opens a measuring screen that closes itself.
        var next = nextScreen()
        // Intents without a house_id are skipped; nextScreen is called until one carries it.
        while (next.getStringExtra("house_id").isNullOrEmpty()) next = nextScreen()
        val measure = open<MeasureActivity>(next)
        val tab = measureTab(measure, 1)
        pickToday(tab.findViewById(R.id.tv_start_date))
        // The time slots come from the server, so choose keeps reopening the sheet until this slot
        // is listed.
        choose(tab.findViewById(R.id.ll_time), "09:00-11:00")
        // With rb_yd chosen, the success screen below reports the key as mailed.
        tab.findViewById<View>(R.id.rb_yd).tap()
        tab.findViewById<TextView>(R.id.et_name).type("王建国")
        tab.findViewById<TextView>(R.id.et_phone).type("13800000001")
        tab.findViewById<TextView>(R.id.et_address).type("阳光花园3栋2单元501室")
        tab.findViewById<View>(R.id.tv_submit).tap()

        val done = open<ApplySuccessActivity>(nextScreen())
        assertEquals("邮递钥匙", done.findViewById<TextView>(R.id.tv_type).text.toString())
        assertTrue(done.findViewById<TextView>(R.id.tv_time).text.endsWith("09:00-11:00"))
        // After the application, the new house appears among the openable houses.
        assertTrue(openableHouses().contains(name))
    }

    @Test
    fun measuringChecksItsFieldsAndTheAgreementAndOffersHelp() {
        loginByCode("13800000001")
        val (id, _) = claimHouse()
        val measure = open<MeasureActivity>(Intent(app, MeasureActivity::class.java).putExtra("house_id", id).putExtra("matter_id", ""))
        val booked = measureTab(measure, 1)
        val oneself = measureTab(measure, 0)

        booked.findViewById<View>(R.id.rb_yd).tap()
        // The checks come in a fixed order, each one reached by satisfying the one before. With
        // rb_yd chosen, the recipient's name is asked for first.
        booked.findViewById<View>(R.id.tv_submit).tap()
        assertEquals("请输入接收人姓名", lastToast())
        // Switching to rb_xx drops the need for a recipient, so the date check comes next.
        booked.findViewById<View>(R.id.rb_xx).tap()
        booked.findViewById<View>(R.id.tv_submit).tap()
        assertEquals("请选择预约日期", lastToast())
        pickToday(booked.findViewById(R.id.tv_start_date))
        booked.findViewById<View>(R.id.tv_submit).tap()
        assertEquals("请选择预约时间", lastToast())
        // Measuring it oneself asks for the door first.
        oneself.findViewById<View>(R.id.tv_submit).tap()
        assertEquals("请选择门的材质", lastToast())

        // Everything filled in, but the lock agreement is not signed: the server refuses.
        choose(booked.findViewById(R.id.ll_time), "13:00-15:00")
        // The house id is real but no agreement was signed, so the refusal comes from the server
        // as a toast.
        assertEquals("请先签署智能门锁协议", toastOf { booked.findViewById<View>(R.id.tv_submit).tap() })
        // A refused submission starts no screen.
        assertTrue(shadowOf(app).nextStartedActivity == null)

        // The help: the measuring page and the video, both from the server.
        oneself.findViewById<View>(R.id.tv_tips).tap()
        val help = open<MeasureHelpActivity>(nextScreen())
        // The help page loads the URL from the app's string resource.
        assertEquals(app.getString(R.string.lock_help_url), shadowOf(help.findViewById<WebView>(R.id.web_content)).lastLoadedUrl)
        val video = help.findViewById<JzvdStd>(R.id.jz_video)
        waitUntil("the help video") { video.jzDataSource != null }
        // A real connection is made to the video's URL, and its content type must be mp4 video.
        assertEquals("video/mp4", URL(video.jzDataSource.currentUrl.toString()).openConnection().contentType)
    }

    // ---- job 34: remove a lock ----

    @Test
    fun aLandlordRemovesALockFromTheHouseTab() {
        loginByCode("13800000001")
        val (id, name) = claimHouse()
        // The agreement request and a lock matter are made directly, so the house is openable
        // before the removal starts.
        callServer("POST", "api/anyu/app/contract/lockAgreementUrl", JSONObject().put("houseId", id).toString())
        callServer("POST", "api/anyu/app/lockMatter/lockMatter", JSONObject().put("houseId", id).put("serviceType", 0)
            .put("measuringStartTime", "2030-01-01 09:00:00").toString())
        assertTrue(openableHouses().contains(name))

        val main = open<MainActivity>()
        // Going to the mine tab and back to the house tab brings up HouseFragment.
        tapText(main.findViewById(R.id.mBottomView), "我的")
        tapText(main.findViewById(R.id.mBottomView), "房屋")
        val house = tab<HouseFragment>(main)
        choose(house.findViewById(R.id.tv_title), name)
        // This tap shows the agreement dialog that continueAndSign confirms.
        house.findViewById<View>(R.id.tv_ccms).tap()
        continueAndSign()

        val removal = open<DemolitionLockActivity>(nextScreen())
        pickToday(removal.findViewById(R.id.tv_start_date))
        choose(removal.findViewById(R.id.ll_time), "15:00-17:00")
        assertEquals("提交成功", toastOf { removal.findViewById<View>(R.id.tv_submit).tap() })
        // A successful removal closes its screen, and the house leaves the openable list.
        assertTrue(removal.isFinishing)
        assertFalse(openableHouses().contains(name))
    }
}
