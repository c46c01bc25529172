/*
 * Shows one whitelist application and lets the user approve it, reject it through the feedback
 * screen, or view its cohabitants. The application is identified by the id in the launching
 * Intent. initView puts the screen into the loading state. initData then requests the detail,
 * switches to success or error, fills the views and stores rentalRecordsId for the cohabitant
 * button. Approving posts an audit with result 2 and closes the activity once the request
 * succeeds.
 */
package com.ralsanex.app.main.activity.todo

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast

import com.blankj.utilcode.util.ColorUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.TodoApi
import com.ralsanex.app.bean.WhiteBean
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.exception.RequestException
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.widget.ViewStatusManager
import kotlinx.android.synthetic.main.activity_white_list.*

class WhitelistDetailActivity : BaseActivity() {

    // Built on first use and shared by the detail request and the audit request.
    private val api: TodoApi by lazy {
        RetrofitClient.getInstance().create(TodoApi::class.java)
    }

    // Read lazily from the extra that start puts in the Intent, so it is null if the activity is
    // opened without that extra.
    private val id by lazy { intent.getStringExtra("id") }
    // Stays empty until the detail loads, so tapping the cohabitant button early passes an empty
    // value.
    private var rentalRecordsId: String = ""


    companion object WhitelistDetailLauncher {
        fun start(context: Context, id: String) {
            val intent = Intent(context, WhitelistDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun getContentView(): Int? {
        return R.layout.activity_white_list
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("白名单", true)
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        // The feedback block stays hidden unless the loaded detail carries a dismissal reason.
        gone(ll_feedback)
    }

    override fun setListener() {
        tv_other_people.setOnClickListener {
            // Reads rentalRecordsId when the button is tapped, not when the listener is set.
            LookCohabitantActivity.start(activity, rentalRecordsId)
        }

        tv_agree.setOnClickListener {
            audit()
        }

        tv_refuse.setOnClickListener {
            // Rejection is not sent from here; the feedback screen gets the same application id
            // and handles it.
            LandlordFeedbackActivity.start(activity, "白名单", id)
        }
    }

    override fun initData() {
        launchNet(api.whitelistDetailAsync(id), object : NetCallBack<WhiteBean>() {
            override fun onSuccess(result: WhiteBean) {
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)

                tv_house.text = result.houseName
                tv_start_time.text = result.startDateContract
                tv_end_time.text = result.endDateContract
                tv_end_time.text = result.endDateContract
                tv_white_start_time.text = result.startDate
                tv_white_end_time.text = result.endDate

                tv_reason.text = result.applyReason
                tv_house_name.text = result.whitelistName
                tv_phone.text = result.whitelistPhone
                // TextUtils.isEmpty is true for both null and "", so either one keeps the feedback
                // block hidden.
                if (!TextUtils.isEmpty(result.dismissReason)) {
                    tv_note.text = result.dismissReason
                    visible(ll_feedback)
                } else {
                    gone(ll_feedback)
                }

                rentalRecordsId = result.rentalRecordsId
                // result 2: agreed, 3: refused
                if (result.result == 2) {
                    gone(tv_refuse)
                    tv_agree.isEnabled = false
                    tv_agree.text = "已同意"
                    tv_agree.setTextColor(ColorUtils.getColor(R.color.gray_blue))
                    tv_agree.setBackgroundResource(R.drawable.corners_90_gray_blue)
                } else if (result.result == 3) {
                    gone(tv_agree)
                    tv_refuse.isEnabled = false
                    tv_refuse.setBackgroundResource(R.drawable.shape_90_gray_blue)
                    tv_refuse.setTextColor(ColorUtils.getColor(R.color.gray_blue))
                    tv_refuse.text = "已拒绝"
                }
            }

            override fun onError(e: RequestException) {
                // The base handling runs first, and the error view is shown after it.
                super.onError(e)
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.error)
            }
        }, scope)
    }

    private fun audit() {
        launchNet(
            api.auditWhitelistAsync(mapOf("id" to id, "result" to 2, "dismissReason" to "")),
            object : NetCallBack<String>() {
                override fun onSuccess(result: String) {
                    Toast.makeText(this@WhitelistDetailActivity, "审核成功", Toast.LENGTH_SHORT).show()
                    // The activity closes only on success; a failed audit leaves the screen open.
                    finish()
                }
            }, scope
        )
    }

}
