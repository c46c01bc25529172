/*
 * Fragment screen that collects a lock appointment for one house and matter and posts it through
 * LockApi. getInstance packs type, house id and matter id into arguments, which lazy fields read
 * back; type 1 hides the door-detail section, and any other type also shows five single-choice
 * grids and three size fields. initData loads time slots into timeList and dictionary options into
 * the five adapters. setListener wires the date, time and delivery pickers, and measure validates
 * the form, builds a request map and, on success, opens ApplySuccessActivity and closes
 * MeasureActivity.
 */
package com.ralsanex.app.main.fragment

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.LockApi
import com.ralsanex.app.bean.TypeBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseFragment
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.activity.lock.ApplySuccessActivity
import com.ralsanex.app.main.activity.lock.MeasureActivity
import com.ralsanex.app.main.activity.lock.MeasureHelpActivity
import com.ralsanex.app.main.adapter.MeasureCbAdapter
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.ralsanex.app.widget.MyDatePickerDialog
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_appoint_measure.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast

/**
 * The five adapters are created by field initializers during construction, so they already exist
 * when initView attaches them and when initData fills them.
 */
class MeasureFragment : BaseFragment() {
    companion object {
        /**
         * type defaults to 0 here, so callers that omit it get the door-detail form. The Bundle
         * keys must match the ones the lazy fields read.
         */
        fun getInstance(type: Int = 0, house_id: String, matter_id: String): MeasureFragment {
            val fragment = MeasureFragment()
            fragment.arguments = bundleOf(
                "type" to type,
                "house_id" to house_id,
                "matter_id" to matter_id
            )
            return fragment
        }
    }

    private val api by lazy {
        RetrofitClient.instance.create(LockApi::class.java)
    }

    /**
     * The fallback of 1 applies only when the key is absent, and getInstance always sets it. The
     * value is read once, on first use.
     */
    private val type by lazy {
        arguments?.getInt("type", 1) ?: 1
    }

    /**
     * This is an empty string when the key is missing, and it is sent unchanged as houseId.
     */
    private val house_id: String by lazy {
        arguments?.getString("house_id") ?: ""
    }

    private val matter_id: String by lazy {
        arguments?.getString("matter_id") ?: ""
    }
    /**
     * initData fills this list from the time-range request. The time sheet shows whatever the list
     * holds when it opens, so it is empty until that request succeeds.
     */
    private val timeList = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_appoint_measure
    }

    override fun initView() {

        // Only type 1 hides the extra section; every other type, including 0, shows it and
        // attaches the grids.
        if (type == 1) {
            //预约测量 不需要填写以下信息
            gone(tv_tips, ll_oneself)
        } else {
            visible(tv_tips, ll_oneself)
            //门的材质 rvMdcz
            //衬板 rvCb
            //开门方向 rvKmfx
            //导向板类型 rvDxblx
            //天地沟 rvTdg
            initRecyclerView(rvMdcz, mdczAdapter)
            initRecyclerView(rvCb, cbAdapter)
            initRecyclerView(rvKmfx, kmfxAdapter)
            initRecyclerView(rvDxblx, dxblxAdapter)
            initRecyclerView(rvTdg, tdgAdapter)
        }

    }

    /**
     * Each grid gets four columns with a spacing of 10 between items and none at the outer edges.
     * Its data arrive later from initData.
     */
    private fun initRecyclerView(rv: RecyclerView, adapter: MeasureCbAdapter) {
        rv.layoutManager = GridLayoutManager(mContext, 4)
        // 4 列，item 间距 10，不包含边缘 item
        val spacing = 10
        rv.addItemDecoration(GridSpacingItemDecoration(4, spacing, false))
        rv.adapter = adapter
    }

    override fun setListener() {

        tv_start_date.setOnClickListener {
            showDateDialog(tv_start_date)
        }
        tv_end_date.setOnClickListener {
            showDateDialog(tv_end_date)
        }

        ll_time.setOnClickListener {
            // Picking a row copies that slot's text into tv_time, which measure later splits on
            // "-".
            CommonUtils.showBottomSheet(mContext, "选择时间", timeList, object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(dialog: QMUIBottomSheet?, itemView: View, position: Int, tag: String) {
                    dialog?.dismiss()
                    tv_time.text = timeList[position]
                }
            })
        }

        // rb_xx stands for offline handover (postKey 0), so the mailing-address block is hidden.
        // rb_yd shows it for mailing (postKey 1).
        rb_xx.setOnClickListener {
            gone(ll_address)
        }

        rb_yd.setOnClickListener {
            visible(ll_address)
        }

        tv_submit.setOnClickListener {
            measure()
        }

        tv_tips.setOnClickListener {
            startActivity<MeasureHelpActivity>()
        }


    }

    override fun initData() {
        // This request runs without a progress dialog, and its results are appended to timeList.
        launchNet(this, api.timeRangeAsync(), object : NetCallBack<List<String>>() {
            override fun onSuccess(result: List<String>) {
                timeList.addAll(result)
            }
        }, scope)

        // One dictionary response fills all five adapters, even when type 1 keeps the grids
        // hidden. The loading dialog covers this call.
        launchNet(this, RetrofitClient.instance.create(LockApi::class.java).dictListAsync(), object : NetCallBack<TypeBean>(dialog = dialog("加载中")) {
            override fun onSuccess(result: TypeBean) {
                mdczAdapter.addData(result.doorMaterial)
                cbAdapter.addData(result.liner)
                kmfxAdapter.addData(result.direction)
                dxblxAdapter.addData(result.guidePlateType)
                tdgAdapter.addData(result.tiandiDitch)
            }
        }, scope)
    }


    private fun measure() {


        // postKey also decides whether the receiver fields are required.
        val postKey: Int = if (rb_xx.isChecked) {
            0
        } else {
            1
        }

        val map = hashMapOf<String, Any>()
        map["houseId"] = house_id
        map["measuringType"] = type
        map["serviceType"] = 0
        map["postKey"] = postKey

        map["matterId"] = matter_id

        // Each access call gets its own prompt, and a null result returns early. The map exists
        // only in memory until launchNet, so an early return simply discards it.
        if (postKey == 1) {
            et_name.text.toString().access("请输入接收人姓名") ?: return
            et_phone.text.toString().access("请输入接收人电话") ?: return
            et_address.text.toString().access("请输入接收人地址") ?: return

            map["receiver"] = mapOf(
                "receivePhone" to et_phone.text.toString(),
                "receivePerson" to et_name.text.toString(),
                "receiveAddress" to et_address.text.toString(),
            )
        }

        // type 0 requires a choice in every grid and all three sizes before the door map is added.
        // Other types skip this block.
        if (type == 0) {
            //如果是联系安装
            if (mdczAdapter.selList.size == 0) {
                toast("请选择门的材质")
                return
            }

            if (cbAdapter.selList.size == 0) {
                toast("请选择衬板")
                return
            }

            if (kmfxAdapter.selList.size == 0) {
                toast("请选择开门方向")
                return
            }

            if (dxblxAdapter.selList.size == 0) {
                toast("请选择导向板类型")
                return
            }

            if (tdgAdapter.selList.size == 0) {
                toast("请选择天地沟")
                return
            }

            et_hd.text.toString().access("请输入门的厚度") ?: return
            et_dxbcd.text.toString().access("请输入导向板长度") ?: return
            et_dxbkd.text.toString().access("请输入导向板宽度") ?: return

            // Only the first selected index of each adapter is used: selList[0] indexes into data,
            // and that item's value is sent as a string.
            map["door"] = mapOf(
                "doorMaterial" to mdczAdapter.data[mdczAdapter.selList[0]].value.toString(),
                "liner" to cbAdapter.data[cbAdapter.selList[0]].value.toString(),
                "direction" to kmfxAdapter.data[kmfxAdapter.selList[0]].value.toString(),
                "guidePlateType" to dxblxAdapter.data[dxblxAdapter.selList[0]].value.toString(),
                "tiandiDitch" to tdgAdapter.data[tdgAdapter.selList[0]].value.toString(),
                "thickness" to et_hd.text.toString(),
                "guidePlateLength" to et_dxbcd.text.toString(),
                "guidePlateWidth" to et_dxbkd.text.toString(),
            )
        }



        // Date and time are checked after the receiver and door fields, so prompts for those
        // fields appear first.
        tv_start_date.text.toString().access("请选择预约日期") ?: return
        tv_time.text.toString().access("请选择预约时间") ?: return


        val timeStr = tv_time.text.toString()
        // A slot such as "09:00-10:00" splits into "09:00" and "10:00". Appending ":00" gives
        // "09:00:00" and "10:00:00", and each is then prefixed with the picked date and a space.
        val start_time = timeStr.split("-")[0] + ":00"
        val end_time = timeStr.split("-")[1] + ":00"

        // type 0 sends the range as operation start and end; any other type sends it as measuring
        // start and end.
        if (type == 0) {
            map["operationStartTime"] = tv_start_date.text.toString() + " " + start_time
            map["operationEndTime"] = tv_start_date.text.toString() + " " + end_time
        } else {
            map["measuringStartTime"] = tv_start_date.text.toString() + " " + start_time
            map["measuringEndTime"] = tv_start_date.text.toString() + " " + end_time
        }

        // The submit dialog covers the request, and the returned string is not used.
        launchNet(this, api.lockMatterAsync(map), object : NetCallBack<String>(dialog = dialog("提交中")) {
            override fun onSuccess(result: String) {
                toast("提交成功")
                val time = tv_start_date.text.toString() + " " + tv_time.text.toString()
                // The success page gets a delivery label chosen again from the radio button, plus
                // the date joined to the raw slot text. MeasureActivity is then finished by class,
                // so the user does not return to the form.
                ApplySuccessActivity.start(mContext, if (rb_xx.isChecked) "线下交接" else "邮递钥匙", time)
                ActivityUtils.finishActivity(MeasureActivity::class.java)
            }
        }, scope)
    }

    /**
     * The picker opens at today's date. Calendar months are zero-based, so 1 is added, and no zero
     * padding is applied: month index 2 and day 5 produce "Y-3-5".
     */
    private fun showDateDialog(tv: TextView) {
        val cal = Calendar.getInstance()
        MyDatePickerDialog(activity, MyDatePickerDialog.OnDateSetListener { datePicker, startYear, monthOfYear, dayOfMonth ->
            tv.text = String.format("%s-%s-%s", startYear.toString(), (monthOfYear + 1).toString(), dayOfMonth.toString())
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
    }


    //门的材质
    private val mdczAdapter = MeasureCbAdapter()

    //衬板
    private val cbAdapter = MeasureCbAdapter()

    //开门方向
    private val kmfxAdapter = MeasureCbAdapter()

    //导向板类型
    private val dxblxAdapter = MeasureCbAdapter()

    //天地沟
    private val tdgAdapter = MeasureCbAdapter()
}
