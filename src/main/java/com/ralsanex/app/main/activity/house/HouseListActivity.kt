/*
 * Shows a paged list of rental houses under a header of filter controls (rental way, price,
 * features and orientation, sort) and a search field. Each filter lives in a lazily built popup
 * whose reset and commit handlers write into this activity's fields or adapter selections and then
 * usually call loadData(true). loadData reads all of that shared state into one request map and,
 * on success, replaces or extends the list. dictList fills the feature and orientation adapters
 * and priceRangeList, which the price popup reads when it is first built.
 */
package com.ralsanex.app.main.activity.house

import android.graphics.Typeface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.CommonApi
import com.ralsanex.app.api.HomeApi
import com.ralsanex.app.bean.HouseListBean
import com.ralsanex.app.bean.TypeBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.divider
import com.ralsanex.app.main.adapter.FilterAdapter
import com.ralsanex.app.main.adapter.FilterWayAdapter
import com.ralsanex.app.main.adapter.HouseAdapter
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.ralsanex.app.widget.NoScrollRecyclerView
import com.ralsanex.app.widget.Popup
import com.ralsanex.app.widget.PriceFilterView
import com.ralsanex.app.widget.XEditText
import com.xzwzz.raisebook.core.utils.StatusBarUtil

class HouseListActivity : BaseListActivity() {
    /**
     * Inflated on first access, which is in initViewAfterView, where it also gets status-bar
     * padding and is added to llContain.
     */
    private val headView by lazy { View.inflate(getActivity(), R.layout.head_house_list, null) }

    /**
     * Both way adapters get the same roomTypeList items, and their selections become zzfilterStr
     * and fzfilterStr through CommonUtils.getIntStrs on commit.
     */
    val wayZzAdapter = FilterWayAdapter()
    val wayHzAdapter = FilterWayAdapter()
    val fyldAdapter = FilterAdapter()
    val cxAdapter = FilterAdapter()

    private val roomTypeList = arrayListOf("不限", "1居", "2居", "3居+")
    val priceRangeList = arrayListOf<String>()

    /**
     * These start as "0" before any commit. The way popup's reset sets them to "", and its commit
     * replaces them with the converted selection.
     */
    var zzfilterStr: String = "0"
    var fzfilterStr: String = "0"
    /**
     * -1 means no bound on that side, and loadData then leaves the matching price key out of the
     * request.
     */
    var min_money: Int = -1
    var max_money: Int = -1
    /**
     * This stays empty until an option in the sort popup is tapped, and it is sent as is under
     * sortBy.
     */
    var sort = "" //1 最新，2：价格升序，3：价格降序
    /**
     * This changes only when the search action fires on the keyboard, not as the user types.
     */
    private var keyword: String = ""

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(getActivity())
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        StatusBarUtil.setPaddingSmart(getActivity(), headView)

        recyclerView.divider(getActivity(), 1f)

        llContain.addView(headView)

        // The room types are added here, before the way popup can be built, so its grids already
        // have items when first shown.
        wayZzAdapter.addData(roomTypeList)
        wayHzAdapter.addData(roomTypeList)
        dictList()
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }

        headView.findViewById<LinearLayout>(R.id.ll_way).setOnClickListener {
            mWayPopup.show(headView)
        }
        headView.findViewById<LinearLayout>(R.id.ll_money).setOnClickListener {
            mPricePopup.show(headView)
        }
        headView.findViewById<LinearLayout>(R.id.ll_filter).setOnClickListener {
            mFilterPopup.show(headView)
        }
        headView.findViewById<ImageView>(R.id.img_sort).setOnClickListener {
            mSortPopup.show(headView)
        }


        // Only the search action is handled: it hides the keyboard, stores the trimmed text and
        // reloads with refresh. Returning false for other actions leaves them to default handling.
        findViewById<XEditText>(R.id.etSearch).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(findViewById<XEditText>(R.id.etSearch))
                keyword = findViewById<XEditText>(R.id.etSearch).text.toString().trim()
                loadData(true)
                return@setOnEditorActionListener true
            }
            false
        }

    }


    /**
     * Every filter goes into each request, whichever popup triggered it, so one popup's commit
     * also re-sends the others' current choices.
     */
    override fun loadData(refresh: Boolean) {
        val map = hashMapOf<String, Any>()
        map["page"] = currentPage
        map["limit"] = "20"
        map["roomTypeList1"] = zzfilterStr
        map["roomTypeList2"] = fzfilterStr
        map["featureList"] = fyldAdapter.selList
        map["towardsList"] = cxAdapter.selList
        map["sortBy"] = sort
        map["keyword"] = keyword

        // For example, a price range of 0–3000 leaves min_money at -1, so only endPrice=3000 is
        // sent.
        if (min_money != -1) map["startPrice"] = min_money
        if (max_money != -1) map["endPrice"] = max_money

        launchNet(
            RetrofitClient.instance.create(HomeApi::class.java)
                .rentPageAsync(map), object : NetCallBack<HouseListBean>() {
                override fun onSuccess(result: HouseListBean) {
                    // A refresh clears the old rows only once the new page has arrived. More pages
                    // are signalled while current < pages: current 2 of 5 allows more, and current
                    // 5 of 5 stops paging.
                    if (refresh) adapter.setList(null)

                    adapter.addData(result.records)

                    if (result.current >= result.pages) loadFinished(false)
                    else loadFinished(true)
                }
            }, scope
        )

    }

    /**
     * getAdapter hands the base class this same instance, so rows added in loadData appear in the
     * list it manages.
     */
    private val adapter = HouseAdapter()
    override fun getAdapter(): HouseAdapter {
        return adapter
    }


    /**
     * Reset clears the selections and strings but does not reload. Commit converts the selections,
     * dismisses and reloads. Referring to mWayPopup inside its own initializer works because the
     * click runs after initialization.
     */
    private val mWayPopup: Popup by lazy {
        val view = View.inflate(getActivity(), R.layout.filter_way, null)
        view.findViewById<NoScrollRecyclerView>(R.id.rvZz).initWayRecycler(wayZzAdapter)
        view.findViewById<NoScrollRecyclerView>(R.id.rvHz).initWayRecycler(wayHzAdapter)

        view.findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            zzfilterStr = ""
            fzfilterStr = ""
            wayZzAdapter.clear()
            wayHzAdapter.clear()
        }
        view.findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            zzfilterStr = CommonUtils.getIntStrs(wayZzAdapter.selList)
            fzfilterStr = CommonUtils.getIntStrs(wayHzAdapter.selList)
            LogUtils.e("整租选中的条件:" + zzfilterStr)
            LogUtils.e("合租选中的条件:" + fzfilterStr)
            mWayPopup.dismiss()
            loadData(true)
        }
        CommonUtils.getPopups(getActivity(), view, mLayer)
    }
    private val mPricePopup: Popup by lazy {
        val view = View.inflate(getActivity(), R.layout.filter_price, null)
        // The end values 0 and 10000 are turned into -1, so an open end of the range sends no
        // bound. A choice of 2000–10000 gives min 2000 and max -1.
        view.findViewById<PriceFilterView>(R.id.priceFilterView).setPriceChangeListener { sPrice, ePrice ->
            min_money = if (sPrice == 0) -1 else sPrice
            max_money = if (ePrice == 10000) -1 else ePrice
            LogUtils.e("价格范围：" + min_money + "   " + max_money)
        }
        // The bounds are already stored by the change listener, so commit only reloads and
        // dismisses.
        view.findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            loadData(true)
            mPricePopup.dismiss()
        }
        // Each label is turned into a range. "不限" gives 0–10000, "<=2000" gives 0–2000, ">=5000"
        // gives 5000–10000, and "1000-3000" gives 1000–3000 with the display text "1000-3000元". A
        // non-numeric part makes toInt throw NumberFormatException.
        view.findViewById<PriceFilterView>(R.id.priceFilterView).setSelectableData(priceRangeList) {
            if (it == "不限") {
                PriceFilterView.RVDataBean(0, 10000, it, it)
            } else if (it.contains("<=")) {
                val eVal = it.replace("<=", "").toInt()
                PriceFilterView.RVDataBean(0, eVal, it, it)
            } else if (it.contains(">=")) {
                val sVal = it.replace(">=", "").toInt()
                PriceFilterView.RVDataBean(sVal, 10000, it, it)
            } else {
                val split = it.split("-")
                PriceFilterView.RVDataBean(split[0].toInt(), split[1].toInt(),
                    "${split[0].toInt()}-${split[1].toInt()}元", it)
            }
        }

        CommonUtils.getPopups(getActivity(), view, mLayer)
    }
    /**
     * Reset clears both selections and reloads at once without dismissing. Commit dismisses and
     * then reloads with the selections as they stand.
     */
    private val mFilterPopup: Popup by lazy {
        val view = View.inflate(getActivity(), R.layout.filter, null)
        view.findViewById<NoScrollRecyclerView>(R.id.rvFyld).initFilterRecycler(fyldAdapter)
        view.findViewById<NoScrollRecyclerView>(R.id.rvCx).initFilterRecycler(cxAdapter)
        view.findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            fyldAdapter.clear()
            cxAdapter.clear()
            loadData(true)
        }
        view.findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            LogUtils.e("房屋亮点：" + fyldAdapter.selList)
            LogUtils.e("房屋朝向：" + cxAdapter.selList)
            mFilterPopup.dismiss()
            loadData(true)
        }
        CommonUtils.getPopups(getActivity(), view, mLayer)
    }

    /**
     * Each option stores its sort code, bolds only its own text, reloads and dismisses. The
     * bolding persists because the popup view is built once and reused.
     */
    private val mSortPopup: Popup by lazy {
        val view = View.inflate(getActivity(), R.layout.filter_sort, null)
        view.findViewById<TextView>(R.id.tv_new).setOnClickListener {
            sort = "1"
            view.findViewById<TextView>(R.id.tv_new).typeface = Typeface.DEFAULT_BOLD
            view.findViewById<TextView>(R.id.tv_asc).typeface = Typeface.DEFAULT
            view.findViewById<TextView>(R.id.tv_dsc).typeface = Typeface.DEFAULT
            loadData(true)
            mSortPopup.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_asc).setOnClickListener {
            sort = "2"
            view.findViewById<TextView>(R.id.tv_new).typeface = Typeface.DEFAULT
            view.findViewById<TextView>(R.id.tv_asc).typeface = Typeface.DEFAULT_BOLD
            view.findViewById<TextView>(R.id.tv_dsc).typeface = Typeface.DEFAULT
            loadData(true)
            mSortPopup.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_dsc).setOnClickListener {
            sort = "3"
            view.findViewById<TextView>(R.id.tv_new).typeface = Typeface.DEFAULT
            view.findViewById<TextView>(R.id.tv_asc).typeface = Typeface.DEFAULT
            view.findViewById<TextView>(R.id.tv_dsc).typeface = Typeface.DEFAULT_BOLD
            loadData(true)
            mSortPopup.dismiss()
        }
        CommonUtils.getPopups(getActivity(), view, mLayer)
    }


    /**
     * Each call adds another spacing decoration. It runs only once per grid because the popups
     * that call it are lazy.
     */
    private fun RecyclerView.initFilterRecycler(adapter: FilterAdapter) {
        layoutManager = GridLayoutManager(getActivity(), 4)
        addItemDecoration(GridSpacingItemDecoration(4, 12, false))
        setAdapter(adapter)
    }

    private fun RecyclerView.initWayRecycler(adapter: FilterWayAdapter) {
        layoutManager = GridLayoutManager(getActivity(), 4)
        addItemDecoration(GridSpacingItemDecoration(4, 12, false))
        setAdapter(adapter)
    }

    /**
     * The results are appended, not replaced, so a second call would duplicate the items. It is
     * called only from initViewAfterView.
     */
    private fun dictList() {
        launchNet(
            RetrofitClient.instance.create(CommonApi::class.java)
                .dictListAsync(), object : NetCallBack<TypeBean>() {
                override fun onSuccess(result: TypeBean) {
                    cxAdapter.addData(result.towards)
                    fyldAdapter.addData(result.feature)
                    result.priceRange.forEach { priceRangeList.add(it.label) }
                }
            }, scope
        )
    }


}
