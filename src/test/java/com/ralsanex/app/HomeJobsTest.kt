package com.ralsanex.app

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.esign.esignsdk.h5.H5Activity
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.ralsanex.app.api.HomeApi
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.api.MessageApi
import com.ralsanex.app.api.MineApi
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.bean.MatterBean
import com.ralsanex.app.bean.MessageBean
import com.ralsanex.app.bean.post.PReportBean
import com.ralsanex.app.core.Initial
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.network.CommonData
import com.ralsanex.app.core.widget.ViewStatusManager
import com.ralsanex.app.main.MainActivity
import com.ralsanex.app.main.activity.home.ChangeUserTypeActivity
import com.ralsanex.app.main.activity.home.MessageActivity
import com.ralsanex.app.main.activity.home.SubmitResultsActivity
import com.ralsanex.app.main.activity.house.DirectContractActivity
import com.ralsanex.app.main.activity.house.HouseDetailActivity
import com.ralsanex.app.main.activity.house.HouseListActivity
import com.ralsanex.app.main.activity.house.ReleaseHouseStep1Activity
import com.ralsanex.app.main.activity.house.ReservActivity
import com.ralsanex.app.main.activity.mine.MyCollectActivity
import com.ralsanex.app.main.activity.report.AddRenterActivity
import com.ralsanex.app.main.activity.report.RentInfoActivity
import com.ralsanex.app.main.activity.report.RenterListActivity
import com.ralsanex.app.main.activity.todo.SigningActivity
import com.ralsanex.app.main.activity.user.LoginByCodeActivity
import com.ralsanex.app.main.fragment.HomeFragment
import com.ralsanex.app.main.fragment.MessageFragment
import java.time.LocalDate
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 6: the home tab, finding a house, bookings, signing, favourites and messages. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grant() {
        server
        AppConfig.APPLY_LOCK_FRAGMENT = ""
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    /** Screens left open would still hear the next test's signing events. */
    @After
    fun leave() = forgetEventBusSubscribers()

    // ---- helpers ----

    private fun <T> call(request: Deferred<CommonData<T>>): T = runBlocking { request.await() }.let {
        assertEquals(it.message, 200, it.httpStatus)
        it.data!!
    }

    private inline fun <reified T> api(): T = RetrofitClient.instance.create(T::class.java)

    /** A user who has never logged in (not authenticated): for bookings that must not repeat. Other tests' phones lie outside this range. */
    private fun newcomer() = loginByCode("1390001%04d".format((System.nanoTime() / 1000 % 10000).toInt()))

    private fun home(phone: String): Pair<MainActivity, View> {
        val main = open<MainActivity>(loginByCode(phone))
        var home: View? = null
        waitUntil("the home tab") { home = main.supportFragmentManager.fragments.firstOrNull { it is HomeFragment }?.view; home?.isShown == true }
        return main to home!!
    }

    /** The screens' windows, top-most last (activities, dialogs, sheets, pop-ups). */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        return ArrayList(field.get(global.getMethod("getInstance").invoke(null)) as List<View>)
    }

    /** Taps what shows [text] under [root], or in the top-most window that shows it. */
    private fun tapText(text: String, root: View? = null) {
        if (root != null) return tapText(root, text)
        var found: View? = null
        waitUntil("\"$text\" on screen") {
            found = windows().asReversed().firstNotNullOfOrNull { it.find(text) }
            found != null
        }
        var v = found!!
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.tap()
    }

    private fun popup(id: Int): View {
        var view: View? = null
        waitUntil("the pop-up") { view = windows().asReversed().firstNotNullOfOrNull { it.findViewById<View>(id)?.takeIf { v -> v.isShown } }; view != null }
        return view!!.rootView
    }

    /** The next started screen of [cls] (that [fits]), passing over others. */
    private fun started(cls: Class<*>, fits: (Intent) -> Boolean = { true }): Intent {
        var found: Intent? = null
        waitUntil(cls.simpleName) {
            val next = shadowOf(app).nextStartedActivity
            if (next?.component?.className == cls.name && fits(next)) found = next
            found != null
        }
        return found!!
    }

    private fun dialled(): String {
        var number: String? = null
        waitUntil("the dialler") {
            val next = shadowOf(app).nextStartedActivity
            if (next?.action == Intent.ACTION_DIAL) number = next.data.toString()
            number != null
        }
        return number!!
    }

    /** Reserves signing for [d]'s house [days] ahead; returns the toast that answers. */
    private fun reserveSigning(d: HouseDetailActivity, days: Long): String? {
        ShadowToast.reset()
        d.findViewById<View>(R.id.tv_czyd).tap()
        val reserv = open<ReservActivity>(started(ReservActivity::class.java))
        pickDate(reserv.findViewById(R.id.tv_qy_date), LocalDate.now().plusDays(days))
        reserv.findViewById<View>(R.id.tv_commit).tap()
        waitUntil("the answer") { lastToast() != null }
        return lastToast()
    }

    private fun pickDate(field: View, date: LocalDate) {
        field.tap()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).tap()
    }

    private fun <T : Activity> T.rows(): RecyclerView = findViewById(R.id.mRecyclerView)

    @Suppress("UNCHECKED_CAST")
    private fun <T> RecyclerView.items(): List<T> =
        (adapter as? BaseQuickAdapter<T, *> ?: adapter!!.javaClass.getMethod("getOriginAdapter").apply { isAccessible = true }.invoke(adapter) as BaseQuickAdapter<T, *>).data

    private fun search(keyword: String) = call(api<HomeApi>().rentPageAsync(mapOf("page" to 1, "limit" to "20", "keyword" to keyword))).records

    private fun listing(keyword: String) = search(keyword).first()

    private fun houseList(): HouseListActivity {
        val list = Robolectric.buildActivity(HouseListActivity::class.java).setup().get()
        val status = list.findViewById<ViewStatusManager>(R.id.mViewStatusManager)
        waitUntil("the houses") { list.rows().items<HouseBean>().isNotEmpty() && status.status != ViewStatusManager.ViewStatus.loading }
        return list
    }

    /** Runs [action] and returns the rows once the list has reloaded (its status leaves loading). */
    private fun HouseListActivity.after(action: () -> Unit): List<HouseBean> {
        val status = findViewById<ViewStatusManager>(R.id.mViewStatusManager)
        status.setStatus(ViewStatusManager.ViewStatus.loading)
        action()
        waitUntil("the list to reload") { status.status != ViewStatusManager.ViewStatus.loading }
        return rows().items<HouseBean>().toList()
    }

    private fun detail(keyword: String): HouseDetailActivity {
        val d = open<HouseDetailActivity>(Intent(app, HouseDetailActivity::class.java).putExtra("id", listing(keyword).id))
        waitUntil("the detail") { d.findViewById<TextView>(R.id.tv_money).text.isNotEmpty() }
        return d
    }

    private fun todos(home: View) = home.findViewById<RecyclerView>(R.id.mRecyclerView).items<MatterBean.Record>()

    private fun unread() = call(api<MessageApi>().messageCountAsync()).let { it.messageNum + it.signNum + it.deviceNum + it.serviceNum }

    // ---- jobs ----

    /** Job 43, tenant half: banner, new houses, the housekeeper sheet dials, messages open. */
    @Test
    fun theTenantHomeShowsBannerAndNewHousesAndDialsTheHousekeeper() {
        val (_, home) = home("13800000002")
        val banner = home.findViewById<com.youth.banner.Banner<*, *>>(R.id.banner)
        waitUntil("the banner") { banner.realCount > 0 }
        waitUntil("new houses") { home.findViewById<RecyclerView>(R.id.mRecyclerView).items<HouseBean>().isNotEmpty() }
        assertEquals("新上房源", home.findViewById<TextView>(R.id.tv_more_title).text.toString())
        assertTrue(home.findViewById<View>(R.id.ll_zk_function).isShown)

        home.findViewById<View>(R.id.img_kf).tap()
        tapText("4000000000")
        assertEquals("tel:4000000000", dialled())

        home.findViewById<View>(R.id.img_message).tap()
        started(MessageActivity::class.java)
        home.findViewById<View>(R.id.tv_more).tap()
        started(HouseListActivity::class.java)
    }

    /** Job 43, landlord half: shortcuts, notice, to-dos, unread badge, switching identity. */
    @Test
    fun theLandlordHomeShowsShortcutsNoticeToDosAndUnreadCount() {
        newcomer()
        call(api<HouseApi>().bookToSeeHouseAsync(mapOf("houseId" to listing("和平里").houseId, "orderDate" to LocalDate.now().plusDays(3).toString(), "state" to 54)))
        val (_, home) = home("13800000001")
        assertEquals("我的待办", home.findViewById<TextView>(R.id.tv_more_title).text.toString())
        waitUntil("the shortcuts") { home.findViewById<View>(R.id.ll_fd_function).isShown }
        waitUntil("the to-dos") { todos(home).any { it.serviceType == 25 } }
        val notice = home.findViewById<TextView>(R.id.tv_notice)
        waitUntil("the notice") { notice.isShown && notice.text.isNotEmpty() }
        val badge = home.findViewById<TextView>(R.id.tv_message_num)
        waitUntil("the unread count") { badge.isShown }
        assertEquals(unread().toString(), badge.text.toString())

        tapText("预约看房", home.findViewById(R.id.mRecyclerView))
        assertEquals("预约看房", started(SigningActivity::class.java).getStringExtra("type"))
        home.findViewById<View>(R.id.ll_fbfy).tap()
        started(ReleaseHouseStep1Activity::class.java)
        home.findViewById<View>(R.id.img_change_type).tap()
        val change = open<ChangeUserTypeActivity>(started(ChangeUserTypeActivity::class.java))
        change.findViewById<View>(R.id.tv_change).tap()
        assertEquals(AppConfig.ZUKE, AppConfig.USER_TYPE)
        started(MainActivity::class.java)
    }

    /** Job 11: search by keyword; no match shows the empty state. */
    @Test
    fun houseListSearchesByKeywordAndShowsTheEmptyState() {
        loginByCode("13800000002")
        val list = houseList()
        val search = list.findViewById<TextView>(R.id.etSearch)
        search.type("绿城")
        val found = list.after { search.onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        assertTrue(found.isNotEmpty())
        assertTrue(found.all { it.houseName.contains("绿城") })

        search.type("没有这个小区")
        assertTrue(list.after { search.onEditorAction(EditorInfo.IME_ACTION_SEARCH) }.isEmpty())
        assertEquals(ViewStatusManager.ViewStatus.empty, list.findViewById<ViewStatusManager>(R.id.mViewStatusManager).status)
    }

    /** Job 12: photos, facilities and price; favourite and unfavourite; call after confirming. */
    @Test
    fun houseDetailFavouritesAndCallsTheLandlord() {
        loginByCode("13800000002")
        val d = detail("阳光花园")
        assertEquals("4500", d.findViewById<TextView>(R.id.tv_money).text.toString())
        assertEquals(10, d.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals(3, d.findViewById<com.youth.banner.Banner<*, *>>(R.id.banner).realCount)
        val favourites = { call(api<MineApi>().houseCollectionAsync(mapOf("page" to 1, "limit" to "20"))).records.map { it.houseName } }

        d.findViewById<View>(R.id.img_collect).tap()
        waitUntil("favourited") { lastToast() == "收藏成功" }
        assertTrue(favourites().any { it.contains("阳光花园") })
        d.findViewById<View>(R.id.img_collect).tap()
        waitUntil("unfavourited") { lastToast() == "取消收藏" }
        assertFalse(favourites().any { it.contains("阳光花园") })

        d.findViewById<View>(R.id.tv_phone).tap()
        tapText("确定")
        assertEquals("tel:13800000001", dialled())
    }

    /** Job 13: a viewing on a date and time slot reaches the landlord's to-dos. */
    @Test
    fun aViewingBookedFromTheDetailShowsInTheLandlordsToDos() {
        newcomer()
        val d = detail("绿城")
        d.findViewById<View>(R.id.tv_yykf).tap()
        val reserv = open<ReservActivity>(started(ReservActivity::class.java))
        pickDate(reserv.findViewById(R.id.tv_kf_date), LocalDate.now().plusDays(2))
        reserv.findViewById<View>(R.id.tv_kf_time).tap()
        tapText("13:00-15:00")
        reserv.findViewById<View>(R.id.tv_commit).tap()
        waitUntil("the booking") { lastToast() == "预约成功" }

        val (_, home) = home("13800000001")
        waitUntil("the to-do") { todos(home).any { it.serviceType == 25 && it.houseName.contains("绿城") && it.orderStartTime.endsWith("13:00:00") } }
    }

    /** Job 14: reserving a signing reaches the landlord's to-dos. */
    @Test
    fun aSigningReservationShowsInTheLandlordsToDos() {
        newcomer()
        assertEquals("预约成功", reserveSigning(detail("绿城"), 5))

        val (_, home) = home("13800000001")
        waitUntil("the to-do") { todos(home).any { it.serviceType == 8 && it.houseName.contains("绿城") } }
    }

    /** Job 15: dates and a cohabitant, then the e-sign stand-in, then the result screen. */
    @Test
    fun aTenantSignsDirectlyWithACohabitant() {
        loginByCode("13800000002")
        val d = detail("阳光花园")
        d.findViewById<View>(R.id.tv_zjqy).tap()
        val direct = open<DirectContractActivity>(started(DirectContractActivity::class.java))
        pickDate(direct.findViewById(R.id.tv_start_date), LocalDate.now().plusDays(1))
        pickDate(direct.findViewById(R.id.tv_end_date), LocalDate.now().plusMonths(6))
        direct.findViewById<View>(R.id.tv_next).tap()
        val renter = Robolectric.buildActivity(AddRenterActivity::class.java, started(AddRenterActivity::class.java)).setup()
        assertEquals("13800000002", renter.get().findViewById<TextView>(R.id.tv_phone).text.toString())

        renter.get().findViewById<View>(R.id.tv_add_renter).tap()
        val pick = started(RenterListActivity::class.java)
        val picker = open<RenterListActivity>(pick)
        picker.findViewById<TextView>(R.id.etSearch).type("13800000003")
        picker.findViewById<View>(R.id.tv_search).tap()
        waitUntil("the renter") { picker.rows().items<Any>().isNotEmpty() }
        tapText("13800000003", picker.rows())
        shadowOf(renter.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals(1, renter.get().findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount)

        renter.get().findViewById<View>(R.id.tv_next).tap()
        val sign = open<H5Activity>(started(H5Activity::class.java))
        tapText("确认签署", sign.window.decorView)
        started(SubmitResultsActivity::class.java) { it.getStringExtra("title") == "提交成功" }
    }

    /** Job 16: the landlord signs a lease the tenant prepared, from the home notice. */
    @Test
    fun theLandlordSignsAPreparedLeaseFromTheHomeNotice() {
        loginByCode("13800000002")
        val room = listing("次卧，朝南")
        call(api<HouseApi>().addRentalRecordsAsync(PReportBean(_type = 2, houseId = room.houseId, roomId = room.roomId ?: "", rentalType = 2,
            rental = room.rental, startTime = LocalDate.now().plusDays(1).toString(), endTime = LocalDate.now().plusMonths(6).toString(),
            customerList = arrayListOf(PReportBean.Customer(AppConfig.UID, 2)))))

        val (_, home) = home("13800000001")
        val notice = home.findViewById<TextView>(R.id.tv_notice)
        waitUntil("the signing notice") { notice.isShown && notice.text.contains("和平里") }
        notice.tap()
        val info = open<RentInfoActivity>(started(RentInfoActivity::class.java))
        waitUntil("the lease") { info.findViewById<TextView>(R.id.tv_house_address).text.contains("和平里") }
        assertTrue(info.findViewById<View>(R.id.ll_contains).find("李小红") != null)
        info.findViewById<View>(R.id.tv_next).tap()
        val sign = open<H5Activity>(started(H5Activity::class.java))
        tapText("确认签署", sign.window.decorView)
        started(SubmitResultsActivity::class.java) { it.getStringExtra("title") == "签订成功" }
        assertTrue(search("次卧，朝南").isEmpty())
    }

    /** Job 16, tenant side: a lease the landlord prepared opens from the tenant's home notice. */
    @Test
    fun theTenantOpensALeaseTheLandlordPreparedFromTheHomeNotice() {
        loginByCode("13800000001")
        val house = listing("绿城")
        call(api<HouseApi>().addRentalRecordsAsync(PReportBean(houseId = house.houseId, rental = house.rental,
            startTime = LocalDate.now().plusDays(1).toString(), endTime = LocalDate.now().plusMonths(6).toString(),
            customerList = arrayListOf(PReportBean.Customer("9002", 2)))))

        val (_, home) = home("13800000002")
        val notice = home.findViewById<TextView>(R.id.tv_notice)
        waitUntil("the signing notice") { notice.isShown && notice.text.contains("绿城") }
        notice.tap()
        val info = open<RentInfoActivity>(started(RentInfoActivity::class.java))
        waitUntil("the lease") { info.findViewById<TextView>(R.id.tv_house_address).text.contains("绿城") }
    }

    /** Job 17: favourites, with swipe to delete. */
    @Test
    fun aFavouriteDeletedFromTheListIsGone() {
        loginByCode("13800000003")
        for (keyword in listOf("阳光花园", "绿城")) call(api<HouseApi>().collectionAsync(mapOf("rentId" to listing(keyword).id)))
        val mine = open<MyCollectActivity>()
        waitUntil("the favourites") { mine.rows().items<HouseBean>().size == 2 }
        tapText("删除", mine.rows())
        waitUntil("the row to go") { mine.rows().items<HouseBean>().size == 1 }
        val left = call(api<MineApi>().houseCollectionAsync(mapOf("page" to 1, "limit" to "20"))).records
        assertEquals(mine.rows().items<HouseBean>().map { it.id }, left.map { it.id })
    }

    /** Job 39: four tabs by type; one read, then all read; the counts follow. */
    @Test
    fun messagesAreReadOneThenAllAndTheCountFollows() {
        newcomer()
        call(api<HouseApi>().bookToSeeHouseAsync(mapOf("houseId" to listing("阳光花园").houseId, "orderDate" to LocalDate.now().plusDays(4).toString(), "state" to 54)))
        loginByCode("13800000001")
        val before = call(api<MessageApi>().messageCountAsync())
        val screen = open<MessageActivity>()
        val tabs = screen.findViewById<QMUITabSegment>(R.id.tabSegment)
        assertEquals(4, tabs.tabCount)
        waitUntil("the counts") { tabs.getTab(0).signCount == before.messageNum }
        val mine = screen.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().first { it.arguments?.getInt("type") == 0 }
        val list = mine.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil("my messages") { list.items<MessageBean.Record>().isNotEmpty() }
        assertTrue(list.items<MessageBean.Record>().all { it.type == 0 })

        val row = list.items<MessageBean.Record>().indexOfFirst { it.status == 0 }
        waitUntil("the rows") { list.findViewHolderForAdapterPosition(row) != null }
        list.findViewHolderForAdapterPosition(row)!!.itemView.tap()
        waitUntil("one read") { tabs.getTab(0).signCount == before.messageNum - 1 }
        assertEquals(before.messageNum - 1, call(api<MessageApi>().messageCountAsync()).messageNum)

        tapText("全部已读")
        waitUntil("all read") { lastToast() == "清除成功" && (0..3).all { tabs.getTab(it).signCount == 0 } }
        assertEquals(0, unread())
    }

    // ---- rules ----

    /** Room type, feature and orientation filters: the server filters for real. */
    @Test
    fun houseListFiltersByRoomTypeFeatureAndOrientation() {
        loginByCode("13800000002")
        val list = houseList()
        list.findViewById<View>(R.id.ll_way).tap()
        tapText("2居", popup(R.id.rvZz).findViewById(R.id.rvZz))
        val twoRooms = list.after { tapText("确定", popup(R.id.rvZz)) }
        assertTrue(twoRooms.any { it.houseName.contains("绿城") })
        assertFalse(twoRooms.any { it.houseName.contains("阳光花园") })

        list.findViewById<View>(R.id.ll_filter).tap()
        tapText("独立卫生间", popup(R.id.rvFyld).findViewById(R.id.rvFyld))
        val ensuite = list.after { tapText("确定", popup(R.id.rvFyld)) }
        assertTrue(ensuite.isNotEmpty() && ensuite.all { "独立卫生间" in it.featureValueList })

        list.findViewById<View>(R.id.ll_filter).tap()
        tapText("独立卫生间", popup(R.id.rvFyld).findViewById(R.id.rvFyld))
        tapText("西", popup(R.id.rvFyld).findViewById(R.id.rvCx))
        val west = list.after { tapText("确定", popup(R.id.rvFyld)) }
        assertTrue(west.isNotEmpty() && west.all { it.towardsValue == "西" })
    }

    /** Price range and sort by price. */
    @Test
    fun houseListFiltersByPriceAndSortsByPrice() {
        loginByCode("13800000002")
        val list = houseList()
        list.findViewById<View>(R.id.ll_money).tap()
        tapText("2000-3000元", popup(R.id.priceFilterView))
        val inRange = list.after { tapText("确定", popup(R.id.priceFilterView)) }
        assertTrue(inRange.isNotEmpty() && inRange.all { it.rental.toDouble() in 2000.0..3000.0 })

        list.findViewById<View>(R.id.ll_money).tap()
        tapText("不限", popup(R.id.priceFilterView))
        list.after { tapText("确定", popup(R.id.priceFilterView)) }
        list.findViewById<View>(R.id.img_sort).tap()
        val up = list.after { tapText("租金从低到高", popup(R.id.tv_asc)) }.map { it.rental.toDouble() }
        assertTrue(up.size > 1 && up == up.sorted())
        list.findViewById<View>(R.id.img_sort).tap()
        val down = list.after { tapText("租金从高到低", popup(R.id.tv_dsc)) }.map { it.rental.toDouble() }
        assertEquals(up.sortedDescending(), down)
    }

    /** Field checks stop a booking or a direct signing before anything is sent. */
    @Test
    fun missingDatesOrTimesStopBookingAndSigning() {
        loginByCode("13800000002")
        // A detail that failed to load offers no signing.
        val failed = open<HouseDetailActivity>(Intent(app, HouseDetailActivity::class.java).putExtra("id", "0"))
        settle(500)
        while (shadowOf(app).nextStartedActivity != null) continue
        failed.findViewById<View>(R.id.tv_zjqy).tap()
        assertEquals(null, shadowOf(app).nextStartedActivity)

        val d = detail("阳光花园")
        d.findViewById<View>(R.id.tv_yykf).tap()
        val reserv = open<ReservActivity>(started(ReservActivity::class.java))
        reserv.findViewById<View>(R.id.tv_commit).tap()
        assertEquals("请选择看房日期", lastToast())
        pickDate(reserv.findViewById(R.id.tv_kf_date), LocalDate.now().plusDays(1))
        reserv.findViewById<View>(R.id.tv_commit).tap()
        assertEquals("请选择看房时间", lastToast())

        d.findViewById<View>(R.id.tv_zjqy).tap()
        val direct = open<DirectContractActivity>(started(DirectContractActivity::class.java))
        direct.findViewById<View>(R.id.tv_next).tap()
        assertEquals("请选择开始日期", lastToast())
        pickDate(direct.findViewById(R.id.tv_start_date), LocalDate.now().plusDays(1))
        direct.findViewById<View>(R.id.tv_next).tap()
        assertEquals("请选择结束时间", lastToast())
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        var next: Intent?
        do next = shadowOf(app).nextStartedActivity while (next != null && next.component?.className != AddRenterActivity::class.java.name)
        assertEquals(null, next)
    }

    /** The server refuses a second booking of the same house and a landlord booking his own. */
    @Test
    fun aRepeatedOrOwnBookingShowsTheServersMessage() {
        newcomer()
        assertEquals("预约成功", reserveSigning(detail("阳光花园"), 6))
        assertEquals("您已预约过该房源", reserveSigning(detail("阳光花园"), 6))
        loginByCode("13800000001")
        assertEquals("不能预约自己的房屋", reserveSigning(detail("阳光花园"), 6))
    }

    /** A token the server no longer knows, on a screen of these jobs: back to code login, logged out. */
    @Test
    fun aStaleTokenOnTheMessagesScreenLogsOut() {
        loginByCode("13800000002")
        Initial.TOKEN = "a-token-nobody-issued"
        open<MessageActivity>()
        started(LoginByCodeActivity::class.java)
        settle()
        assertEquals("", Initial.TOKEN)
        assertFalse(AppConfig.IS_LOGIN)
    }
}
