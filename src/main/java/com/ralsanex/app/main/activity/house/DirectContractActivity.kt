/*
 * Shows a house passed in as a HouseDetailBean and lets the user choose a start and end date. When
 * tv_next is tapped, it builds a PReportBean from the signed-in user's AppConfig values, the house
 * fields and both dates, then hands it to AddRenterActivity. No request is sent here.
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.ralsanex.app.AppConfig
import com.ralsanex.app.R
import com.ralsanex.app.bean.HouseDetailBean
import com.ralsanex.app.bean.post.PReportBean
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.main.activity.report.AddRenterActivity
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.MyDatePickerDialog
import kotlinx.android.synthetic.main.activity_direct_contract.*

class DirectContractActivity : BaseActivity() {
    companion object{
        fun start(context: Context,data:HouseDetailBean){
            context.startActivity(Intent(context,DirectContractActivity::class.java)
                    .putExtra("data",data))
        }
    }
    // The cast throws if the extra is missing or of another type, so open the screen through
    // start; setData reads it first, during initView.
    private val data by lazy { intent.getSerializableExtra("data") as HouseDetailBean }
    override fun getContentView(): Int? {
        return R.layout.activity_direct_contract
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("直接签约",true)
        setData()
    }

    override fun setListener() {

        tv_start_date.setOnClickListener {
            showDateDialog(tv_start_date)
        }
        tv_end_date.setOnClickListener {
            // The end date can be picked only after access accepts the start date text.
            tv_start_date.text.toString().access("请选择开始日期")?.let {
                showDateDialog(tv_end_date,tv_start_date.text.toString())
            }
        }
        tv_next.setOnClickListener {
            // The start date is checked before the end date, so with both empty only the
            // start-date message is shown.
            tv_start_date.text.toString().access("请选择开始日期")?.let { _ ->
                tv_end_date.text.toString().access("请选择结束时间")?.let {
                    val report = PReportBean()
                    // User fields come from AppConfig at tap time and house fields from the passed
                    // bean.
                    report._type = 2
                    report.customerName = AppConfig.ACCOUNT
                    report.customerId = AppConfig.UID
                    report.phone = AppConfig.PHONE
                    report.headImg = AppConfig.HEAD_IMG
                    report.houseId = data.houseId
                    report.rentalType = data.rentType
                    report.roomId = data.roomId
                    report.rental = data.rental
                    report.startTime= tv_start_date.text.toString()
                    report.endTime= tv_end_date.text.toString()
                    AddRenterActivity.start(activity,report)
                }
            }
        }
    }

    /**
     * 设置房源数据
     */
    private fun setData(){
        tv_house_address.text = data.houseName
        tv_rental_type.text = data.rentTypeValue
        // For rental 1500 this shows "1500元/月".
        tv_money.text = String.format("%s元/月",data.rental)
        // A rentType of 1 hides the room row; any other value shows roomName.
        if (data.rentType == 1){
            gone(ll_room)
        }else{
            tv_room.text = data.roomName
        }
    }
    /**
     * 选择日期弹窗
     */
    private fun showDateDialog(tv: TextView,startDate:String = "") {
        // Dates are written year-month-day without zero padding, with monthOfYear shifted by one,
        // and go into the report as this text.
        CommonUtils.showDateDialog(this, MyDatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            tv.text = String.format("%s-%s-%s", year.toString(), (monthOfYear + 1).toString(), dayOfMonth.toString())
        },startDate)


    }
}
