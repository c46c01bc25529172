/*
 * End-to-end Robolectric tests of the app's service booking, orders, to-dos, viewings,
 * reservations, feedback, about and Mine screens, run against a local HTTP server. Each test first
 * prepares server state through api(), logging users in by SMS code with tokenOf, and uses session
 * to copy a token and role into the global Initial and AppConfig fields the app reads. It then
 * opens activities, taps and types into views, and waits for lists to fill. Finally it checks both
 * what the screens show and what the server stored, again through api. Tests that read nextScreen
 * first call drainScreens, which empties the application's queue of started activities.
 */
package com.ralsanex.app

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralsanex.app.bean.FeedbackBean
import com.ralsanex.app.bean.MatterBean
import com.ralsanex.app.bean.OrderBean
import com.ralsanex.app.core.Initial
import com.ralsanex.app.main.MainActivity
import com.ralsanex.app.main.activity.home.ChangeUserTypeActivity
import com.ralsanex.app.main.activity.home.MessageActivity
import com.ralsanex.app.main.activity.mine.AboutActivity
import com.ralsanex.app.main.activity.mine.FeedbackActivity
import com.ralsanex.app.main.activity.mine.FeedbackDetailActivity
import com.ralsanex.app.main.activity.mine.HistoryFeedbackActivity
import com.ralsanex.app.main.activity.mine.MyContractActivity
import com.ralsanex.app.main.activity.mine.MyOrdersActivity
import com.ralsanex.app.main.activity.mine.MyReservationActivity
import com.ralsanex.app.main.activity.mine.MySeeActivity
import com.ralsanex.app.main.activity.mine.MySendActivity
import com.ralsanex.app.main.activity.mine.MySignActivity
import com.ralsanex.app.main.activity.mine.MyTodoActivity
import com.ralsanex.app.main.activity.service.MyServiceActivity
import com.ralsanex.app.main.activity.service.MyServiceDetailActivity
import com.ralsanex.app.main.activity.service.ReservationServiceActivity
import com.ralsanex.app.main.activity.service.ReservationSuccessActivity
import com.ralsanex.app.main.activity.service.ServiceFeeStandardActivity
import com.ralsanex.app.main.activity.todo.LandlordFeedbackActivity
import com.ralsanex.app.main.activity.todo.SigningActivity
import com.ralsanex.app.main.activity.user.LoginByCodeActivity
import com.ralsanex.app.main.activity.user.UserInfoActivity
import com.ralsanex.app.main.fragment.MineFragment
import com.ralsanex.app.main.fragment.mine.MyOrdersFragment
import com.ralsanex.app.main.fragment.mine.MyReservationFragment
import com.ralsanex.app.main.fragment.mine.MySeeFragment
import com.ralsanex.app.main.fragment.mine.MyTodoFragment
import com.willy.ratingbar.ScaleRatingBar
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
import java.time.LocalDate

/** Services, orders, to-dos and the Mine tab (jobs 23, 35-38, 41, 42, 44) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {

    /**
     * A getter, so each use fetches the Application of the test that is running now rather than
     * one captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The landlord account used by every test here; bookService also sends it as the contact
     * phone, and job38 expects it in the dial intent.
     */
    private val landlord = "13800000001"

    @Before
    fun grantPickerPermissions() {
        // Runs before each test, so the screens that pick photos in job35 and job41 already hold
        // camera and storage permission when they check for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    // ---- helpers ----

    /** Calls the stand-in server as the holder of [token] (set-up and checks of its state). */
    private fun api(token: String, method: String, path: String, body: Map<String, Any?> = emptyMap()): JsonElement =
        callServer(method, "api/anyu/app/$path", Gson().toJson(body), token)

    /**
     * Logs in the way the app does: asks the server to send a code to phone, reads that code back
     * with server.lastCode, and exchanges it at login/smsLogin for the token in the response. The
     * token is only returned, and the app's own login fields stay as they were; that is why
     * tenants and agents can book through the API while the app stays signed in as someone else.
     */
    private fun tokenOf(phone: String): String {
        api("", "POST", "sms/sendMessage", mapOf("phone" to phone))
        val login = api("", "POST", "login/smsLogin", mapOf("phone" to phone, "code" to server.lastCode(phone)))
        return login.asJsonObject["token"].asString
    }

    /** The app's session as [phone] in the role [type]. */
    private fun session(phone: String, type: Int): String {
        // Overwrites the app's global login fields, so any screen opened afterwards acts as this
        // phone and role; job38 calls it twice to switch from the landlord to the tenant halfway
        // through.
        val token = tokenOf(phone)
        Initial.TOKEN = token
        AppConfig.IS_LOGIN = true
        AppConfig.PHONE = phone
        AppConfig.USER_TYPE = type
        return token
    }

    /**
     * The first of the houses the server lists for the token's owner; asJsonArray[0] throws if
     * that list is empty.
     */
    private fun firstHouse(token: String): JsonObject = api(token, "GET", "house/houseOwnerHouse").asJsonArray[0].asJsonObject

    /**
     * ISO text for today shifted by offset days, for example day(-1) gives yesterday as
     * yyyy-MM-dd.
     */
    private fun day(offset: Long) = LocalDate.now().plusDays(offset).toString()

    /**
     * Books a service straight through the API in a fixed 09:00 to 11:00 slot on date, with the
     * landlord as contact; job36 and job37 pass yesterday's date and then look for the result
     * among orders with orderState 1.
     */
    private fun bookService(token: String, houseId: String, project: String, date: String) {
        api(token, "POST", "matter/bookToService", mapOf("houseId" to houseId, "roomId" to "", "orderDate" to date,
            "orderStartTime" to "$date 09:00:00", "orderEndTime" to "$date 11:00:00", "serviceProject" to project,
            "file" to "", "note" to "", "reservedPhone" to landlord, "sfTempOpenAccess" to 2))
    }

    /**
     * Books tomorrow from 09:00 to 11:00 at the endpoint named by path (a viewing or a signing),
     * as the holder of token, who is a tenant or an agent in the tests that call it.
     */
    private fun book(token: String, path: String, houseId: String) {
        val date = day(1)
        api(token, "POST", "matter/$path", mapOf("houseId" to houseId, "roomId" to "", "orderDate" to date,
            "orderStartTime" to "$date 09:00:00", "orderEndTime" to "$date 11:00:00"))
    }

    /** The caller's matters of [type] ("state" 1 in progress, 2 finished). */
    private fun matters(token: String, type: Int, state: Int) =
        api(token, "POST", "matter/matterPage", mapOf("serviceType" to type, "state" to state)).asJsonObject["records"].asJsonArray.map { it.asJsonObject }

    /** The row view at [position], laying the list out if it hasn't been yet. */
    private fun RecyclerView.row(position: Int): View {
        // Only the last check's result is kept, since the holder can be missing until a layout
        // pass has bound it.
        var v: View? = null
        waitUntil("row $position") {
            // A layout that is pending or a missing holder forces a fixed measure and layout of
            // 1080 by 6000 pixels, so rows further down can be bound before
            // findViewHolderForAdapterPosition is asked again.
            if (isLayoutRequested || findViewHolderForAdapterPosition(position) == null) {
                measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
                layout(0, 0, 1080, 6000)
            }
            v = findViewHolderForAdapterPosition(position)?.itemView
            v != null
        }
        return v!!
    }

    /** The position of the first row that [match]es, once it is listed. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> RecyclerView.waitFor(what: String, match: (T) -> Boolean): Int {
        var i = -1
        // Searches the adapter's data rather than the bound rows, so the index can point at a row
        // that has not been laid out yet; row() lays it out when asked. The cast assumes the
        // list's adapter is a BaseQuickAdapter over T.
        waitUntil(what) { i = ((adapter as BaseQuickAdapter<T, *>).data).indexOfFirst(match); i >= 0 }
        return i
    }

    /** The list of the pager tab whose fragment got the "type" argument [type]. */
    private inline fun <reified F : Fragment> tab(screen: FragmentActivity, type: String): RecyclerView {
        var f: F? = null
        waitUntil("the $type tab") {
            // Every pager tab uses the same fragment class, so the wanted one is picked by its
            // "type" argument. It must also have a view, because requireView below throws on a
            // fragment whose view is not created yet.
            f = screen.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.arguments?.getString("type") == type && it.view != null }
            f != null
        }
        return f!!.requireView().findViewById(R.id.mRecyclerView)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Null for implicit intents such as the dial intent in job38, whose component is not set.
     */
    private fun Intent.screen() = component?.className

    private fun drainScreens() {
        // nextStartedActivity pops one intent per call, so the loop empties the queue and the next
        // nextScreen sees only a screen started after this point.
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    // ---- jobs ----

    @Test
    fun job35_aLandlordBooksACleaningWithAPhotoAndTemporaryAccess() {
        // The landlord session is needed because the booking form offers only that user's houses,
        // and the first house's name is tapped in the picker below.
        val token = session(landlord, AppConfig.FANGDONG)
        val house = firstHouse(token)["houseName"].asString
        // The type extra selects which fee list the screen loads; for this type the server lists
        // two items.
        val fees = open<ServiceFeeStandardActivity>(Intent(app, ServiceFeeStandardActivity::class.java).putExtra("type", "保洁服务"))
        val list = fees.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the cleaning fees") { list.adapter!!.itemCount == 2 }
        assertEquals("日常保洁（2小时）", list.row(0).text(R.id.tv_name))
        assertEquals("100元", list.row(0).text(R.id.tv_price))
        fees.findViewById<View>(R.id.tv_make).tap()
        // Tapping the make button starts the booking form; open takes the intent the fee screen
        // started.
        val form = open<ReservationServiceActivity>(nextScreen())
        settle()
        form.findViewById<View>(R.id.tv_house).tap()
        tapInDialog(house)
        form.findViewById<TextView>(R.id.et_phone).type("13900000035")
        form.findViewById<View>(R.id.tv_community).tap()
        tapInDialog("日常保洁（2小时）")
        // Two days ahead. The platform date picker counts months from zero, hence monthValue - 1
        // in updateDate.
        val date = LocalDate.now().plusDays(2)
        form.findViewById<View>(R.id.tv_date).tap()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).tap()
        }
        form.findViewById<View>(R.id.tv_time).tap()
        tapInDialog("13:00-15:00")
        // The photo grid's first row is its add-picture slot; after one image the counter below
        // shows 1/6.
        pickImage(form, form.findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById(R.id.img_pic), "kitchen.png")
        assertEquals("1/6", form.text(R.id.tv_pic_num))
        form.findViewById<TextView>(R.id.et_note).type("厨房油污")
        // Turning the switch on shows up as "有" on the success screen and as the access value
        // checked in the order detail.
        form.findViewById<CompoundButton>(R.id.switch_per).isChecked = true
        form.findViewById<View>(R.id.tv_next).tap()

        val done = open<ReservationSuccessActivity>(nextScreen())
        assertEquals(house, done.text(R.id.tv_house))
        assertEquals("日常保洁（2小时）", done.text(R.id.tv_type))
        assertEquals("有", done.text(R.id.tv_per))
        assertEquals("厨房油污", done.text(R.id.tv_note))
        // Booking closes both the form and the fee screen that opened it, leaving only the success
        // screen.
        assertTrue(form.isFinishing && fees.isFinishing)
        // The new booking is expected to be the first record that matter/myService returns.
        val booked = api(token, "POST", "matter/myService").asJsonObject["records"].asJsonArray[0].asJsonObject
        // The stored start has no zero padding, so a date of the 5th of March reads year-3-5
        // 13:00:00, built from the 13:00-15:00 slot picked above.
        assertEquals("${date.year}-${date.monthValue}-${date.dayOfMonth} 13:00:00", booked["orderStartTime"].asString)
        val detail = api(token, "GET", "order/getOrderMatter/" + booked["id"].asString).asJsonObject
        assertEquals("已授权临时开门", detail["sfTempOpenAccessValue"].asString)
        // The file field holds comma-separated uploads, so one photo gives a single entry.
        assertEquals(1, detail["file"].asString.split(",").size)
    }

    @Test
    fun job36_myServicesOpenAFinishedRepairWithItsStaffFeeAndRating() {
        val token = session(landlord, AppConfig.FANGDONG)
        // Project 9505 on yesterday's date yields an order that the server already lists among
        // orders with orderState 1.
        bookService(token, firstHouse(token)["houseId"].asString, "9505", day(-1))
        val order = api(token, "POST", "order/orderPage", mapOf("orderState" to 1)).asJsonObject["records"].asJsonArray[0].asJsonObject
        // Rating through the API before the screen opens means the detail must show the evaluated
        // state and the same four stars.
        api(token, "POST", "serviceEvaluation/serviceEvaluation", mapOf("orderId" to order["id"].asString, "evaluationLevel" to 4))

        val mine = open<MyServiceActivity>()
        val list = mine.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil("my services") { list.adapter!!.itemCount > 0 }
        assertEquals("维修服务", list.row(0).text(R.id.tv_title))
        assertEquals("赵师傅", list.row(0).text(R.id.tv_name))
        list.row(0).tap()
        val detail = open<MyServiceDetailActivity>(nextScreen())
        // The detail loads asynchronously, so its service type text marks that the server's answer
        // has been shown.
        waitUntil("the detail") { detail.text(R.id.tv_service_type) == "门锁维修" }
        assertEquals("已评价", detail.text(R.id.tv_service_state))
        assertEquals("赵师傅", detail.text(R.id.tv_service_name))
        assertEquals("50", detail.text(R.id.tv_service_money))
        // The rating saved above appears as exactly four stars.
        assertEquals(4f, detail.findViewById<android.widget.RatingBar>(R.id.ratingBar).rating)
        assertTrue(detail.findViewById<View>(R.id.ll_eve).isShown)
    }

    @Test
    fun job37_aFinishedOrderIsRatedInMyOrders() {
        val token = session(landlord, AppConfig.FANGDONG)
        bookService(token, firstHouse(token)["houseId"].asString, "9501", day(-1))
        val orders = open<MyOrdersActivity>()
        // Picks the pager tab whose fragment was given the finished type.
        val finished = tab<MyOrdersFragment>(orders, "已完成")
        waitUntil("the finished order") { finished.adapter!!.itemCount > 0 }
        val row = finished.row(0)
        assertEquals("待评价", row.text(R.id.tv_status))
        assertEquals("100元", row.text(R.id.tv_price))

        row.findViewById<View>(R.id.tv_eval).tap()
        // Tapping evaluate with no stars set is refused with a prompt, and nothing is sent.
        waitForToast("请设置评分")
        row.findViewById<ScaleRatingBar>(R.id.ratingBar).rating = 5f
        row.findViewById<View>(R.id.tv_eval).tap()
        waitForToast("评价成功")
        @Suppress("UNCHECKED_CAST")
        val record = (finished.adapter as BaseQuickAdapter<OrderBean.Record, *>).data[0]
        val stored = api(token, "POST", "order/orderPage", mapOf("orderState" to 1)).asJsonObject["records"].asJsonArray
            .map { it.asJsonObject }.first { it["id"].asString == record.id }
        assertEquals(1, stored["evaluationState"].asInt)
        // The delta of 0.0 requires exactly the five stars set on the row.
        assertEquals(5.0, stored["evaluationLevel"].asDouble, 0.0)
        // Once rated, the evaluate button is hidden on the freshly bound row.
        assertEquals(View.GONE, finished.row(0).findViewById<View>(R.id.tv_eval).visibility)
        // The stored rating is shown, and a drag over it changes nothing.
        val stars = finished.row(0).findViewById<ScaleRatingBar>(R.id.ratingBar)
        // A single move event with no preceding down event, which a still-editable bar could treat
        // as setting a new rating.
        val drag = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 1f, 1f, 0)
        stars.dispatchTouchEvent(drag)
        assertEquals(5f, stars.rating)
    }

    @Test
    fun job38_aViewingIsAgreedInMySeeThenTheTenantSeesTheLandlordCallsAndCancelsIt() {
        val tenantPhone = "13900090038"
        // The tenant only books through the API here; the app signs in as the tenant later.
        val tenant = tokenOf(tenantPhone)
        // The landlord token is used only to find the house; session below signs the app in.
        val houseId = firstHouse(tokenOf(landlord))["houseId"].asString
        book(tenant, "bookToSeeHouse", houseId)

        session(landlord, AppConfig.FANGDONG)
        val see = tab<MySeeFragment>(open<MySeeActivity>(), "进行中")
        // Finds this tenant's viewing by phone and state 51, because other bookings of the same
        // house may be listed too.
        val mine = see.waitFor<MatterBean.Record>("the tenant's viewing") { it.customerPhone == tenantPhone && it.state == 51 }
        see.row(mine).findViewById<View>(R.id.tv_agree).tap()
        tapInDialog("确定")
        waitUntil("the approval") { see.row(mine).text(R.id.tv_status) == "已通过" }
        // The server's copy, read as the tenant, moves to state 52 among in-progress matters of
        // type 25.
        assertEquals(52, matters(tenant, 25, 1).first { it["houseId"].asString == houseId }["state"].asInt)

        // The tenant's own booking names the landlord and offers cancel and call, not refuse and agree.
        session(tenantPhone, AppConfig.ZUKE)
        // Clears the screens started while acting as the landlord, so the nextScreen below returns
        // the dial intent.
        drainScreens()
        val screen = open<MySeeActivity>()
        val ongoing = tab<MySeeFragment>(screen, "进行中")
        val row = ongoing.waitFor<MatterBean.Record>("the approved viewing") { it.houseId == houseId && it.state == 52 }
        // As tenant, the row's titles and values name the landlord and give the landlord's phone,
        // and the operation bar checked next is hidden.
        assertEquals(listOf("房东姓名", "王建国", "房东电话", landlord), listOf(R.id.tv_name_title, R.id.tv_name, R.id.tv_phone_title, R.id.tv_phone).map { ongoing.row(row).text(it) })
        assertFalse(ongoing.row(row).findViewById<View>(R.id.ll_operation_2).isShown)
        ongoing.row(row).findViewById<View>(R.id.tv_link).tap()
        tapInDialog("确定")
        // Confirming the call dialog starts an ACTION_DIAL intent with a tel: URI, not a direct
        // call.
        val dial = nextScreen()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:$landlord", dial.dataString)

        // A cancelled viewing leaves the in-progress list, so the count drops by one.
        val before = ongoing.adapter!!.itemCount
        ongoing.row(row).findViewById<View>(R.id.tv_cancel).tap()
        tapInDialog("确定")
        waitUntil("the cancellation") { ongoing.adapter!!.itemCount == before - 1 }
        // After cancelling, the matter appears among finished matters of type 25 with state 9.
        assertEquals(9, matters(tenant, 25, 2).first { it["houseId"].asString == houseId }["state"].asInt)

        // The history tab lists it, without actions.
        val history = tab<MySeeFragment>(open<MySeeActivity>(), "历史约看")
        // The history tab shows the cancelled viewing with its status text and no operation bar.
        val old = history.waitFor<MatterBean.Record>("the cancelled viewing") { it.houseId == houseId && it.state == 9 }
        assertEquals("已取消", history.row(old).text(R.id.tv_status))
        assertFalse(history.row(old).findViewById<View>(R.id.ll_operation_1).isShown)
    }

    @Test
    fun job23_theLandlordAgreesToAViewingAndRefusesASigningBookingFromTheTodos() {
        val tenantPhone = "13900090023"
        val tenant = tokenOf(tenantPhone)
        val houseId = firstHouse(tokenOf(landlord))["houseId"].asString
        // Two bookings of one house by the same tenant produce two to-dos, told apart below by
        // serviceType 25 and 8.
        book(tenant, "bookToSeeHouse", houseId)
        book(tenant, "bookSigning", houseId)

        session(landlord, AppConfig.FANGDONG)
        val todos = tab<MyTodoFragment>(open<MyTodoActivity>(), "进行中")
        // Tapping a to-do row opens no list action; it starts SigningActivity with the booking
        // kind in the "type" extra.
        todos.row(todos.waitFor<MatterBean.Record>("the viewing to-do") { it.customerPhone == tenantPhone && it.serviceType == 25 }).tap()
        val viewing = nextScreen()
        assertEquals(SigningActivity::class.java.name, viewing.screen())
        assertEquals("预约看房", viewing.getStringExtra("type"))
        val signing = open<SigningActivity>(viewing)
        assertEquals(tenantPhone, signing.text(R.id.tv_phone))
        // The section titles differ per kind; a viewing shows house and tenant sections.
        assertEquals(listOf("房源信息", "租客信息"), listOf(signing.text(R.id.tv_title_type), signing.text(R.id.tv_title2_type)))
        signing.findViewById<View>(R.id.tv_agree).tap()
        waitForToast("操作成功")
        // Agreeing from the to-do screen moves the viewing to state 52, just as agreeing from the
        // viewing list did in job38.
        assertEquals(52, matters(tenant, 25, 1).first { it["houseId"].asString == houseId }["state"].asInt)

        // A new to-do screen is opened so its list is loaded again from the server.
        val again = tab<MyTodoFragment>(open<MyTodoActivity>(), "进行中")
        again.row(again.waitFor<MatterBean.Record>("the signing to-do") { it.customerPhone == tenantPhone && it.serviceType == 8 }).tap()
        val reserve = open<SigningActivity>(nextScreen())
        assertEquals(listOf("预约信息", "申请人信息"), listOf(reserve.text(R.id.tv_title_type), reserve.text(R.id.tv_title2_type)))
        reserve.findViewById<View>(R.id.tv_refuse).tap()
        // Refusing a signing booking opens a separate screen for the reason, given the booking
        // kind in its "type" extra.
        val feedback = nextScreen()
        assertEquals("预定签约", feedback.getStringExtra("type"))
        val refuse = open<LandlordFeedbackActivity>(feedback)
        refuse.findViewById<View>(R.id.bt_commit).tap()
        // An empty reason is rejected before any request is sent.
        waitForToast("请输入拒绝原因")
        (refuse.findViewById<ViewGroup>(R.id.et_note).getChildAt(0) as EditText).type("房屋已租出")
        refuse.findViewById<View>(R.id.bt_commit).tap()
        waitForToast("拒绝成功")
        // The refusal ends the matter: it appears among finished type 8 matters with state 53 and
        // the typed reason as note.
        val refused = matters(tenant, 8, 2).first { it["houseId"].asString == houseId }
        assertEquals(53, refused["state"].asInt)
        assertEquals("房屋已租出", refused["note"].asString)
    }

    @Test
    fun job41_anAnonymousFeedbackWithAPhotoThenItsReplyInTheHistory() {
        // A phone no other test here uses, so the history awaited below holds just this feedback.
        session("13900090041", AppConfig.ZUKE)
        val form = open<FeedbackActivity>()
        // The option labels come from the server, so the test waits until the second one carries
        // its text before tapping it.
        waitUntil("the feedback types") { form.text(R.id.radio2) == "体验建议" }
        form.findViewById<View>(R.id.radio2).tap()
        form.findViewById<TextView>(R.id.et_note).type("希望增加夜间保洁")
        // Checking this box sends the feedback anonymously, shown later as "匿名" in the detail.
        form.findViewById<CompoundButton>(R.id.cb).isChecked = true
        form.findViewById<View>(R.id.bt_commit).tap()
        // Submitting without a photo is refused, so a photo is required even with text and type
        // set.
        waitForToast("请上传图片")
        pickImage(form, form.findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById(R.id.img_pic), "bug.png")
        form.findViewById<View>(R.id.bt_commit).tap()
        // The form closes itself after a successful send, and the success toast follows.
        waitUntil("the feedback to be sent") { form.isFinishing }
        waitForToast("反馈成功")

        val history = open<HistoryFeedbackActivity>()
        val list = history.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil("the history") { list.adapter!!.itemCount == 1 }
        assertEquals("希望增加夜间保洁", list.row(0).text(R.id.tv_desc))
        // A new entry shows the awaiting-reply status until the server has a reply.
        assertEquals("待回复", list.row(0).text(R.id.tv_status))
        @Suppress("UNCHECKED_CAST")
        server.replyFeedback((list.adapter as BaseQuickAdapter<FeedbackBean.Record, *>).data[0].id, "已安排夜间保洁")
        // The server holds the reply before the detail opens, so the detail loads it on its first
        // request.
        list.row(0).tap()
        val detail = open<FeedbackDetailActivity>(nextScreen())
        waitUntil("the reply") { detail.text(R.id.tv_reply) == "已安排夜间保洁" }
        assertEquals("体验建议", detail.text(R.id.tv_type))
        assertEquals("匿名", detail.text(R.id.tv_house_name))
        // The detail's photo list holds the single uploaded image.
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun job42_aboutShowsTheServersTextAndTheVersionName() {
        session(landlord, AppConfig.FANGDONG)
        val about = open<AboutActivity>()
        // The version text needs no server call, unlike the about text below.
        assertEquals("版本号：1.0.0", about.text(R.id.tv_version))
        val web = about.findViewById<android.webkit.WebView>(R.id.tv_desc)
        // The about text arrives from the server and is put into the WebView with
        // loadDataWithBaseURL, so the test waits for the shadow to record that call.
        waitUntil("the about text") { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("关于我们"))
    }

    @Test
    fun job44_theMineTabShowsTheProfileAndCountsAndOpensEachEntry() {
        val token = session(landlord, AppConfig.FANGDONG)
        // The profile is read from the server first, so the tab's name and counts can be compared
        // with its values.
        val me = api(token, "GET", "customer/getCustomer/1").asJsonObject
        val main = open<MainActivity>()
        tapText(main.window.decorView, "我的")
        var mine: View? = null
        // The sent count matching rentNum shows the fragment has shown the profile; the other
        // counts are then checked without waiting.
        waitUntil("the Mine tab") {
            mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().firstOrNull()?.view
            mine?.text(R.id.tv_send_num) == me["rentNum"].asString
        }
        val tab = mine!!
        // A null nickname is shown as the placeholder "暂无昵称".
        assertEquals(if (me["nickName"].isJsonNull) "暂无昵称" else me["nickName"].asString, tab.text(R.id.tv_house_name))
        assertEquals(me["appointmentNum"].asString, tab.text(R.id.tv_see_num))
        assertEquals(me["contractNum"].asString, tab.text(R.id.tv_sign_num))
        // As landlord the collect entry is hidden, and the switch entry offers the tenant role.
        assertFalse(tab.findViewById<View>(R.id.ll_my_collect).isShown)
        assertEquals("切换为租客", tab.text(R.id.tv_change_title))
        val entries = mapOf(
            R.id.rl_user_info to UserInfoActivity::class.java, R.id.img_message to MessageActivity::class.java,
            R.id.tv_change_title to ChangeUserTypeActivity::class.java, R.id.ll_my_send to MySendActivity::class.java,
            R.id.ll_my_see to MySeeActivity::class.java, R.id.ll_my_reservation to MyReservationActivity::class.java,
            R.id.ll_my_sign to MySignActivity::class.java, R.id.ll_wddb to MyTodoActivity::class.java,
            R.id.ll_wddd to MyOrdersActivity::class.java, R.id.ll_wdht to MyContractActivity::class.java,
            R.id.ll_gywm to AboutActivity::class.java, R.id.ll_fkjy to FeedbackActivity::class.java)
        // Emptied first, so each nextScreen in the loop returns the screen started by that entry's
        // tap.
        drainScreens()
        // Every entry on the tab must start exactly the activity it is mapped to.
        entries.forEach { (id, screen) ->
            tab.findViewById<View>(id).tap()
            assertEquals(screen.name, nextScreen().screen())
        }
    }

    // ---- rules ----

    @Test
    fun aRepairFormListsRepairItemsAndChecksItsFieldsInOrder() {
        val token = session(landlord, AppConfig.FANGDONG)
        val house = firstHouse(token)["houseName"].asString
        val fees = open<ServiceFeeStandardActivity>(Intent(app, ServiceFeeStandardActivity::class.java).putExtra("type", "维修服务"))
        // The repair type lists three fee items, against two for cleaning.
        waitUntil("the repair fees") { fees.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 3 }
        fees.findViewById<View>(R.id.tv_make).tap()
        val form = open<ReservationServiceActivity>(nextScreen())
        // With the repair type, the form's type row carries the repair title.
        assertEquals("维修类型", form.text(R.id.tv_type_title))
        settle()
        val next = form.findViewById<View>(R.id.tv_next)
        // Each tap on next shows the toast for the first field still missing, in the order house,
        // phone, type, date.
        next.tap()
        waitForToast("请选择房屋")
        form.findViewById<View>(R.id.tv_house).tap()
        tapInDialog(house)
        next.tap()
        waitForToast("请输入联系方式")
        form.findViewById<TextView>(R.id.et_phone).type("13900000036")
        next.tap()
        waitForToast("请选择保洁类型")
        form.findViewById<View>(R.id.tv_community).tap()
        // The repair type picker does not offer the cleaning item, only repair items such as the
        // one tapped next.
        assertTrue(ShadowDialog.getLatestDialog().window!!.decorView.find("日常保洁（2小时）") == null)
        tapInDialog("门锁维修")
        next.tap()
        waitForToast("请选择预约日期")
        // With no date chosen the form stays open.
        assertFalse(form.isFinishing)
    }

    @Test
    fun aReservationIsRefusedOnlyWithAReason() {
        val agentPhone = "13900090039"
        val agent = tokenOf(agentPhone)
        val houseId = firstHouse(tokenOf(landlord))["houseId"].asString
        // An agent books a signing, which the landlord sees as a reservation in state 51.
        book(agent, "bookSigning", houseId)

        session(landlord, AppConfig.FANGDONG)
        val list = tab<MyReservationFragment>(open<MyReservationActivity>(), "进行中")
        val row = list.waitFor<MatterBean.Record>("the agent's reservation") { it.customerPhone == agentPhone && it.state == 51 }
        // Reservation rows carry the signing time title.
        assertEquals("签约时间", list.row(row).text(R.id.tv_time_title))
        list.row(row).findViewById<View>(R.id.tv_refuse).tap()
        // Confirming the refusal with an empty reason shows the prompt, and the server state stays
        // at 51.
        tapInDialog("确定")
        waitForToast("请输入拒绝原因")
        assertEquals(51, matters(agent, 8, 1).first { it["houseId"].asString == houseId }["state"].asInt)
        // The reason field sits somewhere inside the dialog's view tree, so it is found by a
        // depth-first search for the first EditText.
        val reason = ShadowDialog.getLatestDialog().window!!.decorView.let { root ->
            fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
            edit(root)!!
        }
        reason.type("已与他人签约")
        val before = list.adapter!!.itemCount
        // Confirming with a reason removes the row from the in-progress list.
        tapInDialog("确定")
        waitUntil("the refusal") { list.adapter!!.itemCount == before - 1 }
        val refused = matters(agent, 8, 2).first { it["houseId"].asString == houseId }
        // The refusal ends as state 53 among finished type 8 matters, with the typed reason as
        // note.
        assertEquals(53, refused["state"].asInt)
        assertEquals("已与他人签约", refused["note"].asString)
    }

    @Test
    fun anExpiredSessionOnAListGoesBackToLogin() {
        server
        // A token the server never issued, while the app believes it is signed in.
        Initial.TOKEN = "expired-token"
        AppConfig.IS_LOGIN = true
        open<MyOrdersActivity>()
        // The first list request fails, and the app starts the code-login screen.
        assertEquals(LoginByCodeActivity::class.java.name, nextScreen().screen())
        settle()
        // After the redirect the app has cleared both its login flag and its token.
        assertFalse(AppConfig.IS_LOGIN)
        assertEquals("", Initial.TOKEN)
    }
}
