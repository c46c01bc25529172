/*
 * Shows the fee-standard screen for one of two service kinds, chosen by the "type" extra that
 * start puts in the intent. initView picks the header image and sets up a single-column list,
 * initData fetches the services of that kind into the adapter, and setListener wires a phone
 * picker plus a button that passes the same type on to ReservationServiceActivity. That type
 * string is the one piece of state all of these read, and any value other than "保洁服务" is handled
 * as the repair kind.
 */
package com.ralsanex.app.main.activity.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.ServiceApi
import com.ralsanex.app.bean.ServiceBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.adapter.ServiceFeeStandardAdapter
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.ralsanex.app.widget.RatioImageView
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

/**
 * 维修服务 和 保洁服务
 * */
class ServiceFeeStandardActivity : BaseActivity() {
    /**
     * Read lazily, on first use, from the launching intent; it is null if the activity was started
     * without the extra, and null then falls into every non-cleaning branch below.
     */
    private val type by lazy { intent.getStringExtra("type") }
    private val mAdapter: ServiceFeeStandardAdapter = ServiceFeeStandardAdapter()

    override fun getContentView(): Int {
        return R.layout.activity_service_fee_standard
    }

    override fun hasToolbar(): Boolean {
        return true
    }


    override fun initView() {
        setToolbar(type, true)
        // Only the exact string "保洁服务" selects the cleaning header; any other value, null
        // included, gets the repair image.
        if (type == "保洁服务") {
            findViewById<RatioImageView>(R.id.img_head).setImageResource(R.mipmap.bg_bjfw)
        } else {
            findViewById<RatioImageView>(R.id.img_head).setImageResource(R.mipmap.bg_wxfw)
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(GridSpacingItemDecoration(1, 12, false))
            adapter = mAdapter
        }

    }

    override fun setListener() {
        findViewById<TextView>(R.id.tv_phone).setOnClickListener {
            showPhoneList()
        }

        findViewById<TextView>(R.id.tv_make).setOnClickListener {
            ReservationServiceActivity.start(activity, type)
        }
    }

    override fun initData() {
        // serviceType is 1 for "保洁服务" and 2 for every other type, the same split initView uses for
        // the header image.
        launchNet(
            RetrofitClient.getInstance().create(ServiceApi::class.java).serviceTypeListAsync(
                mapOf("serviceType" to (if (type == "保洁服务") 1 else 2))
            ),
            object :
                NetCallBack<List<ServiceBean>>() {
                override fun onSuccess(result: List<ServiceBean>) {
                    // Clearing the list before adding the result replaces the rows instead of
                    // appending, so a repeated load does not show duplicates.
                    mAdapter.setList(null)
                    mAdapter.addData(result)
                }
            }
        )
    }

    /**
     * 弹出电话号码列表
     */
    private fun showPhoneList() {
        val phoneList = AppConfig.getPhoneList()
        // A missing or empty list ends here with a toast, and the bottom sheet is never shown.
        if (phoneList == null || phoneList.isEmpty()) {
            Toast.makeText(this, "暂无联系电话", Toast.LENGTH_SHORT).show()
            return
        }
        CommonUtils.showBottomSheet(activity, "联系管家", AppConfig.getPhoneList(),
            object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(
                    dialog: QMUIBottomSheet,
                    itemView: View?,
                    position: Int,
                    tag: String?
                ) {
                    // position indexes the same AppConfig phone list that filled the sheet, so the
                    // tapped row picks its own number, which goes to the dialer as a tel: URI for
                    // the user to confirm.
                    dialog.dismiss()
                    val intent = Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + AppConfig.getPhoneList()!![position])
                    )
                    startActivity(intent)
                }
            })
    }

    companion object {
        /**
         * @param type 保洁服务 和 维修服务
         * */
        fun start(context: Context, type: String) {
            // The caller's type is the only extra and drives the title, header image, request and
            // reservation target.
            val intent = Intent(context, ServiceFeeStandardActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

}
