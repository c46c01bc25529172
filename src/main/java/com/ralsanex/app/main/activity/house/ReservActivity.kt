/*
 * Shows a summary of the house passed in the launching intent and lets the user send one of two
 * reservation requests, chosen by the "type" extra. start() packs the type and a HouseDetailBean
 * into the intent, and lazy properties read them back on first use. initView shows either the
 * signing-date row or the viewing date and time rows, then fills the summary. The pickers write
 * their choice into TextViews, and the submit handler reads those texts back, sends them through
 * HouseApi via launchNet and closes the screen on success.
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast

import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.HouseDetailBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.loadRound
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.MyDatePickerDialog
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_reserv.*

class ReservActivity : BaseActivity() {

    companion object {
        /**
         * The bean is read back with getSerializableExtra and cast, so it must travel as a
         * Serializable extra under the key "data".
         */
        fun start(context: Context, type: String, data: HouseDetailBean) {
            val intent = Intent(context, ReservActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }

    private val api: HouseApi by lazy { RetrofitClient.getInstance().create(HouseApi::class.java) }

    // Null when the extra is absent, in which case every type check below falls to the
    // viewing-appointment branch.
    private val type by lazy { intent.getStringExtra("type") }
    // The non-null cast throws on first access if the "data" extra is missing.
    private val data: HouseDetailBean by lazy { intent.getSerializableExtra("data") as HouseDetailBean }

    override fun getContentView() = R.layout.activity_reserv

    override fun hasToolbar() = true

    override fun initView() {
        setToolbar(type, true)
        // Only an exact match with the rental booking string takes this branch; any other type is
        // treated as a viewing appointment.
        if (type == "出租预定") {
            tv_tips.text = "提交预定后房管/房东会尽快联系您，请保持手机畅通"
            ll_qysj.visible()
            tv_commit.text = "发起预约"
        } else {
            tv_tips.text = "提交预约后房管/房东会尽快联系您，请保持手机畅通"
            ll_kfsj.visible()
            tv_commit.text = "提交"
        }
        setData()
    }

    override fun setListener() {
        tv_kf_date.setOnClickListener { showDateDialog(tv_kf_date) }
        tv_kf_time.setOnClickListener { showTimeList(tv_kf_time) }
        tv_qy_date.setOnClickListener { showDateDialog(tv_qy_date) }
        tv_commit.setOnClickListener {
            //区分不同的预约类型
            if (type == "出租预定")
                // This uses the same string comparison as initView, so the request sent always
                // matches the rows that were shown.
                bookingMatter()
            else
                bookToSeeHouse()
        }
    }

    /**
     * 看房预约
     */
    private fun bookToSeeHouse() {
        //判断填写信息
        if (tv_kf_date.text.toString().access("请选择看房日期") == null)
            // A null result from access stops submission before any request is sent; date is
            // checked before time.
            return
        if (tv_kf_time.text.toString().access("请选择看房时间") == null)
            return
        //获取日期
        val date = tv_kf_date.text.toString()
        // The time text is expected to look like "09:00-10:00". Splitting on "-" gives the start
        // "09:00" and the end "10:00", and ":00" is appended to each, so the end becomes "<date>
        // 10:00:00". Text without a "-" would throw at index 1.
        launchNet(
            api.bookToSeeHouseAsync(
                mapOf(
                    "houseId" to data.houseId,
                    "roomId" to data.roomId,
                    "orderDate" to date,
                    "orderStartTime" to "$date ${tv_kf_time.text.toString().split("-")[0]}:00",
                    "orderEndTime" to "$date ${tv_kf_time.text.toString().split("-")[1]}:00",
                    "serviceType" to 25,
                    "state" to 54
                )
            ),
            object : NetCallBack<String>(dialog = dialog("预约中")) {
                // On success a toast is shown and the activity finishes, returning to the previous
                // screen.
                override fun onSuccess(result: String) {
                    Toast.makeText(this@ReservActivity, "预约成功", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }, scope)
    }

    /**
     * 签约预约
     */
    private fun bookingMatter() {
        //判断填写信息
        if (tv_qy_date.text.toString().access("请选择签约时间") == null)
            return
        // The signing request carries only a date, with no start or end time, and uses a different
        // serviceType than the viewing request.
        launchNet(
            api.bookingMatterAsync(
                mapOf(
                    "houseId" to data.houseId,
                    "roomId" to data.roomId,
                    "orderDate" to tv_qy_date.text.toString(),
                    "serviceType" to 8,
                    "state" to 54
                )
            ),
            object : NetCallBack<String>(dialog = dialog("预约中")) {
                override fun onSuccess(result: String) {
                    Toast.makeText(this@ReservActivity, "预约成功", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }, scope)
    }

    /**
     * 展示出租房信息
     */
    private fun setData() {
        // The first comma-separated entry is used as the cover image, and any exception falls back
        // to an empty path.
        val image = try {
            data.image.split(",")[0]
        } catch (e: Exception) {
            ""
        }
        img_pic.loadRound(getImgUrl(image))
        tv_title.text = data.houseName
        tv_money.text = "${data.rental}元/月"
        tv_desc.text = String.format(
            "%s｜%s｜%s",
            data.houseMode,
            data.area,
            data.rentalModeValue
        )
        //加载标签tag
        val list = arrayListOf<String>()
        // At most three features are kept, those at indices 0 to 2; for example, "a,b,c,d" yields
        // a, b and c.
        data.featureValue.split(",").forEachIndexed { i, s ->
            if (i <= 2)
                list.add(s)
        }
        mFlowLayout.adapter = object : TagAdapter<String>(list) {
            override fun getView(parent: FlowLayout, position: Int, s: String?): View {
                val tv =
                    LayoutInflater.from(activity).inflate(R.layout.item_label, mFlowLayout, false) as TextView
                tv.text = s
                return tv
            }
        }
    }

    /**
     * 显示日期
     */
    private fun showDateDialog(tv: TextView) {
        CommonUtils.showDateDialog(this, object : MyDatePickerDialog.OnDateSetListener {
            override fun onDateSet(
                view: DatePicker?,
                year: Int,
                monthOfYear: Int,
                dayOfMonth: Int
            ) {
                // monthOfYear is zero-based, hence the +1, and the parts are not zero-padded, so
                // month index 2 and day 5 give "...-3-5".
                tv.text = String.format(
                    "%s-%s-%s",
                    "" + year,
                    "" + (monthOfYear + 1),
                    "" + dayOfMonth
                )
            }
        })
    }

    /**
     * 显示时间列表
     */
    private fun showTimeList(tv: TextView) {
        CommonUtils.showBottomSheet(activity, "选择时间", AppConfig.TIME_LIST,
            object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(dialog: QMUIBottomSheet?, itemView: View?, position: Int, tag: String?) {
                    dialog?.dismiss()
                    // position indexes the same TIME_LIST shown in the sheet, so the text is
                    // always one of its entries, which is the value bookToSeeHouse later splits.
                    tv.text = AppConfig.TIME_LIST[position]
                }
            })
    }


}
