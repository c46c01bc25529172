/*
 * Collects a service booking (house, service type, phone, date, time slot, up to six photos, note)
 * and submits it. The type extra passed to start picks service code 1 or 2, and that code is used
 * both to load the service options and in the final submission. initData fills the house and
 * service lists, which the bottom sheets later index by position to pick ids. On submit, check
 * validates the fields in order, then either uploads the photos and passes the resulting URL to
 * commit, or calls commit straight away with an empty URL. The progress dialog shown in check is
 * dismissed on the upload failure paths or handed to the submit callback.
 */
package com.ralsanex.app.main.activity.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.api.ServiceApi
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.bean.ServiceBean
import com.ralsanex.app.bean.UploadMulFileBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.empty
import com.ralsanex.app.main.adapter.ChooseImageAdapter
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.ralsanex.app.widget.MyDatePickerDialog
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet.BottomListSheetBuilder
import com.zhihu.matisse.Matisse
import com.zhy.http.okhttp.callback.StringCallback
import kotlinx.android.synthetic.main.activity_reservation_service.*
import okhttp3.Call

class ReservationServiceActivity : BaseActivity() {

    private val houseApi by lazy { RetrofitClient.getInstance().create(HouseApi::class.java) }


    override fun getContentView() = R.layout.activity_reservation_service

    override fun hasToolbar() = true

    companion object {
        /**
         *@param type 预约类型
         */
        fun start(context: Context, type: String) {
            // The "type" key must match the one read by the lazy type property.
            val intent = Intent(context, ReservationServiceActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }


    override fun initView() {

        setToolbar("预约服务", true)


        // The spacing decoration is given the same column count, 4, as the grid layout.
        recyclerView.layoutManager = GridLayoutManager(activity, 4)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(4, 10, true))
        recyclerView.adapter = imgAdapter

        // Any type other than the literal compared here, including null, takes the else branch.
        if (type == "保洁服务") {
            tv_type_title.text = "保洁类型"
            tv_community.hint = "请选择保洁类型"
        } else {
            tv_type_title.text = "维修类型"
            tv_community.hint = "请选择维修类型"
        }
    }

    override fun setListener() {
        tv_house.setOnClickListener {
            showHouseList()
        }

        tv_community.setOnClickListener {
            showServiceList()
        }

        tv_date.setOnClickListener {
            showDateDialog(tv_date)
        }

        tv_time.setOnClickListener {
            showTimeList()
        }

        tv_next.setOnClickListener {
            check()
        }

        imgAdapter.setOnClickListener(object : ChooseImageAdapter.PushImageListener {
            override fun onItemClick(view: View, position: Int) {
                chooseImg(view, imgAdapter.getItem(position), REQUEST_CODE)
            }
        })
    }

    override fun initData() {
        serviceTypeList()
        getHouse()
    }

    private fun showTimeList() {
        CommonUtils.showBottomSheet(
            activity,
            "选择时间",
            AppConfig.TIME_LIST,
            object : BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(
                    dialog: QMUIBottomSheet?,
                    itemView: View?,
                    position: Int,
                    tag: String?
                ) {
                    dialog?.dismiss()
                    // position indexes the same AppConfig.TIME_LIST given to the sheet, so the
                    // text matches the tapped row.
                    tv_time.setText(AppConfig.TIME_LIST[position])
                }
            })
    }

    private fun serviceTypeList() {
        launchNet(
            RetrofitClient.getInstance().create(ServiceApi::class.java)
                .serviceTypeListAsync(mapOf("serviceType" to if (type == "保洁服务") 1 else 2)),
            object : NetCallBack<List<ServiceBean>>() {
                override fun onSuccess(result: List<ServiceBean>) {
                    // Names and beans are appended in the same order, so a sheet position in
                    // showServiceList selects the matching bean's id. These lists are never
                    // cleared, so they stay correct only because this runs once, from initData.
                    result.forEach { serviceNameList.add(it.serviceName) }
                    serviceList.addAll(result)
                }
            })
    }

    /**
     * Created lazily, so getDialog first runs when check shows it.
     */
    private val dialog by lazy { getDialog("预约中") }

    private fun showServiceList() {
        CommonUtils.showBottomSheet(
            activity, "选择服务类型", serviceNameList,
            object : BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(
                    dialog: QMUIBottomSheet,
                    itemView: View?,
                    position: Int,
                    tag: String?
                ) {
                    dialog.dismiss()
                    tv_community.setText(serviceNameList[position])
                    // serviceId stays empty until a row is chosen, and check reads it to decide
                    // whether a type was selected.
                    serviceId = serviceList[position].id
                }
            }, false, true, R.mipmap.ic_house
        )
    }

    private fun getHouse() {
        // landlords and tenants load their houses from different endpoints
        val deferred = if (AppConfig.USER_TYPE == AppConfig.FANGDONG) {
            houseApi.houseOwnerHouseAsync()
        } else {
            houseApi.customerHouseAsync()
        }
        launchNet(deferred, object : NetCallBack<List<HouseBean>>() {
            override fun onSuccess(result: List<HouseBean>) {
                // Both lists are cleared before refilling so that positions in houseNameList keep
                // lining up with houseList.
                houseList.clear()
                houseNameList.clear()
                houseList.addAll(result)
                result.forEach {
                    houseNameList.add(it.houseName)
                }
            }

        }, scope)
    }

    /**
     * onActivityResult matches this code to recognise the image picker result.
     */
    private val REQUEST_CODE = 1
    /**
     * Holds the chosen image paths; the limit of 6 is also passed to the picker and enforced again
     * in onActivityResult.
     */
    private val imgAdapter = ChooseImageAdapter(maxCount = 6)
    private val houseList = ArrayList<HouseBean>()
    private val houseNameList = ArrayList<String>()
    /**
     * Read lazily from the intent extra set by start; it is null if the activity was started
     * without that extra.
     */
    private val type by lazy { intent.getStringExtra("type") }
    /**
     * houseId and roomId stay empty until a house is picked.
     */
    private var houseId = ""
    private var roomId = ""

    private fun showHouseList() {
        CommonUtils.showBottomSheet(
            activity, "选择房屋", houseNameList,
            object : BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(
                    dialog: QMUIBottomSheet,
                    itemView: View?,
                    position: Int,
                    tag: String?
                ) {
                    houseId = houseList[position].houseId
                    // A house bean with no roomId is submitted with an empty roomId.
                    roomId = houseList[position].roomId ?: ""
                    tv_house.setText(houseNameList[position])
                    dialog.dismiss()
                }
            }, false, true, R.mipmap.ic_house
        )
    }

    private val serviceList = ArrayList<ServiceBean>()
    private val serviceNameList = ArrayList<String>()
    private var serviceId = ""

    private fun check() {
        // Each access call yielding null ends the submission, so when several fields are missing,
        // the first one in this order is the one handled.
        houseId.access("请选择房屋") ?: return
        et_phone.text.toString().access("请输入联系方式") ?: return
        serviceId.access("请选择保洁类型") ?: return
        tv_date.text.toString().access("请选择预约日期") ?: return
        tv_time.text.toString().access("请选择预约时间") ?: return
        dialog.show()
        // With photos, the upload runs first and commit receives the URL; without photos, commit
        // sends an empty string as file.
        if (imgAdapter.mData.size > 0) {
            uploadImage()
        } else {
            commit("")
        }
    }

    private fun uploadImage() {
        val map = CommonUtils.getFileMap(imgAdapter)
        CommonUtils.uploadMulImage(map, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                val bean = Gson().fromJson(response, UploadMulFileBean::class.java)
                LogUtils.e(response)
                // Only httpStatus 200 continues to commit; any other status closes the dialog and
                // shows the server's message.
                if (bean.httpStatus == 200) {
                    val url = CommonUtils.getPicsUrl(bean)
                    commit(url)
                } else {
                    dialog.dismiss()
                    Toast.makeText(this@ReservationServiceActivity, bean.message, Toast.LENGTH_SHORT)
                        .show()
                }
            }

            // A transport error closes the dialog so the user can tap submit again.
            override fun onError(call: Call?, e: Exception?, id: Int) {
                dialog.dismiss()
                e?.printStackTrace()
                Toast.makeText(this@ReservationServiceActivity, "提交失败，请重试", Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    private fun commit(url: String) {
        // The picked date text is reused in orderDate and as the prefix of both time fields.
        val day = tv_date.text.toString()

        launchNet(RetrofitClient.getInstance().create(ServiceApi::class.java)
            .bookToServiceAsync(
                mapOf<String, Any>(
                    "houseId" to houseId,
                    "roomId" to roomId,
                    "orderDate" to day,
                    "orderStartTime" to "$day ${tv_time.text.toString().split("-")[0]}:00",
                    "orderEndTime" to "$day ${tv_time.text.toString().split("-")[1]}:00",
                    "serviceType" to if (type == "保洁服务") 1 else 2,
                    "serviceProject" to serviceId,
                    "state" to 0,
                    "file" to url,
                    "note" to et_note.text.toString(),
                    "reservedPhone" to et_phone.text.toString(),
                    "sfTempOpenAccess" to if (switch_per.isChecked) 1 else 2
                )
            ), object : NetCallBack<String>(dialog = dialog) {
            override fun onSuccess(result: String) {
                ReservationSuccessActivity.start(
                    activity, type, tv_house.text.toString(),
                    et_phone.text.toString(),
                    tv_community.text.toString(),
                    if (switch_per.isChecked)
                        "有"
                    else
                        "无",
                    empty(et_note.text.toString(), "无")
                )
                // Also finishes any open ServiceFeeStandardActivity along with this screen, so the
                // success screen is left on top.
                ActivityUtils.finishActivity(ServiceFeeStandardActivity::class.java)
                finish()
            }
        })
    }

    private fun chooseImg(view: View, item: String, code: Int) {
        // An item equal to "-1" opens the picker, limited to 6 images.
        if (item == "-1") {
            // 打开图片选择器
            activity?.let {
                CommonUtils.choosePic(it, code, 6, false)
            }
        } else {
            // Only a click on an ImageView opens the viewer, which is given all current paths;
            // clicks on other views do nothing.
            when (view) {
                is ImageView -> {
                    CommonUtils.showBigImage(
                        activity,
                        imgAdapter.mData
                    )
                }
                else -> {
                }
            }
        }
    }

    private fun showDateDialog(tv: TextView) {
        CommonUtils.showDateDialog(this, MyDatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            val y = year.toString()
            // The listener's month is zero-based, so 1 is added. For example, monthOfYear 4 and
            // dayOfMonth 7 give "y-5-7", with no zero padding.
            val m = (monthOfYear + 1).toString()
            val d = dayOfMonth.toString()
            tv.text = String.format("%s-%s-%s", y, m, d)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick leaves the selected images unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE -> {
                if (Matisse.obtainPathResult(data) != null && Matisse.obtainPathResult(
                        data
                    ).size > 0
                ) {
                    val list = Matisse.obtainPathResult(data)
                    list.forEach {
                        // Paths are added only while fewer than 6 are held. For example, with 4
                        // held and 3 picked, only the first 2 are added and the label reads "6/6".
                        if (imgAdapter.mData.size < 6) {
                            imgAdapter.addData(it)
                        }
                    }
                    tv_pic_num.text = String.format("%s/6", imgAdapter.mData.size)
                }
            }
            else -> {
            }
        }
    }

}
