/*
 * Grants a renter temporary access to the house whose id arrives in the "id" extra. The user picks
 * a renter from RenterListActivity, then a start and end minute, and add() posts them through
 * HouseApi.openAccessAsync. The renter's id and name come back through onActivityResult under
 * request code 11 and are stored in user_id and tv_user. Each time picker writes both its TextView
 * and a millisecond field. add() checks the renter, both texts and the time order before sending,
 * and the screen closes after a successful response.
 */
package com.ralsanex.app.main.activity.house

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.CustomerListBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.activity.report.RenterListActivity
import kotlinx.android.synthetic.main.activity_add_permission.*
import java.text.SimpleDateFormat
import java.util.Calendar

class AddPermissionActivity : BaseActivity() {
    /**
     * Read lazily from the launching intent; it is sent as "houseId" and is null if the extra was
     * absent.
     */
    private val id by lazy { intent.getStringExtra("id") }
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
    /**
     * Epoch millis of the chosen start; 0 means none yet and blocks the end picker.
     */
    private var start_time = 0L
    private var end_time = 0L
    override fun getContentView(): Int? = R.layout.activity_add_permission
    override fun hasToolbar(): Boolean = true
    override fun initView() {
        setToolbar("添加临时权限", true)
    }

    /**
     * Empty until a renter is returned under request code 11, so add() refuses to submit before
     * one is picked.
     */
    private var user_id = ""
    override fun setListener() {
        // request code 11: pick a renter
        tv_user.setOnClickListener {
            val intent = Intent(activity, RenterListActivity::class.java)
            startActivityForResult(intent, 11)
        }
        tv_start_time.setOnClickListener {
            showTimeDialog(tv_start_time, 0)
        }
        tv_end_time.setOnClickListener {
            // The end picker only opens once a start exists, so the later comparison has a real
            // start to compare against.
            if (start_time == 0L) {
                Toast.makeText(this@AddPermissionActivity, "请先选择开始时间", Toast.LENGTH_SHORT).show()
            } else {
                showTimeDialog(tv_end_time, 1)
            }
        }
        tv_cancel.setOnClickListener {
            finish()
        }
        tv_add.setOnClickListener {
            add()
        }
    }

    private fun add() {
        // add() stops at the first field for which access yields null, in the order renter, start,
        // end.
        user_id.access("请选择租客") ?: return
        tv_start_time.text.toString().access("请选择开始时间") ?: return
        tv_end_time.text.toString().access("请选择结束时间") ?: return

        // Compares millis, so equal times are rejected as well; a start and end both at 14:00
        // fail.
        if (end_time <= start_time) {
            Toast.makeText(this, "结束时间小于开始时间", Toast.LENGTH_SHORT).show()
            return
        }
        val api = RetrofitClient.getInstance().create(HouseApi::class.java)
        // Both times get ":00" for seconds, and the licensee name is taken from the label that
        // onActivityResult filled in.
        val params = mapOf("houseId" to id, "startTime" to tv_start_time.text.toString() + ":00"
            , "endTime" to (tv_end_time.text.toString() + ":00")
            , "licensee" to user_id
            , "licenseeName" to tv_user.text.toString()
        )
        // On success a toast is shown and the screen closes; no other outcome is handled here.
        launchNet(this, api.openAccessAsync(params),
                object : NetCallBack<String>(dialog = dialog("添加中")) {
                    override fun onSuccess(result: String) {
                        Toast.makeText(this@AddPermissionActivity, "添加成功", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }, scope)
    }

    private fun showTimeDialog(tvTime: TextView, type: Int) {
        // The picker covers year to minute and starts its range at the current time, so past
        // moments cannot be chosen.
        TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            tvTime.text = format.format(date)

            // type 0 sets start_time and any other value sets end_time, mirroring which TextView
            // was passed in.
            if (type == 0) {
                start_time = date.time
            } else {
                end_time = date.time
            }
        }).setType(booleanArrayOf(true, true, true, true, true, false))
                .setRangDate(Calendar.getInstance(), null)
                .build()
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing intent leaves the earlier renter selection unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Expects the returned intent to carry a CustomerListBean.Record under "customer".
            val customer = data.getSerializableExtra("customer") as CustomerListBean.Record
            // Only request code 11 updates the renter; it stores the id for the request and the
            // name for display and for licenseeName.
            if (requestCode == 11) {
                tv_user.text = customer.name
                user_id = customer.id
            }
        }
    }
    companion object {
        /**
         * The id given here becomes the "houseId" that add() sends.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, AddPermissionActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}
