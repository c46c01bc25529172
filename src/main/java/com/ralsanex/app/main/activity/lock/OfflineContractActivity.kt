/*
 * Lets the user fill in an offline rental contract for a report passed in through the intent, then
 * submits it. Payment type and start and end dates are chosen through a bottom sheet and date
 * dialogs and shown in text views, while contract photos go into a four-column image grid.
 * Submitting first uploads all photos in one multi-file request. On success, the returned file
 * string is written into the report's contract and the report is posted. A successful post opens
 * the result screen and closes both this screen and the contract-choosing screen. One progress
 * dialog is shown before the upload and dismissed on each failure path and on success.
 */
package com.ralsanex.app.main.activity.lock

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.ReportApi
import com.ralsanex.app.bean.UploadMulFileBean
import com.ralsanex.app.bean.post.PReportBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.exception.RequestException
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.activity.home.SubmitResultsActivity
import com.ralsanex.app.main.activity.report.ChooseContractActivity
import com.ralsanex.app.main.adapter.ChooseImageAdapter
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.ralsanex.app.widget.MyDatePickerDialog
import com.ralsanex.app.widget.NoScrollRecyclerView
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.zhihu.matisse.Matisse
import com.zhy.http.okhttp.callback.StringCallback

import java.util.Calendar

import okhttp3.Call

class OfflineContractActivity : BaseActivity() {

    /**
     * Read lazily on first use, so the extra is only needed by the time commit runs. A missing
     * extra makes the non-null cast throw.
     */
    private val data: PReportBean by lazy { intent.getSerializableExtra("data") as PReportBean }
    /**
     * The same code is passed to the picker in chooseImg and checked in onActivityResult, so
     * picked photos are only added when the two match.
     */
    private val REQUEST_CODE = 1
    /**
     * The bottom sheet's click position indexes this list directly, so the displayed labels and
     * the list order must stay the same.
     */
    val values= arrayListOf("押一付三","押一付一","年付","半年付")
    private val imgAdapter: ChooseImageAdapter by lazy { ChooseImageAdapter() }
    /**
     * Shared by the upload and post steps. Every exit path below dismisses it, so a new branch
     * must do the same or the dialog stays up.
     */
    private val dialog: QMUITipDialog by lazy { getDialog("提交中") }

    override fun getContentView(): Int? = R.layout.activity_offline_contract
    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("离线合同", true)
        findViewById<NoScrollRecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(getActivity(), 4)
        findViewById<NoScrollRecyclerView>(R.id.recyclerView).addItemDecoration(
            GridSpacingItemDecoration(
                4, 10, true
            )
        )
        findViewById<NoScrollRecyclerView>(R.id.recyclerView).adapter = imgAdapter
    }

    override fun setListener() {
        findViewById<TextView>(R.id.tv_pay_type).setOnClickListener {
            // Picking an entry only changes the label text. Nothing else is stored here.
            CommonUtils.showBottomSheet(getActivity(),"支付方式",values, object :QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener{
                override fun onClick(
                    dialog: QMUIBottomSheet?,
                    itemView: View?,
                    position: Int,
                    tag: String?
                ) {
                    dialog!!.dismiss()
                    findViewById<TextView>(R.id.tv_pay_type).text=values[position]
                }
            })
        }
        //开始时间
        findViewById<TextView>(R.id.tv_start_date).setOnClickListener {
            showDateDialog(findViewById<TextView>(R.id.tv_start_date))
        }
        //结束时间
        findViewById<TextView>(R.id.tv_end_date).setOnClickListener {
            showDateDialog(findViewById<TextView>(R.id.tv_end_date))
        }
        imgAdapter.setOnClickListener(object : ChooseImageAdapter.PushImageListener {
            override fun onItemClick(view: View, position: Int) {
                // The tapped item's string decides whether the picker or the image viewer opens.
                chooseImg(view, imgAdapter.getItem(position), REQUEST_CODE)
            }
        })

        findViewById<Button>(R.id.tv_submit).setOnClickListener {
            uploadImage()
        }

    }

    /**
     * 上传多张图片
     */
    private fun uploadImage() {
        // Returns before the dialog is shown when the grid holds no images, so nothing is sent.
        if (imgAdapter.mData.size <= 0) {
            Toast.makeText(this, "请上传合同图片", Toast.LENGTH_SHORT).show()
            return
        }
        dialog.show()
        // The file map is built from the adapter's current items, so every image in the grid at
        // submit time is uploaded together.
        val maps = CommonUtils.getFileMap(imgAdapter)
        CommonUtils.uploadMulImage(maps, object : StringCallback() {

            override fun onResponse(response: String?, id: Int) {
                // The raw response string is parsed as UploadMulFileBean before its status is
                // checked.
                val bean = Gson().fromJson(response, UploadMulFileBean::class.java)
                LogUtils.e(response)
                // Only status 200 continues to commit, which keeps the dialog open across both
                // requests. Any other status ends here and shows the server message.
                if (bean.httpStatus == 200) {
                    // CommonUtils turns the upload result into the single string stored as the
                    // contract's fileId.
                    val files = CommonUtils.getPics(bean)
                    commit(files)
                } else {
                    dialog.dismiss()
                    Toast.makeText(this@OfflineContractActivity, bean.message, Toast.LENGTH_SHORT)
                        .show()
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                dialog.dismiss()
                e?.printStackTrace()
                Toast.makeText(this@OfflineContractActivity, "提交失败，请重试", Toast.LENGTH_SHORT)
                    .show()
            }

        })
    }

    private fun commit(files: String) {
        // These contract fields are set on the intent's report object just before it is posted, so
        // they override whatever the caller sent.
        data.contract.fileType = 2
        data.contract.status="3"

        data.contract.fileId = files
        launchNet(
            this,
            RetrofitClient.getInstance().create(ReportApi::class.java).addRentalRecordsAsync(data),
            object : NetCallBack<String>(dialog = dialog("提交中")) {
                override fun onSuccess(result: String) {
                    Toast.makeText(this@OfflineContractActivity, "提交成功", Toast.LENGTH_SHORT)
                        .show()
                    this@OfflineContractActivity.dialog.dismiss()
                    SubmitResultsActivity.start(getActivity(), "报备成功", "您已成功完成房屋报备")
                    // Also finishes ChooseContractActivity, so going back from the result screen
                    // does not return to the contract flow.
                    ActivityUtils.finishActivity(ChooseContractActivity::class.java)
                    finish()
                }

                override fun onError(e: RequestException) {
                    this@OfflineContractActivity.dialog.dismiss()
                    // Dismisses the shared dialog first, then falls back to the base handling of
                    // the error.
                    super.onError(e)
                }
            }, scope
        )
    }
    private fun chooseImg(view: View, item: String, code: Int) {
        // An item equal to "-1" opens the picker. Any other item opens the full-size viewer over
        // all current images, but only when the tapped view is an ImageView.
        if ("-1" == item) {
            getActivity()?.let { CommonUtils.choosePic(it, code, 9, false) }
        } else if (view is ImageView) {
            CommonUtils.showBigImage(getActivity(), imgAdapter.mData)
        }
    }

    /**
     * 显示时间选择对话框
     */
    @SuppressLint("SetTextI18n")
    private fun showDateDialog(tv: TextView) {
        val c = Calendar.getInstance()
        MyDatePickerDialog(
            getActivity(),
            object : MyDatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    picker: DatePicker?,
                    year: Int,
                    monthOfYear: Int,
                    dayOfMonth: Int
                ) {
                    // The month is zero-based, so 1 is added. Values are not zero-padded, so day 7
                    // of the third month reads as year-3-7.
                    tv.text = String.format(
                        "%s-%s-%s",
                        year.toString(),
                        (monthOfYear + 1).toString(),
                        dayOfMonth.toString()
                    )
                }
            },
            c[Calendar.YEAR],  //传入年份
            c[Calendar.MONTH],  //传入月份
            c[Calendar.DAY_OF_MONTH] //传入天数
        ).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns early, so the grid keeps its current images.
        if (resultCode != RESULT_OK) {
            return
        }
        if (null != Matisse.obtainPathResult(data) && Matisse.obtainPathResult(data)!!.size > 0) {
            if (requestCode == REQUEST_CODE) {
                for (p in Matisse.obtainPathResult(data)) {
                    // Adds photos one by one until the adapter holds nine. For example, with seven
                    // already present and four picked, only the first two are added.
                    if (imgAdapter.mData.size < 9) {
                        imgAdapter.addData(p)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The only way to open this screen with its required data. The report is put in the intent
         * under the same "data" key that the lazy field reads.
         */
        fun start(context: Context, data: PReportBean) {
            val intent = Intent(context, OfflineContractActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }
}
