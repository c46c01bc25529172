/*
 * Shows the rental details for the record id passed in the intent and then leads the user through
 * signing the contract. Pressing the button fetches a signing URL, asks for camera, storage and
 * phone-state permissions, and opens the e-sign SDK's H5 page with that URL. The activity
 * registers with EventBus in initView so that the SDK's AuthEvent reaches processResult. A result
 * naming both sign and success closes the SDK, signing and to-do screens, shows a success screen
 * and finishes this one.
 */
package com.ralsanex.app.main.activity.report

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.esign.esignsdk.EsignSdk
import com.esign.esignsdk.data.AuthEvent
import com.esign.esignsdk.h5.H5Activity
import com.hzh.fast.permission.FastPermission
import com.hzh.fast.permission.callback.PermissionCallback
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.RenterApi
import com.ralsanex.app.bean.RentInfoBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.main.activity.home.SubmitResultsActivity
import com.ralsanex.app.main.activity.mine.MyTodoActivity
import com.ralsanex.app.main.activity.todo.SigningActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 签约
 */
class RentInfoActivity : BaseActivity() {

    private val api by lazy { RetrofitClient.getInstance().create(RenterApi::class.java) }
    /**
     * Read once on first use; start puts this extra, and both the info request and the contract
     * request send it.
     */
    private val id: String by lazy { intent.getStringExtra("id") }

    private var success = false

    override fun getContentView(): Int? = R.layout.activity_rental_info

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("出租信息", true)
        // Without this registration processResult never receives the SDK's AuthEvent and the
        // success flow never runs.
        EventBus.getDefault().register(this)
    }

    override fun setListener() {
        findViewById<Button>(R.id.tv_next).setOnClickListener {
            getContract()
        }
    }

    override fun initData() {
        // The id is appended to the path; on success the summary fields are filled and one row is
        // added for each customer.
        launchNet(this, api.rentInfosAsync("api/anyu/app/rentalRecords/rentInfos/" + id), object :
            NetCallBack<RentInfoBean>() {
            override fun onSuccess(result: RentInfoBean) {
                findViewById<TextView>(R.id.tv_house_address).text = result.houseName
                findViewById<TextView>(R.id.tv_rental_type).text = result.rentalType
                findViewById<TextView>(R.id.tv_room).text = result.room
                findViewById<TextView>(R.id.tv_money).text = result.rental
                findViewById<TextView>(R.id.tv_time).text = result.rentDate
                // Rows are appended to ll_contains, never replaced, so a second successful load
                // would list the customers twice.
                result.customer.forEach {
                    val row = View.inflate(activity, R.layout.item_renter_infor, null)
                    findViewById<LinearLayout>(R.id.ll_contains).addView(row)
                    // Inside apply the receiver is the row, so these lookups search the inflated
                    // row rather than the activity's layout.
                    row.apply {
                        findViewById<TextView>(R.id.tv_house_name).text = it.userName
                        findViewById<TextView>(R.id.tv_phone).text = it.phone
                        findViewById<TextView>(R.id.tv_idcaid).text = it.idNo
                    }
                }
            }
        }, scope)
    }

    companion object {
        /**
         * The only way shown to open this screen; the id becomes the extra read by the lazy id
         * field.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, RentInfoActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    private fun getContract() {
        // Sends the id as a map and shows a "获取中" dialog while waiting; the returned string is the
        // URL handed to goSign.
        launchNet(
            this,
            api.signContractUrlAsync(mapOf("id" to id)),
            object :
                NetCallBack<String>(dialog = dialog("获取中")) {
                override fun onSuccess(result: String) {
                    goSign(result)
                }
            },
            scope
        )
    }

    //接收签约回调
    @Subscribe
    fun processResult(event: AuthEvent) {
        LogUtils.e("签约回调信息：${event.result}")
        // Both substrings must appear; a null result is interpolated as "null" and fails the test,
        // so nothing happens.
        if ("${event.result}".contains("sign") &&
            "${event.result}".contains("success")
        ) {
            uiThread(this, 500) {
                // Closing the H5, signing and to-do screens before opening the success screen
                // keeps back navigation from returning to the finished flow.
                ActivityUtils.finishActivity(H5Activity::class.java)
                ActivityUtils.finishActivity(SigningActivity::class.java)
                ActivityUtils.finishActivity(MyTodoActivity::class.java)
                Toast.makeText(this, "签署成功", Toast.LENGTH_SHORT).show()
                SubmitResultsActivity.start(activity, "签订成功", "您已成功签订合同")
                finish()
            }

        }
    }


    /**
     * 权限申请
     */
    private fun goSign(url: String) {
        // Only after every requested permission is granted is the H5 page opened; on denial just a
        // toast appears, and the user must press the button again to retry.
        FastPermission.request(activity, object : PermissionCallback {
            override fun onGranted() {
                EsignSdk.getInstance().startH5Activity(activity, url);
            }

            override fun onDenied(permissions: MutableList<String>) {
                Toast.makeText(this@RentInfoActivity, "请赋予权限", Toast.LENGTH_SHORT).show()
            }
        }, arrayOf(
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
        ))
    }

}
