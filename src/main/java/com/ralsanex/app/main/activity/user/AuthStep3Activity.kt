/*
 * Third and final step of a housing form, reached with the previous step's AuthStep2Bean in the
 * "data" extra. On load it fetches the account and the house-type and usage-status option lists;
 * the user then picks a house type and bedroom statuses, adjusts room counters and picks two
 * dates. commit() checks the choices, turns status labels back into ids through the parallel
 * name/id lists, and combines the step-2 address data with the account and this screen's fields
 * into one URoomBean for api.houseAsync. A successful submit opens MainActivity and closes this
 * screen.
 */
package com.ralsanex.app.main.activity.user

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.DatePicker
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.google.gson.Gson
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.UserApi
import com.ralsanex.app.bean.AuthStep2Bean
import com.ralsanex.app.bean.TypeBean
import com.ralsanex.app.bean.UserInfo
import com.ralsanex.app.bean.post.Room
import com.ralsanex.app.bean.post.URoomBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.MainActivity
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.MyDatePickerDialog
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_auth_step_3.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.json.JSONArray

class AuthStep3Activity : BaseActivity() {

    /**
     * Read lazily, so the cast happens on first use in commit(); start() is the caller that puts
     * this extra.
     */
    private val data by lazy { intent.getSerializableExtra("data") as AuthStep2Bean }

    /**
     * Id of the chosen house type. -1 means none has been picked yet, and commit() stops on it.
     */
    private var fwlx = -1
    /**
     * Parallel lists filled by getType(): position i in the name list shown in the bottom sheet
     * maps to position i in the id list.
     */
    private val fwlxNameList = ArrayList<String>()
    private val fwlxIdList = ArrayList<Int>()

    /**
     * Usage-status labels and ids, kept in step the same way; getStatus() maps a label back to its
     * id.
     */
    private val fwztNameList = ArrayList<String>()
    private val fwztIdList = ArrayList<Int>()

    /**
     * Stays null until accountAsync succeeds; commit() refuses to submit while it is null.
     */
    private var userInfo: UserInfo? = null
    private val api by lazy { RetrofitClient.instance.create(UserApi::class.java) }

    /**
     * One inflated item_ciwo view per secondary bedroom, in the same order as the children of
     * ll_contains.
     */
    private val itemList = ArrayList<View>()

    /**
     * Rebuilt from the views on every commit(), main bedroom first.
     */
    private val roomList = ArrayList<Room>()

    companion object {
        fun start(context: Context, data: AuthStep2Bean) {
            val intent = Intent(context, AuthStep3Activity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }

    override fun getContentView() = R.layout.activity_auth_step_3

    override fun hasToolbar() = true

    override fun initView() {
        setToolbar("", true)
        // Renders "(3/3)" with only the current step digit coloured blue.
        SpanUtils.with(tv_step_num).append("(").append("3")
            .setForegroundColor(ColorUtils.getColor(R.color.text_blue))
            .append("/3)")
            .create()
    }

    override fun setListener() {
        tv_home_type.setOnClickListener {
            showHouseTypeBottomSheet(fwlxNameList)
        }

        tv_zhuwo_type.setOnClickListener {
            showUseTypeBottomSheet(tv_zhuwo_type, fwztNameList)
        }

        // The secondary-bedroom counter and the item views change together; both stop at 0 and at
        // 9, so they stay equal.
        tv_cw_jian.setOnClickListener {
            jian(tv_cw_num)
            reduceCwItem()
        }

        tv_cw_jia.setOnClickListener {
            jia(tv_cw_num)
            addCwItem()
        }

        tv_kt_jian.setOnClickListener {
            jian(tv_kt_num)
        }

        tv_kt_jia.setOnClickListener {
            jia(tv_kt_num)
        }

        tv_cf_jian.setOnClickListener {
            jian(tv_cf_num)
        }

        tv_cf_jia.setOnClickListener {
            jia(tv_cf_num)
        }

        tv_cwj_jian.setOnClickListener {
            jian(tv_cwj_num)
        }

        tv_cwj_jia.setOnClickListener {
            jia(tv_cwj_num)
        }

        tv_yt_jian.setOnClickListener {
            jian(tv_yt_num)
        }

        tv_yt_jia.setOnClickListener {
            jia(tv_yt_num)
        }

        tv_wsj_jian.setOnClickListener {
            jian(tv_wsj_num)
        }

        tv_wsj_jia.setOnClickListener {
            jia(tv_wsj_num)
        }

        tv_start_date.setOnClickListener {
            showDateDialog(tv_start_date)
        }

        tv_end_date.setOnClickListener {
            showDateDialog(tv_end_date)
        }

        tv_next.setOnClickListener {
            commit()
        }
    }

    /**
     * Both requests run at once; userInfo and the option lists stay empty until their replies
     * arrive.
     */
    override fun initData() {
        getUserInfo()

        getType()
    }

    private fun commit() {
        if (userInfo == null) {
            toast("用户信息获取失败")
            return
        }

        // Validation order is house type, then main bedroom, then every secondary bedroom; the
        // first failure shows its toast and stops.
        if (fwlx == -1) {
            toast("请选择房屋类型")
            return
        }
        LogUtils.e("房屋类型："+fwlx)

        // A label not found among the loaded statuses, such as the view's text before any choice,
        // gives -1.
        val mainBedroomStatus = getStatus(tv_zhuwo_type.text.toString())
        if (mainBedroomStatus == -1) {
            toast("请选择主卧使用状态")
            return
        }

        for (item in itemList) {
            val useType = item.findViewById<TextView>(R.id.tv_use_type)
            val status = getStatus(useType.text.toString())
            if (status == -1) {
                toast("请完善次卧使用状态")
                return
            }
        }

        // Clearing first stops repeated taps on Next from appending duplicate rooms.
        roomList.clear()

        val status = getStatus(tv_zhuwo_type.text.toString())
        roomList.add(Room("主卧", status))

        for (item in itemList) {
            val name = item.findViewById<TextView>(R.id.tv_house_name).text.toString()
            val status = getStatus(item.findViewById<TextView>(R.id.tv_use_type).text.toString())
            roomList.add(Room(name, status))
        }

        LogUtils.e("roomList:${roomList.size}")

        // This JSON array is only logged; the bean below is given roomList itself.
        val list = JSONArray(Gson().toJson(roomList))

        LogUtils.e(list)


        // Fields are positional, so their order must match the URoomBean constructor. The dates
        // and counters are sent as the raw TextView text, and userInfo was checked non-null at the
        // top.
        val bean = URoomBean(
            "1",
            tv_yt_num.text.toString(),
            tv_wsj_num.text.toString(),
            data.addressBean.buildingNo,
            data.certificate,
            data.addressBean.city,
            data.addressBean.cityName,
            data.addressBean.community,
            data.addressBean.communityName,
            1,
            data.addressBean.district,
            data.addressBean.districtName,
            tv_end_date.text.toString(),
            "1",
            tv_kt_num.text.toString(),
            data.addressBean.houseNo,
            userInfo!!.name,
            userInfo!!.certificatesNumber,
            "",
            data.identity,
            tv_cf_num.text.toString(),
            data.otherData,
            userInfo!!.phone,
            data.addressBean.province,
            data.addressBean.provinceName,
            roomList,
            roomList.size,
            tv_start_date.text.toString(),
            1,
            data.addressBean.street,
            data.addressBean.streetName,
            data.matterId,
            1,
            fwlx,
            data.addressBean.unit
        )


        val deferred = api.houseAsync(bean)

        val dialog = dialog("提交中")
        // On success the user is told the submission awaits review, then MainActivity starts and
        // this screen finishes.
        launchNet(deferred, object : NetCallBack<String>(dialog = dialog) {
            override fun onSuccess(result: String) {
                toast("提交成功，等待后台审核")
                startActivity<MainActivity>()
                finish()
            }
        }, scope)
    }

    private fun getUserInfo() {
        val deferred = RetrofitClient.instance.create(UserApi::class.java).accountAsync()

        // Sent without a loading dialog; if it fails, userInfo stays null and commit() reports the
        // missing user info.
        launchNet(deferred, object : NetCallBack<UserInfo>(false) {
            override fun onSuccess(result: UserInfo) {
                userInfo = result
            }
        })
    }

    private fun showDateDialog(tv: TextView) {
        // The picker opens on the current day.
        val cal = Calendar.getInstance()
        val dialog =
            MyDatePickerDialog(
                getActivity(),
                object : MyDatePickerDialog.OnDateSetListener {
                    override fun onDateSet(
                        view: DatePicker?,
                        year: Int,
                        monthOfYear: Int,
                        dayOfMonth: Int
                    ) {
                        // The month is zero-based here, hence the +1. Nothing is zero-padded, so
                        // month index 2 and day 5 give "…-3-5".
                        tv.text = String.format(
                            "%s-%s-%s",
                            year.toString(),
                            (monthOfYear + 1).toString(),
                            dayOfMonth.toString()
                        )
                    }
                },
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            )
        dialog.show()
    }

    private fun addCwItem() {
        // The cap of 9 matches jia(). When the counter is already at 9, the tap leaves it at 9 and
        // no view is added.
        if (ll_contains.childCount >= 9) return

        val item = View.inflate(getActivity(), R.layout.item_ciwo, null)
        itemList.add(item)

        val tvName = item.findViewById<TextView>(R.id.tv_house_name)
        // Numbered from the list size after adding, so the first item is 次卧1 and the third is 次卧3.
        tvName.text = String.format("次卧%s", itemList.size)

        ll_contains.addView(item)

        val tvUseType = item.findViewById<TextView>(R.id.tv_use_type)
        // Each item's own label is passed in, so the chosen status is written to that item only.
        tvUseType.setOnClickListener {
            showUseTypeBottomSheet(tvUseType, fwztNameList)
        }
    }

    private fun reduceCwItem() {
        if (ll_contains.childCount <= 0) return

        // Removes the last entry of both lists at the same index. It must run before removeViewAt,
        // which lowers childCount.
        itemList.removeAt(ll_contains.childCount - 1)
        ll_contains.removeViewAt(ll_contains.childCount - 1)
    }

    //减
    private fun jian(textView: TextView) {
        // parseInt throws if the text is not an integer; the result is clamped so it never goes
        // below 0.
        val num = Integer.parseInt(textView.text.toString())
        textView.text = (if (num <= 0) 0 else num - 1).toString()
    }

    //加
    private fun jia(textView: TextView) {
        val num = Integer.parseInt(textView.text.toString())
        // Clamped at 9: a value of 9 stays 9, and 8 becomes 9.
        textView.text = (if (num >= 9) 9 else num + 1).toString()
    }

    private fun getType() {
        val deferred = api.houseTypeAsync()

        // Items are appended, not replaced. The bottom sheets hold these same list objects, so the
        // options show up once the reply arrives.
        launchNet(deferred, object : NetCallBack<TypeBean>(dialog = dialog()) {
            override fun onSuccess(result: TypeBean) {
                for (type in result.houseType) {
                    fwlxNameList.add(type.label)
                    fwlxIdList.add(type.value)
                }

                for (type in result.rentStatus) {
                    fwztNameList.add(type.label)
                    fwztIdList.add(type.value)
                }
            }
        }, scope)
    }

    private fun showHouseTypeBottomSheet(values: ArrayList<String>) {
        CommonUtils.showBottomSheet(
            getActivity(),
            "房屋类型",
            values,
            object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(
                    dialog: QMUIBottomSheet?,
                    itemView: View?,
                    position: Int,
                    tag: String?
                ) {
                    dialog?.dismiss()
                    tv_home_type.text = values[position]

                    // The same position in the id list gives the id that commit() sends.
                    fwlx = fwlxIdList[position]
                }
            })
    }

    private fun showUseTypeBottomSheet(room: TextView, values: ArrayList<String>) {
        CommonUtils.showBottomSheet(
            getActivity(),
            "使用状态",
            values,
            object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(
                    dialog: QMUIBottomSheet?,
                    itemView: View?,
                    position: Int,
                    tag: String?
                ) {
                    dialog?.dismiss()
                    room.text = values[position]
                }
            })
    }

    private fun getStatus(label: String): Int {
        // Linear search by exact label text. The first match wins, so a duplicate label always
        // maps to its earlier id.
        for ((index, name) in fwztNameList.withIndex()) {
            if (label == name) {
                return fwztIdList[index]
            }
        }

        return -1
    }
}
