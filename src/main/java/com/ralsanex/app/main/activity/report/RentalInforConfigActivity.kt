/*
 * An Android screen that collects the details of a rental report and passes them as a PReportBean
 * to AddRenterActivity. The details are the house, whole or shared rent, the room, the rent amount
 * and the start and end dates. The house and room pickers fill the shared houseId and roomId
 * fields, and next() reads those fields after checking them. Without a passed HouseBean, the house
 * list is fetched from ReportApi, filtered by the checked rent type, and fetched again when that
 * type changes. With one, the house is fixed, and getStatus() decides whether the rent type and
 * room stay editable or are locked to the record's values.
 */
package com.ralsanex.app.main.activity.report

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast

import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.ReportApi
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.bean.MyHouseBean
import com.ralsanex.app.bean.RoomBean
import com.ralsanex.app.bean.post.PReportBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.checkNotEmpty
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.MyDatePickerDialog
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import kotlinx.android.synthetic.main.activity_rental_information.*

class RentalInforConfigActivity : BaseActivity() {
    // Read lazily from the "data" extra that start() puts in; it is null when the intent carries
    // no such extra.
    private val data: HouseBean? by lazy { intent.getSerializableExtra("data") as HouseBean? }//旧已出租数据 只能编辑
    override fun getContentView(): Int? = R.layout.activity_rental_information
    override fun hasToolbar(): Boolean = true

    private val api by lazy { RetrofitClient.instance.create(ReportApi::class.java) }
    // houseList and houseNameList are parallel: houseNameList[i] is houseList[i].value, so a sheet
    // position indexes both.
    private val houseList = arrayListOf<MyHouseBean>()
    private val houseNameList = arrayListOf<String>()
    // An empty houseId or roomId means nothing is chosen yet, and checkNotEmpty rejects it.
    private var houseId: String = ""
    private var roomId: String = ""

    companion object {
        fun start(context: Context, data: HouseBean) {
            val intent = Intent(context, RentalInforConfigActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        setToolbar("出租信息配置", true)
        if (data != null) {
            tv_choose_house.text = data!!.houseName
            houseId = data!!.houseId
            // Status 0 (rent status 2, 3 or 4) leaves the rent type and room open to change; only
            // the house stays fixed.
            if (getStatus() == 0) {//先允许点击
                rb_zz.isEnabled = true
                rb_fz.isEnabled = true
                tv_choose_house.isEnabled = false//不可编辑
                tv_czfj.isEnabled = true
            } else {
                rb_zz.isEnabled = false
                rb_fz.isEnabled = false
                tv_choose_house.isEnabled = false//不可编辑
                tv_czfj.isEnabled = false
                // A locked record shows its own type: rent status 1 checks whole rent, and any
                // other value checks shared rent with the room row shown and prefilled.
                if (data!!.rentStatus == 1) {
                    rb_zz.isChecked = true
                } else {
                    rb_fz.isChecked = true
                    ll_room.visible()
                    tv_czfj.text = data!!.room
                    roomId = data!!.roomId ?: ""
                }
                if (!TextUtils.isEmpty(data!!.rental)) {
                    tv_old_money.text = String.format("(原%s元/月)", data!!.rental)
                }
            }
        } else {
            // A new report loads the houses for whichever radio button is checked when the screen
            // opens.
            getHouseList()
        }
    }

    override fun setListener() {
        tv_choose_house.setOnClickListener { showHouseList() }
        // Each rent type gets its own house list, so switching the type reloads the houses and
        // hides or shows the room row.
        rb_zz.setOnClickListener { ll_room.gone();getHouseList() }
        rb_fz.setOnClickListener { ll_room.visible();getHouseList() }
        tv_czfj.setOnClickListener {
            checkNotEmpty(houseId, "请先选择房屋") ?: return@setOnClickListener
            getRoomList()
        }
        tv_start_date.setOnClickListener {
            // The old record's end time, or an empty string, is passed as minDate for the start
            // date.
            showDateDialog(tv_start_date, if (data != null && !TextUtils.isEmpty(data!!.endTime)) data!!.endTime else "")
        }
        tv_end_date.setOnClickListener {
            checkNotEmpty(tv_start_date.text.toString(), "请先选择开始日期") ?: return@setOnClickListener
            // The chosen start date is passed as minDate for the end date.
            showDateDialog(tv_end_date, tv_start_date.text.toString())
        }
        tv_next.setOnClickListener { next() }
    }

    private fun next() {
        val reportBean = PReportBean()
        checkNotEmpty(houseId, "请选择报备房屋") ?: return
        reportBean.houseId = houseId
        // rentalType 1 means whole rent (rb_zz) and 2 means shared rent; a room is required only
        // for type 2.
        reportBean.rentalType = if (rb_zz.isChecked) 1 else 2
        if (reportBean.rentalType == 2) {
            checkNotEmpty(roomId, "请选择房间") ?: return
            reportBean.roomId = roomId
        }
        checkNotEmpty(et_czzj.text.toString(), "请输入租金") ?: return
        reportBean.rental = et_czzj.text.toString()
        checkNotEmpty(tv_start_date.text.toString(), "请选择开始日期") ?: return
        reportBean.startTime = tv_start_date.text.toString()
        checkNotEmpty(tv_end_date.text.toString(), "请选择结束日期") ?: return
        reportBean.endTime = tv_end_date.text.toString()
        if (data != null) {
            // _type 1 marks a report built from an existing record. The customer is carried over
            // only when getStatus() is not 0.
            reportBean._type = 1
            if (getStatus() != 0) {
                reportBean.customerName = data!!.customerName
                reportBean.customerId = data!!.customerId
            }
        }
        AddRenterActivity.start(activity, reportBean)
    }

    private fun showHouseList() {
        if (houseNameList.isEmpty()) {
            Toast.makeText(this, "暂无可报备房间", Toast.LENGTH_SHORT).show()
            return
        }
        CommonUtils.showBottomSheet(activity, "选择房屋", houseNameList, QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener { dialog, itemView, position, tag ->
            dialog.dismiss()
            tv_choose_house.text = houseNameList[position]
            // A room belongs to one house, so picking a different house clears the room. Picking
            // the same house again keeps it.
            if (houseId != houseList[position].key) {
                tv_czfj.text = ""
                roomId = ""
            }
            houseId = houseList[position].key
        })
    }

    private fun getHouseList() {
        launchNet(this, api.houseListAsync(mapOf(
                "operationType" to 2,
                "rentType" to if (rb_zz.isChecked) 1 else 2)), object : NetCallBack<List<MyHouseBean>>() {
            override fun onSuccess(result: List<MyHouseBean>) {
                // A house picked for the other rent type is not in this list, so it is dropped;
                // a house that came with the record (the picker is then disabled) stays.
                if (tv_choose_house.isEnabled && result.none { it.key == houseId }) {
                    houseId = ""
                    roomId = ""
                    tv_choose_house.text = ""
                    tv_czfj.text = ""
                }
                houseList.clear()
                houseNameList.clear()
                // An empty result leaves the lists empty, so the sheet says there is no house.
                if (result.isEmpty()) {
                    return
                }
                houseList.addAll(result)
                houseList.forEach { houseNameList.add(it.value) }
            }
        }, scope)
    }

    private fun getRoomList() {
        launchNet(this, api.roomListAsync(mapOf("houseId" to houseId)), object : NetCallBack<List<RoomBean>>() {
            override fun onSuccess(result: List<RoomBean>) {
                val list = arrayListOf<String>()
                result.forEach { list.add(it.room) }
                CommonUtils.showBottomSheet(activity, "选择房间", list, QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    tv_czfj.text = list[position]
                    // result and list share indices, so the tapped position maps straight to the
                    // room id.
                    roomId = result[position].id
                })
            }
        }, scope)
    }

    private fun showDateDialog(tv: TextView, minDate: String = "") {
        CommonUtils.showDateDialog(activity, object : MyDatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, startYear: Int, startMonthOfYear: Int, startDayOfMonth: Int) {
                // DatePicker months start at zero, hence the +1, and no zero-padding is added. For
                // example, month 0 and day 5 give "-1-5" after the year.
                tv.text = String.format("%d-%d-%d", startYear, startMonthOfYear + 1, startDayOfMonth)
            }
        }, minDate)
    }

    private fun getStatus(): Int {
        // Rent status 2, 3 or 4 gives 0; any other value, including 1, gives 1. The method
        // dereferences data with !!, so it is only called after data has been checked for null.
        return if (data!!.rentStatus == 2 || data!!.rentStatus == 3 || data!!.rentStatus == 4) 0 else 1
    }
}
