/*
 * Drives the app's house-tab screens under Robolectric, one test per job, switching between three
 * phone accounts by logging in afresh each time the acting user changes. Tests first set up state
 * through direct server calls (listings, paper leases, delegations, whitelist applications). They
 * then open activities, type into fields, answer dialogs and date or time pickers, and follow each
 * launched intent with expectScreen or nextScreen before opening the next screen by hand. Results
 * are checked on screen (rows, toasts, result titles) and again by querying the server afterwards.
 * tenantLease and roomLease create a lease only when none is found, so a test works whether or not
 * an earlier test already made one.
 */
package com.ralsanex.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.bean.MatterBean
import com.ralsanex.app.main.activity.home.DeviceInfoActivity
import com.ralsanex.app.main.activity.home.EntrustHouseActivity
import com.ralsanex.app.main.activity.home.SubmitResultsActivity
import com.ralsanex.app.main.activity.house.AddPasswordActivity
import com.ralsanex.app.main.activity.house.AddPermissionActivity
import com.ralsanex.app.main.activity.house.ApplyTerminationActivity
import com.ralsanex.app.main.activity.house.ApplyWhitelistActivity
import com.ralsanex.app.main.activity.house.CohabitantActivity
import com.ralsanex.app.main.activity.house.CommissionedRentActivity
import com.ralsanex.app.main.activity.house.HistoryPermissionActivity
import com.ralsanex.app.main.activity.house.HouseListActivity
import com.ralsanex.app.main.activity.house.HousekeeperActivity
import com.ralsanex.app.main.activity.house.PDFViewActivity
import com.ralsanex.app.main.activity.house.PermissionActivity
import com.ralsanex.app.main.activity.house.ReleaseHouseStep1Activity
import com.ralsanex.app.main.activity.house.ReleaseHouseStep2Activity
import com.ralsanex.app.main.activity.house.ReleaseSuccessActivity
import com.ralsanex.app.main.activity.house.TempPasswordActivity
import com.ralsanex.app.main.activity.house.WhitelistActivity
import com.ralsanex.app.main.activity.lock.OfflineContractActivity
import com.ralsanex.app.main.activity.mine.MyContractActivity
import com.ralsanex.app.main.activity.mine.MySendActivity
import com.ralsanex.app.main.activity.report.AddRenterActivity
import com.ralsanex.app.main.activity.report.ChooseContractActivity
import com.ralsanex.app.main.activity.report.RegulationsActivity
import com.ralsanex.app.main.activity.report.RentalInforConfigActivity
import com.ralsanex.app.main.activity.report.RenterListActivity
import com.ralsanex.app.main.activity.todo.LandlordFeedbackActivity
import com.ralsanex.app.main.activity.todo.TerminationActivity
import com.ralsanex.app.main.activity.todo.WhitelistDetailActivity
import com.ralsanex.app.main.fragment.mine.MyReleaseFragment
import com.liulishuo.filedownloader.services.FileDownloadService
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 18-28, 31, 32 and 40: the house tab's releasing, reporting and managing of rentals. */
@RunWith(RobolectricTestRunner::class)
class HouseJobsTest {
    /**
     * A getter runs on each use, so every test reads the application of its own Robolectric run
     * rather than one fixed when the instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The calendar year, taken once per test instance. Every picked date is an offset of at least
     * one year from it, which keeps those dates after today.
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR)

    @Before
    fun grant() {
        // Granted before each test, so permission checks in the opened screens pass without a
        // system prompt having to be answered.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    /** Screens left open by one test (or by another user's phone) must not answer later e-sign events. */
    @After
    fun freshEventBus() = forgetEventBusSubscribers()

    // ---- helpers ----

    /** Logs in on a phone of the user's own. */
    private fun login(phone: String) {
        // Subscribers are also cleared here, not only after each test, because several tests
        // switch accounts mid-test, and screens the previous user opened would otherwise still be
        // subscribed.
        freshEventBus()
        loginByCode(phone)
    }

    /** A listing of the landlord's, made through the server, to work on in My listings. */
    private fun listing(rental: String) = callServer("POST", "api/anyu/app/rent/rent", """{"houseId":"9102","rentType":1,"rental":"$rental",
        "towards":2,"rentalMode":1,"area":"56","floor":"12","allFloor":"26","feature":"1","furniture":"1","text":"两居"}""")

    /**
     * Decodes the landlord's house whose id equals houseId. first throws NoSuchElementException
     * when no such house is listed, which fails the test; callers log in as LANDLORD first.
     */
    private fun landlordHouse(houseId: String): HouseBean = Gson().fromJson(
        callServer("GET", "api/anyu/app/house/houseOwnerHouse").asJsonArray.first { it.asJsonObject["id"].asString == houseId }, HouseBean::class.java)

    /** Lets [houseId] (its room [roomId], or the whole house) to the tenant from today, with a paper contract. */
    private fun paperLease(houseId: String, roomId: String = "") = callServer("POST", "api/anyu/app/rentalRecords/addRentalRecords",
        """{"houseId":"$houseId","rentalType":${if (roomId.isEmpty()) 1 else 2},"roomId":"$roomId","rental":"3000",
        "startTime":"${String.format("%tF", Calendar.getInstance())}","endTime":"${year + 1}-12-31",
        "customerList":[{"customerId":"9002","customerType":2}],"contract":{"fileType":2,"status":"3","fileId":""}}""")

    /** The tenant's house with a lease in force, made by the landlord with a paper contract when there is none. */
    private fun tenantLease(): HouseBean {
        // The tenant's own houses are checked first, and only an empty list leads to creating a
        // lease. Repeated calls therefore reuse the same lease.
        login(TENANT)
        var houses = callServer("GET", "api/anyu/app/house/customerHouse").asJsonArray
        if (houses.size() == 0) {
            login(LANDLORD)
            // Takes the first of the three houses whose rentStatus lies in 2..4. For example, if
            // 9102 has status 1 and 9101 has 3, 9101 is leased. With no match, first throws.
            val free = listOf("9102", "9101", "9103").first { landlordHouse(it).rentStatus in 2..4 }
            paperLease(free)
            // Logs back in as the tenant, so the list fetched next and every later step in the
            // caller belong to the tenant.
            login(TENANT)
            houses = callServer("GET", "api/anyu/app/house/customerHouse").asJsonArray
        }
        // Only the first house is returned, even when the tenant has several.
        return Gson().fromJson(houses[0], HouseBean::class.java)
    }

    /**
     * Flattens a view tree depth-first, parent before children. A LinearLayout holding a TextView
     * and a FrameLayout that wraps a Button yields [LinearLayout, TextView, FrameLayout, Button].
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /** The shown text [label] in the latest dialog, if it is showing. */
    private fun shown(label: String): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
        // Needs an exact text match and isShown, so a hidden view with the same label is skipped.
        // When no dialog has ever been shown, or the latest one is closed, the result is null.
        all(it.window!!.decorView).firstOrNull { v -> v is TextView && v.text.toString() == label && v.isShown }
    }

    /** Taps the nearest clickable view around [view]. */
    private fun tapAround(view: View) {
        var v = view
        // Choice labels are often plain TextViews inside a clickable row, and climbing the parents
        // reaches that row. If nothing up to the root is clickable, the root itself is tapped.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.tap()
    }

    /** Taps the choice [label] in the open sheet or dialog. */
    private fun pick(label: String) {
        // After the wait, shown is called again for a fresh lookup, because the view found during
        // polling is not kept.
        waitUntil("the choice $label") { shown(label) != null }
        tapAround(shown(label)!!)
    }

    /** Taps [field] until its sheet offers [label] (the choices may still be loading), then picks it. */
    private fun choose(field: View, label: String) {
        // Counts the polls that fail to find the label, so the sheet is reopened only now and then
        // rather than on every poll.
        var tries = 0
        waitUntil("the choice $label") {
            val found = shown(label) != null
            // tries++ % 10 == 0 holds on failed polls 0, 10, 20 and so on. The first miss opens
            // the sheet at once, and later misses reopen it after nine more polls, giving the
            // choices time to load between reopenings.
            if (!found && tries++ % 10 == 0) {
                // The open dialog is dismissed before tapping the field again, so sheets do not
                // stack and shown keeps reading the newest one.
                ShadowDialog.getLatestDialog()?.dismiss()
                field.tap()
            }
            found
        }
        tapAround(shown(label)!!)
    }

    private fun pickDate(y: Int, m: Int, d: Int) {
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, while callers pass 1..12. pickDate(y, 3, 9)
        // therefore sets month index 2, which is March 9.
        dialog.updateDate(y, m - 1, d)
        // The positive button hands the chosen date to the screen's listener; updateDate alone
        // only moves the picker.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).tap()
    }

    /** Confirms the time picker, the year wheel moved by [years]. */
    private fun pickTime(years: Int = 0) {
        // Casts the latest dialog to AlertDialog, so it must be the time picker the caller just
        // opened.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The wheels come out in depth-first order, and the first one is treated as the year
        // wheel.
        val wheels = all(dialog.window!!.decorView).filterIsInstance<NumberPicker>()
        // With years = 1, a wheel showing year Y is moved to Y + 1. The default of 0 confirms the
        // preset time.
        wheels[0].value = wheels[0].value + years
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).tap()
    }

    private fun row(list: RecyclerView, position: Int): View {
        // findViewHolderForAdapterPosition stays null until the adapter has bound that position
        // and laid it out, which can lag behind the server load.
        waitUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The first row showing [text]. */
    private fun rowWith(list: RecyclerView, text: String): View {
        // Only attached children are searched, so a row scrolled off screen is not found. Matching
        // is by substring, so a row whose text contains a longer string also matches.
        waitUntil("a row with $text") { (0 until list.childCount).any { list.getChildAt(it).texts().any { t -> t.contains(text) } } }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().any { t -> t.contains(text) } }
    }

    private fun swipeDelete(row: View) {
        // The swipe menu is found by class name rather than by type. Its first child is tapped as
        // the action button, and first throws when the row has no filled menu.
        all(row).filterIsInstance<ViewGroup>().first { it.javaClass.simpleName == "SwipeMenuView" && it.childCount > 0 }.getChildAt(0).tap()
    }

    /** Taps the picture tile and answers the picker with one image. */
    private fun addPhoto(screen: Activity, list: RecyclerView) =
        pickImage(screen, row(list, list.adapter!!.itemCount - 1).findViewById(R.id.img_pic), "photo.png")

    /** Searches RenterList for [phone] and hands the person back to [screen]. */
    private fun chooseRenter(screen: Activity, phone: String) {
        // The intent the screen just started is captured, both to open RenterList from it and to
        // match the result to its request later.
        val asked = nextScreen()
        val renters = open<RenterListActivity>(asked)
        renters.findViewById<TextView>(R.id.etSearch).type(phone)
        renters.findViewById<View>(R.id.tv_search).tap()
        // The search is typed and submitted before the row is looked up, so the row matching the
        // phone number comes from the search results.
        rowWith(renters.findViewById(R.id.mRecyclerView), phone).tap()
        // Robolectric does not route results between activities by itself. receiveResult matches
        // the captured intent to the request screen made and hands it RenterList's result intent.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, shadowOf(renters).resultIntent)
    }

    /** Signs on the e-sign stand-in page the app opened. */
    private fun sign() {
        // Opens whatever activity the next started intent names, without checking its class.
        val page = open<Activity>(nextScreen())
        // Taps the view whose text is exactly 确认签署; first throws if the page has none.
        all(page.window.decorView).first { it is TextView && it.text.toString() == "确认签署" }.tap()
    }

    private fun expectScreen(kind: Class<*>): Intent {
        val next = nextScreen()
        // Compares class names of the started intent's component. An implicit intent has no
        // component, and the !! then throws.
        assertEquals(kind.name, next.component!!.className)
        return next
    }

    // ---- jobs ----

    @Test
    fun job18ReleaseAHouseInTwoStepsAndItIsInTheBrowseList() {
        // Releases a listing in two steps as the landlord, then checks it in the browse list.
        login(LANDLORD)
        val mine = open<MySendActivity>()
        // tv_right on My listings is expected to start step 1; expectScreen checks that before the
        // step is opened.
        mine.findViewById<View>(R.id.tv_right).tap()
        val step1 = open<ReleaseHouseStep1Activity>(expectScreen(ReleaseHouseStep1Activity::class.java))
        // The form is filled only after tv_next shows, so typing does not race the screen's setup.
        waitUntil("the form") { step1.findViewById<View>(R.id.tv_next).isShown }
        choose(step1.findViewById(R.id.tv_choose_house), "绿城小区1栋1单元1203室")
        choose(step1.findViewById(R.id.tv_toward), "南")
        step1.findViewById<TextView>(R.id.et_lc).type("12")
        step1.findViewById<TextView>(R.id.et_lzc).type("26")
        choose(step1.findViewById(R.id.tv_money_type), "押一付三")
        step1.findViewById<TextView>(R.id.et_money).type("3318")
        step1.findViewById<TextView>(R.id.et_areas).type("56")
        addPhoto(step1, step1.findViewById(R.id.recyclerView))
        step1.findViewById<View>(R.id.tv_next).tap()

        val step2 = open<ReleaseHouseStep2Activity>(expectScreen(ReleaseHouseStep2Activity::class.java))
        // Ticks the second row of rvFwts and the first row of rvPtss, one choice in each list.
        row(step2.findViewById(R.id.rvFwts), 1).findViewById<View>(R.id.cb).tap()
        row(step2.findViewById(R.id.rvPtss), 0).findViewById<View>(R.id.cb).tap()
        step2.findViewById<com.ralsanex.app.widget.EditTextWithMaxNum>(R.id.et_desc).setText("近地铁两居")
        step2.findViewById<View>(R.id.bt_commit).tap()
        expectScreen(ReleaseSuccessActivity::class.java)

        val browse = open<HouseListActivity>()
        // The rent 3318 identifies the new listing among others, and the same row must also name
        // the community.
        val listing = rowWith(browse.findViewById(R.id.mRecyclerView), "3318")
        assertTrue(listing.texts().any { it.contains("绿城小区") })
    }

    /** The two tabs of My listings: published, then history. */
    private fun tabs(mine: MySendActivity): List<MyReleaseFragment> {
        // Waits until both MyReleaseFragment instances exist and have views. Callers rely on list
        // order: index 0 is published and index 1 is history.
        waitUntil("the tabs") { mine.supportFragmentManager.fragments.filterIsInstance<MyReleaseFragment>().all { it.view != null } &&
            mine.supportFragmentManager.fragments.filterIsInstance<MyReleaseFragment>().size == 2 }
        return mine.supportFragmentManager.fragments.filterIsInstance<MyReleaseFragment>()
    }

    @Test
    fun job18EditARunningListingFromMyListings() {
        login(LANDLORD)
        // A listing is made through the server so the published tab holds a row with the
        // distinctive rent 2181.
        listing("2181")
        val mine = open<MySendActivity>()
        val list = tabs(mine)[0].requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        rowWith(list, "2181").findViewById<View>(R.id.tv_edit).tap()
        val step1 = open<ReleaseHouseStep1Activity>(expectScreen(ReleaseHouseStep1Activity::class.java))
        // Waits for the loaded listing to fill et_money before overwriting it; otherwise a late
        // load could replace the typed 2288.
        waitUntil("the listing") { step1.findViewById<TextView>(R.id.et_money).text.isNotEmpty() }
        step1.findViewById<TextView>(R.id.et_money).type("2288")
        step1.findViewById<View>(R.id.tv_next).tap()
        val step2 = open<ReleaseHouseStep2Activity>(expectScreen(ReleaseHouseStep2Activity::class.java))
        waitUntil("the features") { step2.findViewById<RecyclerView>(R.id.rvFwts).adapter!!.itemCount > 0 }
        step2.findViewById<View>(R.id.bt_commit).tap()
        expectScreen(ReleaseSuccessActivity::class.java)
        // Listings with delState 0 must include 2288 and none at 2181, which shows the edit
        // replaced the listing rather than adding another.
        val rents = callServer("POST", "api/anyu/app/rent/rentList", """{"delState":0}""").asJsonObject["records"].asJsonArray
        assertTrue(rents.any { it.asJsonObject["rental"].asString == "2288" })
        assertTrue(rents.none { it.asJsonObject["rental"].asString == "2181" })
    }

    @Test
    fun job19MyListingsUnpublishThenDeleteFromTheHistoryTab() {
        login(LANDLORD)
        listing("1919")
        val running = tabs(open())[0].requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        val row = rowWith(running, "1919")
        // The count is read before unpublishing, so the wait below checks that exactly one row
        // left.
        val before = running.adapter!!.itemCount
        row.findViewById<View>(R.id.img_send_more).tap()
        pick("取消发布此房源")
        pick("确定")
        waitUntil("the row to go") { running.adapter!!.itemCount == before - 1 }
        waitUntil("the message 取消成功") { lastToast() == "取消成功" }

        // Opening My listings again reloads both tabs, and index 1 is the history tab.
        val history = tabs(open())[1]
        val old = rowWith(history.requireView().findViewById(R.id.mRecyclerView), "1919")
        // texts() must contain 重新发布 exactly, as the history row's own action.
        assertTrue(old.texts().contains("重新发布"))
        old.findViewById<View>(R.id.img_send_more).tap()
        pick("删除")
        pick("确定")
        waitUntil("the deletion") { lastToast() == "删除成功" }
        // Checks that the deleted listing is also gone from the delState 1 records on the server.
        val left = callServer("POST", "api/anyu/app/rent/rentList", """{"delState":1}""").asJsonObject["records"].asJsonArray
        assertTrue(left.none { it.asJsonObject["rental"].asString == "1919" })
    }

    @Test
    fun job20EntrustAHouseThenCancelTheEntrustment() {
        login(LANDLORD)
        val entrust = open<EntrustHouseActivity>()
        val list = entrust.findViewById<RecyclerView>(R.id.mRecyclerView)
        rowWith(list, "绿城小区").tap()
        val form = open<CommissionedRentActivity>(expectScreen(CommissionedRentActivity::class.java))
        form.findViewById<View>(R.id.tv_start_date).tap()
        // The start date falls on January 1 next year and the end date one year later, both after
        // today.
        pickDate(year + 1, 1, 1)
        form.findViewById<View>(R.id.tv_end_date).tap()
        pickDate(year + 2, 1, 1)
        form.findViewById<View>(R.id.tv_submit).tap()
        sign()
        // Finishing the form is the sign that signing completed, and only then is the server's
        // delegation flag read.
        waitUntil("the form to close") { form.isFinishing }
        assertEquals(1, landlordHouse("9102").delegation)

        val again = open<EntrustHouseActivity>()
        rowWith(again.findViewById(R.id.mRecyclerView), "绿城小区").tap()
        // A second tap on the same house now brings up a dialog, and 继续 leads to signing the
        // cancellation.
        pick("继续")
        sign()
        val done = expectScreen(SubmitResultsActivity::class.java)
        assertEquals("解除委托成功", done.getStringExtra("title"))
        // The cancellation is checked by the delegation flag going from 1 back to 0 for house
        // 9102.
        assertEquals(0, landlordHouse("9102").delegation)
    }

    /** Regulations -> RentalInforConfig -> AddRenter (with RenterList) -> ChooseContract, up to the contract choice. */
    private fun reportUpToTheContract(from: Int, to: Int): ChooseContractActivity {
        // from and to are year offsets, so (2, 3) reports January 1 of year + 2 to January 1 of
        // year + 3. Each test uses its own offsets, which keeps its period apart from leases that
        // other tests create.
        login(LANDLORD)
        val rules = open<RegulationsActivity>()
        rules.findViewById<View>(R.id.tv_next).tap()
        val config = open<RentalInforConfigActivity>(expectScreen(RentalInforConfigActivity::class.java))
        choose(config.findViewById(R.id.tv_choose_house), "绿城小区1栋1单元1203室")
        config.findViewById<TextView>(R.id.et_czzj).type("3100")
        config.findViewById<View>(R.id.tv_start_date).tap()
        pickDate(year + from, 1, 1)
        config.findViewById<View>(R.id.tv_end_date).tap()
        pickDate(year + to, 1, 1)
        config.findViewById<View>(R.id.tv_next).tap()
        val renter = open<AddRenterActivity>(expectScreen(AddRenterActivity::class.java))
        renter.findViewById<View>(R.id.tv_add).tap()
        // Adds the tenant through RenterList. The phone shown on AddRenter afterwards proves the
        // result came back.
        chooseRenter(renter, TENANT)
        assertEquals(TENANT, renter.findViewById<TextView>(R.id.tv_phone).text.toString())
        renter.findViewById<View>(R.id.tv_next).tap()
        return open(expectScreen(ChooseContractActivity::class.java))
    }

    @Test
    fun job21ReportARentalWithAPaperContractAndTheTenantSeesIt() {
        val choose = reportUpToTheContract(2, 3)
        // rl_lxht leads to the paper contract route, which needs only a photo.
        choose.findViewById<View>(R.id.rl_lxht).tap()
        val offline = open<OfflineContractActivity>(expectScreen(OfflineContractActivity::class.java))
        addPhoto(offline, offline.findViewById(R.id.recyclerView))
        offline.findViewById<View>(R.id.tv_submit).tap()
        assertEquals("报备成功", expectScreen(SubmitResultsActivity::class.java).getStringExtra("title"))

        login(TENANT)
        // The tenant's own house list on the server must now hold the reported house.
        val leases = callServer("GET", "api/anyu/app/house/customerHouse").asJsonArray
        assertTrue(leases.any { it.asJsonObject["houseName"].asString == "绿城小区1栋1单元1203室" })
        val main = open<com.ralsanex.app.main.MainActivity>()
        // Page 1 of the main pager hosts HouseFragment. The wait below reads its tv_user once the
        // leased house has loaded.
        main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.mViewPager).currentItem = 1
        waitUntil("the leased house") {
            main.supportFragmentManager.fragments.firstOrNull { it is com.ralsanex.app.main.fragment.HouseFragment }
                ?.view?.findViewById<TextView>(R.id.tv_user)?.text?.toString() == "王建国"
        }
    }

    @Test
    fun anOnlineReportIsSignedByTheLandlordAndWaitsForTheTenant() {
        val choose = reportUpToTheContract(4, 5)
        // rl_zxht takes the online contract route, where the landlord signs first.
        choose.findViewById<View>(R.id.rl_zxht).tap()
        sign()
        assertEquals("报备成功", expectScreen(SubmitResultsActivity::class.java).getStringExtra("title"))
        login(TENANT)
        val todo = callServer("POST", "api/anyu/app/matter/matterPage", """{"state":1}""").asJsonObject["records"].asJsonArray
        // The tenant's open to-dos must include one with serviceType 26, which stands for the
        // tenant's turn to sign.
        assertTrue(todo.any { it.asJsonObject["serviceType"].asInt == 26 })
    }

    /** A house of the landlord's let by one room to the tenant, 和平里's first room let with a paper contract when there is none. */
    private fun roomLease(): HouseBean {
        login(LANDLORD)
        // Returns the first of the three houses whose rentStatus is outside 1..4 without creating
        // anything. The early return leaves the function from inside let.
        listOf("9103", "9101", "9102").map { landlordHouse(it) }.firstOrNull { it.rentStatus !in 1..4 }?.let { return it }
        // The first room of house 9103 is let. An empty room list makes [0] throw.
        val roomId = callServer("POST", "api/anyu/app/room/roomList", """{"houseId":"9103"}""").asJsonArray[0].asJsonObject["id"].asString
        paperLease("9103", roomId)
        return landlordHouse("9103")
    }

    /** From the House tab's 续约: the rules, then the rental screen with [rent] for a year from [from] years on. */
    private fun renew(house: HouseBean, from: Int, rent: String): RentalInforConfigActivity {
        // The house goes in as the "data" extra, as the House tab would pass it, so Regulations
        // and the rental screen start from that house.
        val rules = open<RegulationsActivity>(Intent(app, RegulationsActivity::class.java).putExtra("data", house))
        rules.findViewById<View>(R.id.tv_next).tap()
        val config = open<RentalInforConfigActivity>(expectScreen(RentalInforConfigActivity::class.java))
        config.findViewById<TextView>(R.id.et_czzj).type(rent)
        config.findViewById<View>(R.id.tv_start_date).tap()
        pickDate(year + from, 1, 1)
        config.findViewById<View>(R.id.tv_end_date).tap()
        // The end date is exactly one year after the start, so renew(h, 6, …) covers January 1 of
        // year + 6 to January 1 of year + 7.
        pickDate(year + from + 1, 1, 1)
        config.findViewById<View>(R.id.tv_next).tap()
        // The rental screen is returned so callers can check the fields it filled in from the
        // house.
        return config
    }

    @Test
    fun job22RenewALeaseFromTheHouseTab() {
        val lease = tenantLease()
        login(LANDLORD)
        // The lease is renewed from year + 6, an offset no other report in these tests uses.
        renew(landlordHouse(lease.houseId), 6, "3200")
        val renew = open<AddRenterActivity>(expectScreen(AddRenterActivity::class.java))
        // The renewal screen's tv_house_name must show the tenant 李小红 taken over from the lease.
        assertEquals("李小红", renew.findViewById<TextView>(R.id.tv_house_name).text.toString())
        renew.findViewById<View>(R.id.tv_next).tap()
        sign()
        assertEquals("提交成功", expectScreen(SubmitResultsActivity::class.java).getStringExtra("title"))

        // A lease of one room is renewed for that room, and the tenant is asked to sign that.
        val room = roomLease()
        val config = renew(room, 8, "3300")
        // A room lease must preset rb_fz and show the leased room in tv_czfj, both filled in from
        // the HouseBean.
        assertTrue(config.findViewById<RadioButton>(R.id.rb_fz).isChecked)
        assertEquals(room.room, config.findViewById<TextView>(R.id.tv_czfj).text.toString())
        open<AddRenterActivity>(expectScreen(AddRenterActivity::class.java)).findViewById<View>(R.id.tv_next).tap()
        sign()
        expectScreen(SubmitResultsActivity::class.java)
        // Among the open serviceType 26 to-dos, the one for this house whose orderDate starts with
        // year + 8 and a dash is this renewal, which tells it apart from earlier runs.
        val asked = callServer("POST", "api/anyu/app/matter/matterPage", """{"state":1,"serviceType":26}""").asJsonObject["records"].asJsonArray
            .map { it.asJsonObject }.first { it["houseId"].asString == room.houseId && it["orderDate"].asString.startsWith("${year + 8}-") }
        val info = callServer("GET", "api/anyu/app/rentalRecords/rentInfos/${asked["dataId"].asString}").asJsonObject
        // The stored rental record must read 合租, the same room and 3300元/月, in that order of
        // fields.
        assertEquals(listOf("合租", room.room, "3300元/月"), listOf("rentalType", "room", "rental").map { info[it].asString })
    }

    @Test
    fun job24TheTenantAppliesForTheWhitelistAndTheLandlordAgrees() {
        val lease = tenantLease()
        // The tenant's lease is passed as "data", and tv_house_name must show 王建国 from it.
        val apply = open<ApplyWhitelistActivity>(Intent(app, ApplyWhitelistActivity::class.java).putExtra("data", lease))
        assertEquals("王建国", apply.findViewById<TextView>(R.id.tv_house_name).text.toString())
        apply.findViewById<View>(R.id.tv_start_date).tap()
        // The application covers March 1 to March 9 next year.
        pickDate(year + 1, 3, 1)
        apply.findViewById<View>(R.id.tv_end_date).tap()
        pickDate(year + 1, 3, 9)
        apply.findViewById<com.ralsanex.app.widget.EditTextWithMaxNum>(R.id.et_reason).setText("亲友来访")
        apply.findViewById<View>(R.id.bt_commit).tap()
        waitUntil("the application") { apply.isFinishing }

        login(LANDLORD)
        val list = open<WhitelistActivity>(Intent(app, WhitelistActivity::class.java).putExtra("houseId", lease.houseId).putExtra("roomId", ""))
        // The list shows dates with unpadded month and day, so the row is found by year + 1
        // followed by -3-9.
        val application = rowWith(list.findViewById(R.id.mRecyclerView), "${year + 1}-3-9")
        assertEquals("租客", application.findViewById<TextView>(R.id.tv_type).text.toString())
        application.tap()
        val detail = open<WhitelistDetailActivity>(expectScreen(WhitelistDetailActivity::class.java))
        waitUntil("the application") { detail.findViewById<TextView>(R.id.tv_reason).text.toString() == "亲友来访" }
        detail.findViewById<View>(R.id.tv_agree).tap()
        waitUntil("the review") { detail.isFinishing }
        // The detail screen was started with the application's id, which is read back to query the
        // server.
        val id = detail.intent.getStringExtra("id")!!
        // A result of 2 marks the application as agreed. The refusal test expects 3 instead.
        assertEquals(2, callServer("GET", "api/anyu/app/applicationWhitelist/applicationWhitelist/$id").asJsonObject["result"].asInt)
    }

    @Test
    fun job25TheLandlordAppliesToTerminateAndTheTenantAgrees() {
        val lease = tenantLease()
        login(LANDLORD)
        // The landlord's view of the leased house is passed to the form, not the tenant's
        // HouseBean.
        val apply = open<ApplyTerminationActivity>(Intent(app, ApplyTerminationActivity::class.java).putExtra("data", landlordHouse(lease.houseId)))
        apply.findViewById<View>(R.id.tv_end_date).tap()
        pickDate(year + 1, 6, 30)
        // 500 is typed into et_return_money and 0 into tv_payment_money.
        apply.findViewById<TextView>(R.id.et_return_money).type("500")
        apply.findViewById<TextView>(R.id.tv_payment_money).type("0")
        apply.findViewById<View>(R.id.bt_commit).tap()
        sign()
        assertEquals("提交成功", expectScreen(SubmitResultsActivity::class.java).getStringExtra("title"))

        login(TENANT)
        val todo = callServer("POST", "api/anyu/app/matter/matterPage", """{"state":1,"serviceType":28}""").asJsonObject["records"].asJsonArray
        // The tenant's first open serviceType 28 to-do is decoded into MatterBean.Record and
        // handed to the review screen.
        val matter = Gson().fromJson(todo[0], MatterBean.Record::class.java)
        val review = open<TerminationActivity>(Intent(app, TerminationActivity::class.java).putExtra("data", matter))
        // The typed 500 comes back formatted as 500.0, and that text shows the terms have loaded.
        waitUntil("the terms") { review.findViewById<TextView>(R.id.tv_return_money).text.toString() == "500.0" }
        review.findViewById<View>(R.id.tv_agree).tap()
        sign()
        assertEquals("解约成功", expectScreen(SubmitResultsActivity::class.java).getStringExtra("title"))
        val ends = callServer("GET", "api/anyu/app/house/customerHouse").asJsonArray.map { it.asJsonObject["endTime"].asString }
        // The lease's endTime must now be June 30 of next year, with zero-padded month and day.
        // The list is printed if the check fails.
        assertTrue(ends.toString(), ends.contains("${year + 1}-06-30"))
    }

    @Test
    fun job26ViewAContractAsADownloadedFile() {
        login(LANDLORD)
        // A delegation contract is made for house 9103 so My contracts has a row to open.
        callServer("POST", "api/anyu/app/contract/delegation", """{"houseId":"9103","startDate":"${year + 1}-1-1","endDate":"${year + 2}-1-1"}""")
        // The system binds the downloader's service for the app.
        val service = Robolectric.setupService(FileDownloadService.SeparateProcessService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, FileDownloadService.SeparateProcessService::class.java),
            service.onBind(Intent(app, FileDownloadService.SeparateProcessService::class.java)))
        val contracts = open<MyContractActivity>()
        row(contracts.findViewById(R.id.mRecyclerView), 0).tap()
        val next = expectScreen(PDFViewActivity::class.java)
        val viewer = open<PDFViewActivity>(next)
        // A FileReaderView appearing anywhere in the viewer's tree shows the download reached the
        // reader.
        waitUntil("the document") {
            all(viewer.window.decorView).any { it is com.ycbjie.webviewlib.FileReaderView }
        }
        assertTrue(viewer.window.decorView.texts().any { it.contains("在线合同.pdf") })
    }

    @Test
    fun job27TheTenantAddsACohabitantAndDeletesThem() {
        val lease = tenantLease()
        val people = open<CohabitantActivity>(Intent(app, CohabitantActivity::class.java).putExtra("data", lease))
        val list = people.findViewById<RecyclerView>(R.id.recyclerview)
        people.findViewById<View>(R.id.tv_add_renter).tap()
        // KEEPER is chosen through RenterList, and the screen is expected to add the person once
        // the result arrives.
        chooseRenter(people, KEEPER)
        waitUntil("the cohabitant") { lastToast() == "添加成功" }
        val added = rowWith(list, KEEPER)
        // Deletes through the row's swipe menu rather than a separate screen.
        swipeDelete(added)
        waitUntil("the deletion") { lastToast() == "删除成功" }
        // Matches whole texts, so any row still showing KEEPER keeps the wait going.
        waitUntil("the list") { (0 until list.childCount).none { list.getChildAt(it).texts().contains(KEEPER) } }
        val left = callServer("POST", "api/anyu/app/cohabitant/cohabitantList", """{"houseId":"${lease.houseId}"}""").asJsonArray
        // The server's cohabitant list for the house must no longer hold the phone number.
        assertTrue(left.none { it.asJsonObject["phone"].asString == KEEPER })
    }

    @Test
    fun job28DevicesAndTheirSelfCheck() {
        login(LANDLORD)
        val devices = open<DeviceInfoActivity>()
        val list = devices.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Waits until the lock's row is listed before inspecting the gateway.
        rowWith(list, "智能门锁")
        // The dot shows the device's state, here online, whatever its kind.
        val dot = rowWith(list, "网关").findViewById<android.widget.ImageView>(R.id.img_status).drawable
        // createdFromResId ties the drawable back to R.mipmap.ic_green, the resource set for an
        // online device.
        assertEquals(R.mipmap.ic_green, shadowOf(dot).createdFromResId)
        // tv_right starts the self-check; the toast 自检成功 confirms it.
        devices.findViewById<View>(R.id.tv_right).tap()
        waitUntil("the self-check") { lastToast() == "自检成功" }
        // The gateway row must still be listed after the self-check.
        rowWith(list, "网关")
    }

    @Test
    fun job31ATemporaryPasswordIsAddedAndListed() {
        login(LANDLORD)
        // Uses the first of 9101 and 9103 with rentStatus in 2..4 and a lockId other than "0".
        // first throws when neither qualifies.
        val house = listOf("9101", "9103").map { landlordHouse(it) }.first { it.rentStatus in 2..4 && it.lockId != "0" }
        val passwords = open<TempPasswordActivity>(Intent(app, TempPasswordActivity::class.java).putExtra("data", house))
        passwords.findViewById<View>(R.id.bt_add).tap()
        val add = open<AddPasswordActivity>(expectScreen(AddPasswordActivity::class.java))
        add.findViewById<View>(R.id.tv_start_time).tap()
        pickTime()
        // With only a start time chosen, tapping add must stop at 请选择结束时间.
        add.findViewById<View>(R.id.tv_add).tap()
        waitForToast("请选择结束时间")
        add.findViewById<View>(R.id.tv_end_time).tap()
        // The end time is one year after the start.
        pickTime(1)
        add.findViewById<View>(R.id.tv_add).tap()
        waitUntil("the password") { add.isFinishing }
        val again = open<TempPasswordActivity>(Intent(app, TempPasswordActivity::class.java).putExtra("data", house))
        val row = row(again.findViewById(R.id.mRecyclerView), 0)
        // The listed password must be exactly four digits.
        assertTrue(row.findViewById<TextView>(R.id.tv_pwd).text.matches(Regex("\\d{4}")))
        val stored = callServer("POST", "api/anyu/app/openAccess/tempPasswordList", """{"houseId":"${house.houseId}"}""").asJsonArray[0].asJsonObject
        // The screen shows the end time without seconds and the server stores it with :00, so the
        // shown text plus :00 must equal the stored endTime.
        assertEquals(add.findViewById<TextView>(R.id.tv_end_time).text.toString() + ":00", stored["endTime"].asString)
    }

    @Test
    fun job32ATemporaryPermissionIsAddedDeletedAndInTheHistory() {
        login(LANDLORD)
        // The house is picked with the same rule as the password test.
        val house = listOf("9101", "9103").map { landlordHouse(it) }.first { it.rentStatus in 2..4 && it.lockId != "0" }
        val permissions = open<PermissionActivity>(Intent(app, PermissionActivity::class.java).putExtra("data", house))
        permissions.findViewById<View>(R.id.bt_add).tap()
        val add = open<AddPermissionActivity>(expectScreen(AddPermissionActivity::class.java))
        add.findViewById<View>(R.id.tv_user).tap()
        // The permission is given to KEEPER, whose row then shows 张管家.
        chooseRenter(add, KEEPER)
        add.findViewById<View>(R.id.tv_start_time).tap()
        pickTime()
        add.findViewById<View>(R.id.tv_end_time).tap()
        pickTime(1)
        add.findViewById<View>(R.id.tv_add).tap()
        waitUntil("the permission") { add.isFinishing }

        val fresh = open<PermissionActivity>(Intent(app, PermissionActivity::class.java).putExtra("data", house))
        // A fresh screen is opened so the list reflects the added permission before it is deleted.
        swipeDelete(rowWith(fresh.findViewById(R.id.mRecyclerView), "张管家"))
        waitUntil("the deletion") { lastToast() == "删除成功" }

        // tv_right opens the history, where the deleted permission must still be listed.
        fresh.findViewById<View>(R.id.tv_right).tap()
        val history = open<HistoryPermissionActivity>(expectScreen(HistoryPermissionActivity::class.java))
        rowWith(history.findViewById(R.id.mRecyclerView), "张管家")
    }

    @Test
    fun job40HousekeeperContactsTapToDial() {
        login(TENANT)
        val keepers = open<HousekeeperActivity>(Intent(app, HousekeeperActivity::class.java).putExtra("id", "9101"))
        // Tapping the keeper's row asks first; confirming starts the dialler.
        rowWith(keepers.findViewById(R.id.mRecyclerView), "张管家").tap()
        pick("确定")
        val dial = nextScreen()
        // ACTION_DIAL only fills in the dialler with tel: and the keeper's number, and it needs no
        // CALL_PHONE permission.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:$KEEPER", dial.data.toString())
    }

    // ---- the rules these jobs rest on ----

    @Test
    fun theListingFormsStopAtTheFirstMissingField() {
        login(LANDLORD)
        // Opened with no extras, so the form starts empty.
        val step1 = open<ReleaseHouseStep1Activity>()
        waitUntil("the form") { step1.findViewById<View>(R.id.tv_next).isShown }
        // With nothing filled, the first complaint is the missing house.
        step1.findViewById<View>(R.id.tv_next).tap()
        waitUntil("the message 请选择房屋") { lastToast() == "请选择房屋" }
        choose(step1.findViewById(R.id.tv_choose_house), "绿城小区1栋1单元1203室")
        step1.findViewById<View>(R.id.tv_next).tap()
        // Once the house is chosen, the next complaint is the orientation, which shows the fields
        // are checked one at a time in order.
        waitUntil("the message 请选择朝向") { lastToast() == "请选择朝向" }

        // Step 2 is opened directly with a bean carrying only houseId, so no feature is ticked.
        val step2 = open<ReleaseHouseStep2Activity>(Intent(app, ReleaseHouseStep2Activity::class.java)
            .putExtra("data", com.ralsanex.app.bean.post.PReleaseHouseBean(houseId = "9102")))
        waitUntil("the features") { step2.findViewById<RecyclerView>(R.id.rvFwts).adapter!!.itemCount > 0 }
        step2.findViewById<View>(R.id.bt_commit).tap()
        waitUntil("the message 请选择房屋特色") { lastToast() == "请选择房屋特色" }
    }

    @Test
    fun aLandlordRefusesAWhitelistApplicationWithAReason() {
        val lease = tenantLease()
        // tenantLease leaves the tenant logged in, so this application is filed as the tenant
        // through the server.
        callServer("POST", "api/anyu/app/applicationWhitelist/applicationWhitelist", """{"rentalRecordsId":"${lease.rentalRecordsId}",
            "startDate":"${year + 1}-4-1","endDate":"${year + 1}-4-2","applyReason":"搬家"}""")
        login(LANDLORD)
        // The application is found among the house's applications by its reason 搬家.
        val id = callServer("POST", "api/anyu/app/applicationWhitelist/applicationWhitelistPage", """{"houseId":"${lease.houseId}"}""")
            .asJsonObject["records"].asJsonArray.first { it.asJsonObject["applyReason"].asString == "搬家" }.asJsonObject["id"].asString
        val detail = open<WhitelistDetailActivity>(Intent(app, WhitelistDetailActivity::class.java).putExtra("id", id))
        detail.findViewById<View>(R.id.tv_refuse).tap()
        val feedback = open<LandlordFeedbackActivity>(expectScreen(LandlordFeedbackActivity::class.java))
        feedback.findViewById<com.ralsanex.app.widget.EditTextWithMaxNum>(R.id.et_note).setText("时间冲突")
        feedback.findViewById<View>(R.id.bt_commit).tap()
        waitUntil("the refusal") { feedback.isFinishing }
        val white = callServer("GET", "api/anyu/app/applicationWhitelist/applicationWhitelist/$id").asJsonObject
        // Refusal stores result 3 and keeps the typed note as dismissReason.
        assertEquals(3, white["result"].asInt)
        assertEquals("时间冲突", white["dismissReason"].asString)
    }

    @Test
    fun aReportOverlappingALeaseIsRefusedWithTheServersReason() {
        val lease = tenantLease()
        login(LANDLORD)
        val config = open<RentalInforConfigActivity>()
        choose(config.findViewById(R.id.tv_choose_house), lease.houseName)
        config.findViewById<TextView>(R.id.et_czzj).type("3000")
        // take(10) keeps the yyyy-MM-dd part of the lease's start time, and the three parts become
        // the year, month and day for pickDate.
        val (y, m, d) = lease.startTime.take(10).split("-").map { it.trim().toInt() }
        config.findViewById<View>(R.id.tv_start_date).tap()
        // Starting on the day the existing lease starts guarantees an overlap, and the end date
        // falls on January 1 of the following year.
        pickDate(y, m, d)
        config.findViewById<View>(R.id.tv_end_date).tap()
        pickDate(y + 1, 1, 1)
        config.findViewById<View>(R.id.tv_next).tap()
        val renter = open<AddRenterActivity>(expectScreen(AddRenterActivity::class.java))
        renter.findViewById<View>(R.id.tv_add).tap()
        // KEEPER is added as renter, so the refusal comes from the house's period rather than from
        // the person.
        chooseRenter(renter, KEEPER)
        renter.findViewById<View>(R.id.tv_next).tap()
        val choose = open<ChooseContractActivity>(expectScreen(ChooseContractActivity::class.java))
        choose.findViewById<View>(R.id.rl_zxht).tap()
        // The refusal text is expected to arrive as the toast when the online contract is chosen.
        waitUntil("the refusal") { lastToast() == "该房屋在此期间已出租或有待签署的合同" }
    }

    @Test
    fun aPermissionMustEndAfterItStarts() {
        login(LANDLORD)
        // Opened with only an id extra, so no tenant is set yet.
        val add = open<AddPermissionActivity>(Intent(app, AddPermissionActivity::class.java).putExtra("id", "9101"))
        add.findViewById<View>(R.id.tv_add).tap()
        // Without a tenant, the first complaint is 请选择租客.
        waitUntil("the message 请选择租客") { lastToast() == "请选择租客" }
        add.findViewById<View>(R.id.tv_user).tap()
        chooseRenter(add, KEEPER)
        add.findViewById<View>(R.id.tv_start_time).tap()
        // The start is moved a year ahead while the end keeps the preset time, so the end falls
        // before the start.
        pickTime(1)
        add.findViewById<View>(R.id.tv_end_time).tap()
        pickTime()
        add.findViewById<View>(R.id.tv_add).tap()
        waitUntil("the message 结束时间小于开始时间") { lastToast() == "结束时间小于开始时间" }
    }

    private companion object {
        /**
         * The landlord's phone; every landlord step logs in with it.
         */
        const val LANDLORD = "13800000001"
        /**
         * The tenant's phone, used by tenantLease and the reports.
         */
        const val TENANT = "13800000002"
        /**
         * KEEPER is the number added as cohabitant, given permissions and dialled, so its rows
         * show the keeper's name 张管家.
         */
        const val KEEPER = "13800000003"
    }
}
