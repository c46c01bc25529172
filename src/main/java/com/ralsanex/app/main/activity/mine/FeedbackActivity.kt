/*
 * Collects a feedback type, a note and picked images, then submits them in two network steps.
 * initData loads the feedback types into typeList and the radio labels, and the radio clicks set
 * type. Submitting runs check, then uploadImage, which sends the images as one multi-file upload.
 * On success, commit posts the form through feedbackAsync and closes the screen. The shared dialog
 * spans the upload, and onActivityResult adds picked paths to the adapter, up to three.
 */
package com.ralsanex.app.main.activity.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.CommonApi
import com.ralsanex.app.api.MineApi
import com.ralsanex.app.bean.TypeBean
import com.ralsanex.app.bean.UploadMulFileBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.adapter.ChooseImageAdapter
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.zhihu.matisse.Matisse
import com.zhy.http.okhttp.callback.StringCallback
import kotlinx.android.synthetic.main.activity_feedback.*
import okhttp3.Call
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class FeedbackActivity : BaseActivity() {
    /**
     * Request code passed to the image picker and matched again in onActivityResult; only results
     * returned under it are added to imgAdapter.
     */
    private val REQUEST_CODE = 1
    private val imgAdapter = ChooseImageAdapter(maxCount = 3)
    /**
     * Created on first use and shared by uploadImage and commit: shown before upload, dismissed on
     * upload error, on a non-200 status, or just before the feedback request.
     */
    private val dialog: QMUITipDialog by lazy { getDialog("提交中") }
    /**
     * -1 means no type chosen; check refuses to submit while it is -1, and feedbackType replaces
     * it with the first loaded type's value.
     */
    private var type = -1
    private val typeList = ArrayList<TypeBean.Type>()
    override fun getContentView(): Int? = R.layout.activity_feedback

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("反馈建议", true)
        recyclerView.apply {
            layoutManager=GridLayoutManager(activity,3)
            addItemDecoration(GridSpacingItemDecoration(3,10,false))
            adapter=imgAdapter
        }
    }

    override fun initData() {
feedbackType()
    }

    override fun setListener() {
        // Each radio maps to the typeList entry at the same index, so radio1 to radio4 match
        // entries 0 to 3 in the order the server returned them.
        radio1.setOnClickListener {
           type = typeList[0].value
        }
        radio2.setOnClickListener {
            type = typeList[1].value
        }

        radio3.setOnClickListener {
            type = typeList[2].value
        }

        radio4.setOnClickListener {
            type = typeList[3].value
        }

        imgAdapter.setOnClickListener(object : ChooseImageAdapter.PushImageListener {
            override fun onItemClick(view: View, position: Int) {
                chooseImg(view, imgAdapter.getItem(position), REQUEST_CODE)
            }

        })

        getToolbarRightTv().apply {
            text="历史建议"
            setOnClickListener {
                startActivity<HistoryFeedbackActivity>()
            }
        }

        bt_commit.setOnClickListener {
            check()
        }
    }

    private fun check() {
        if(type == -1){
            toast("请选择反馈类型")
            return
        }
       // The block runs only when access returns non-null for the note text, and then at least one
       // image is also required before uploading starts.
       et_note.text.toString().access("请说明您的建议")?.run { 
       if(imgAdapter.mData.size>0){
           uploadImage()
       }else{
           toast("请上传图片")
           return
       }
       }

    }

    private fun uploadImage() {
        dialog.show()
        // All selected images go up in one request; the JSON reply is parsed into
        // UploadMulFileBean and only httpStatus 200 continues to commit with the URL string from
        // getPicsUrl.
        val files = CommonUtils.getFileMap(imgAdapter)
        CommonUtils.uploadMulImage(files, object :StringCallback(){
            override fun onResponse(response: String, id: Int) {
                val fileBean = Gson().fromJson(response, UploadMulFileBean::class.java)
                LogUtils.e(response)
                if (fileBean.httpStatus == 200) {
                    val pics = CommonUtils.getPicsUrl(fileBean)
                   commit(pics)
                }else{
                    dialog.dismiss()
                    toast(fileBean.message)
                }
            }

            override fun onError(call: Call, e: Exception?, id: Int) {
                dialog.dismiss()
                e?.printStackTrace()
                toast("提交失败，请重试")
            }

        })
    }

    private fun commit(pics: String) {
        dialog.dismiss()
        val api = RetrofitClient.instance.create(MineApi::class.java)
        // The body carries the chosen type, the note text and the uploaded picture URLs;
        // anonymousStatus is 1 when cb is checked and 2 otherwise.
        launchNet(this,api.feedbackAsync(mapOf("feedbackType" to type,"content" to et_note.text.toString(),"file" to pics,"anonymousStatus" to if(cb.isChecked) 1 else 2)),object :NetCallBack<String>(){

            override fun onSuccess(result: String) {
                toast("反馈成功")
                finish()
            }

        },scope)
    }

    private fun chooseImg(view: View, item: String, code: Int) {
        // An item equal to "-1" opens the picker with a limit of 3; any other item, when the
        // tapped view is an ImageView, shows all selected images enlarged.
        when (item) {
            "-1" -> activity?.let { CommonUtils.choosePic(it, code, 3, false) }
            else -> {
                if (view is ImageView) {
                    CommonUtils.showBigImage(activity!!, imgAdapter.mData)
                }
            }
        }
    }

    private fun feedbackType() {
        launchNet(this,RetrofitClient.instance.create(CommonApi::class.java).dictListAsync(),object :NetCallBack<TypeBean>(dialog = dialog("加载中")){
            override fun onSuccess(result: TypeBean) {
               try {
                   // Types are appended to typeList, the first becomes the default type, and the
                   // first four labels are written to radio1 to radio4 and made visible.
                   typeList.addAll(result.feedbackType)
                   type = typeList[0].value
                   radio1.apply {
                       text=result.feedbackType[0].label
                       visible(radio1)
                   }

                   radio2.apply {
                       text=result.feedbackType[1].label
                       visible(radio2)
                   }

                   radio3.apply {
                       text=result.feedbackType[2].label
                       visible(radio3)
                   }

                   radio4.apply {
                       text=result.feedbackType[3].label
                       visible(radio4)
                   }
               }catch (e:Exception){}

            }

        },scope)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return

        // Picked paths are added one by one while the adapter holds fewer than 3, so selections
        // past that cap are dropped.
        if (Matisse.obtainPathResult(data) != null && Matisse.obtainPathResult(data).isNotEmpty()) {
            if (requestCode == REQUEST_CODE) {
                val mSelected: List<String> = Matisse.obtainPathResult(data)
                mSelected.forEach {
                    if (imgAdapter.mData.size < 3) imgAdapter.addData(it)
                }
            }
        }
    }
}
