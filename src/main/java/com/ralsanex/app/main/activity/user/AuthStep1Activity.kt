/*
 * Walks a user through the first identity step: picking both ID card photos, uploading them,
 * filling the form from OCR of the portrait side, running a liveness check, comparing the live
 * face with the ID photo, and then submitting the form. Image picks come back through
 * onActivityResult with request codes 1 and 2, which store the local path, show the image and call
 * uploadImage. A successful upload stores the server id, and for side 1 it also starts
 * recognizeIdCard. The next button opens LivenessActivity only once both local paths are set; its
 * result (code 3) saves the best face image to bestPath and calls imageVerify, and a passing score
 * there calls commit. commit reads the form fields plus pic_id_1 and pic_id_2 and posts them with
 * the type from the intent.
 */
package com.ralsanex.app.main.activity.user

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.google.gson.Gson
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.UserApi
import com.ralsanex.app.bean.AuthStep1Bean
import com.ralsanex.app.bean.IdCardBean
import com.ralsanex.app.bean.UploadFileBean
import com.ralsanex.app.bean.post.PAuthenticationBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.load
import com.ralsanex.app.main.MainActivity
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.MyDatePickerDialog
import com.megvii.livenesslib.LivenessActivity
import com.zhihu.matisse.Matisse
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import java.io.File
import java.util.Calendar

import okhttp3.Call

import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * 实名认证
 * 第一步：实名信息
 * 需要传入一个参数，是租客还是业主
 */
class AuthStep1Activity : BaseActivity() {

    private val api by lazy { RetrofitClient.instance.create(UserApi::class.java) }
    private val REQUEST_CODE_1 = 1
    private val REQUEST_CODE_2 = 2
    private val REQUEST_CODE_3 = 3//活体检测
    /**
     * Read lazily from the extra written by start, falling back to AppConfig.ZUKE when the caller
     * passed none; commit sends it as customerType, and both initView and commit branch on it.
     */
    private val type by lazy { intent.getIntExtra("type", AppConfig.ZUKE) }//类型
    /**
     * Set only by the showDateDialog listener as unpadded strings, with month already shifted to
     * 1-based.
     */
    private var year = ""
    private var month = ""
    private var day = ""
    /**
     * Server id returned by uploadImage for side 1; commit sends it as certificatesPositiveImg,
     * and it stays empty until that upload succeeds.
     */
    private var pic_id_1 = ""
    /**
     * Local file path of the side 1 image from the picker; startLivenessCheck requires it, and
     * both recognizeIdCard and imageVerify read this file.
     */
    private var pic_path_1 = ""
    private var pic_id_2 = ""
    private var pic_path_2 = ""
    /**
     * File paths where onActivityResult writes the liveness images; only bestPath is uploaded, by
     * imageVerify.
     */
    private var bestPath = ""
    private var envPath = ""

    companion object {
        /**
         * Launch entry point that stores type under the "type" extra, which the lazy type field
         * reads.
         */
        fun start(context: Context, type: Int) {
            val starter = Intent(context, AuthStep1Activity::class.java)
            starter.putExtra("type", type)
            context.startActivity(starter)
        }
    }

    override fun getContentView() = R.layout.activity_auth_step_1

    override fun hasToolbar() = true

    override fun initView() {
        setToolbar("", true)
        //设置步骤的数字高亮
        val stepNumTextView = findViewById<TextView>(R.id.tv_step_num)
        // Builds the text (1/3) with only the digit coloured blue.
        SpanUtils.with(stepNumTextView)
                .append("(")
                .append("1").setForegroundColor(
                        ColorUtils.getColor(R.color.text_blue)
                )
                .append("/3)")
                .create()

        // For the AppConfig.ZUKE type the step counter is hidden; commit sends that type straight
        // to MainActivity instead of AuthStep2Activity.
        if (type == AppConfig.ZUKE) {
            val tvStep = findViewById<TextView>(R.id.tv_step_num)
            tvStep.visibility = View.GONE
        }
    }

    override fun setListener() {
        findViewById<TextView>(R.id.tv_birthday)
                .setOnClickListener { showDateDialog() }
        //上传图片
        findViewById<LinearLayout>(R.id.ll_pic1).setOnClickListener {
            // side is passed through, but only the request code decides which slot
            // onActivityResult fills.
            chooseIdCardPic(0, REQUEST_CODE_1)
        }
        findViewById<LinearLayout>(R.id.ll_pic2).setOnClickListener {
            chooseIdCardPic(1, REQUEST_CODE_2)
        }
        //提交
        findViewById<TextView>(R.id.tv_next).setOnClickListener { startLivenessCheck() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks or checks, and results without data, leave all state unchanged.
        if (resultCode != RESULT_OK || data == null) return
        data.getByteArrayExtra("idcardImg")
        if (requestCode == REQUEST_CODE_1) {
            // Only the first path from the result is kept, and it replaces any earlier pick for
            // this side.
            pic_path_1 = Matisse.obtainPathResult(data)[0]
            val img1 = findViewById<ImageView>(R.id.img_pic1)
            load(img1, pic_path_1)//回显图片
            // The upload starts at once; for side 1, its success also triggers OCR.
            uploadImage(1, File(pic_path_1))


        } else if (requestCode == REQUEST_CODE_2) {
            pic_path_2 = Matisse.obtainPathResult(data)[0]
            val img2 = findViewById<ImageView>(R.id.img_pic2)
            load(img2, pic_path_2)//回显图片
            uploadImage(2, File(pic_path_2))

        } else if (requestCode == REQUEST_CODE_3) {//活体检测结果
            try {
                val bundle = data.extras
                //检测结果
                val resultOBJ = JSONObject(bundle!!.getString("result"))
                val resultcode = resultOBJ.getInt("resultcode")
                // Shows a toast for the code before the success text is checked.
                checkLivenessResult(resultcode)

                val result = resultOBJ.getString("result")
                // Success is decided by comparing the result text with the verify_success string
                // resource, not by resultcode.
                if (result == resources.getString(R.string.verify_success)) {//成功
                    bundle.getString("delta")
                    // The images map must hold image_best and image_env byte arrays; both are
                    // written to new files at paths from CommonUtils.savePath.
                    val images = bundle.getSerializable("images") as Map<String, ByteArray>?
                    val image_best = images!!["image_best"]
                    val image_env = images["image_env"]
                    bestPath = CommonUtils.savePath("活体1")
                    envPath = CommonUtils.savePath("活体2")
                    FileIOUtils.writeFileFromBytesByStream(bestPath, image_best)
                    FileIOUtils.writeFileFromBytesByStream(envPath, image_env)

                    //调取活体跟idcard的人脸比对
                    imageVerify()

                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

    }


    /**
     * 活体检查
     */
    private fun startLivenessCheck() {
        //证件照片未上传时不继续
        if (pic_path_1.access("请上传身份证人像面") == null) return
        // A null from access stops the flow here, so the liveness screen opens only after both
        // sides have a local path; only the paths are checked, not the upload ids.
        if (pic_path_2.access("请上传身份证国徽面") == null) return
        //活体检测
        val intent = Intent(activity, LivenessActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_3)
    }


    //下一步
    private fun commit() {
        // Runs only from imageVerify after a passing comparison; fields are checked in the order
        // name, birthday, ID number, stopping at the first one that access returns null for.
        val name = findViewById<EditText>(R.id.et_name)
        if (name.text.toString().access("请输入真实姓名") == null) return

        val rbMan = findViewById<RadioButton>(R.id.rb_man)
        // Gender is sent as 1 when rb_man is checked and 2 otherwise.
        val sex = if (rbMan.isChecked) 1 else 2//性别

        val birthday = findViewById<TextView>(R.id.tv_birthday)
        if (birthday.text.toString().access("请选择出生日期") == null) return

        val idCard = findViewById<EditText>(R.id.et_idcard)
        if (idCard.text.toString().access("请输入证件号码") == null) return

        // pic_id_1 goes out as the positive image and pic_id_2 as the counter image; the birthday
        // text is sent as shown, for example 1990-3-5.
        val deferred = api.authenticationAsync(
                PAuthenticationBean(
                        birthData = birthday.text.toString(),
                        certificatesCounterImg = pic_id_2,
                        certificatesPositiveImg = pic_id_1,
                        customerName = name.text.toString(),
                        customerType = type,
                        certificatesNumber = idCard.text.toString(),
                        sex = sex
                )
        )
        launchNet(this, deferred, object : NetCallBack<AuthStep1Bean>(
                dialog = dialog("信息提交中")) {
            override fun onSuccess(result: AuthStep1Bean) {
                // Stores the type and a status of 1 in the AppConfig globals before leaving this
                // screen.
                AppConfig.USER_TYPE = type
                AppConfig.STATUS = 1
                if (type == AppConfig.ZUKE) {//是租客直接进入主页面
                    startActivity<MainActivity>()
                } else {
                    // Any other type continues to step 2 with the id returned by the server.
                    AuthStep2Activity.start(activity, result.id)
                }
                //关闭实名认证欢迎页面
                ActivityUtils.finishActivity(ChooseIdentityActivity::class.java)
                // Both the welcome screen and this activity are closed, so back does not return to
                // step 1.
                finish()
            }
        }, scope)
    }

    /**
     * 检查活体检测结果
     */
    private fun checkLivenessResult(resultCode: Int) {
        // The branches compare against resource ids; any value that matches none of them falls
        // into else and shows the generic failure toast.
        when (resultCode) {
            R.string.verify_success -> {//验证通过
            }
            R.string.liveness_detection_failed -> Toast.makeText(this, "活体检测失败", Toast.LENGTH_SHORT).show()
            R.string.liveness_detection_failed_timeout -> Toast.makeText(this, "活体检测超时失败", Toast.LENGTH_SHORT).show()
            R.string.liveness_detection_failed_not_video -> Toast.makeText(this, "活体检测连续性检测失败", Toast.LENGTH_SHORT).show()
            else ->{
                Toast.makeText(this, "活体检测失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 上传图片
     * 1：证件正面人像面
     * 2：证件反面国徽面
     */
    private fun uploadImage(side: Int, file: File) {
        // Each upload shows its own progress dialog, which is dismissed on both response and
        // error.
        val loadDialog = dialog("上传中")
        CommonUtils.uploadImage(file, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                loadDialog.dismiss()
                LogUtils.e(response)
                // The response is parsed as UploadFileBean, and only httpStatus 200 counts as
                // success; any other status shows the server's message.
                val bean = Gson().fromJson(response, UploadFileBean::class.java)
                if (bean.httpStatus == 200) {
                    // Side 1 triggers OCR of the same local file; side 2 only stores its id.
                    if (side == 1) {
                        pic_id_1 = bean.data.id
                        recognizeIdCard(File(pic_path_1))
                    } else {
                        pic_id_2 = bean.data.id
                    }
                } else {
                    Toast.makeText(this@AuthStep1Activity, bean.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                loadDialog.dismiss()
                e?.printStackTrace()
                Toast.makeText(this@AuthStep1Activity, "上传失败", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * 选择证件照片
     */
    private fun chooseIdCardPic(side: Int, code: Int) {
        //跳转拍照界面
        CommonUtils.choosePic(activity, code,1,true)
    }

    /**
     * 身份证识别
     */
    private fun recognizeIdCard(file: File) {
        //身份证识别
        val loadDialog = dialog("信息识别中")
        // Posts the portrait image as the multipart field img, named after the current millisecond
        // time, to the URL in the idcard_ocr_url resource.
        OkHttpUtils.post()
                .addFile("img", "${System.currentTimeMillis()}.jpg", file)
                .url(getString(R.string.idcard_ocr_url))
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String?, id: Int) {
                        loadDialog.dismiss()
                        LogUtils.e("识别结果:$response")
                        val bean = Gson().fromJson(response, IdCardBean::class.java)
                        // Name, gender and ID number overwrite the form only when non-empty, so a
                        // partial result keeps what the user typed; the birthday is set without
                        // that check.
                        if (bean != null) {
                            Toast.makeText(this@AuthStep1Activity, "识别成功", Toast.LENGTH_SHORT).show()
                            if (!TextUtils.isEmpty(bean.name)) {
                                findViewById<EditText>(R.id.et_name).setText(bean.name)
                            }

                            if (!TextUtils.isEmpty(bean.gender)) {
                                // Any non-empty gender other than 男 selects rb_women.
                                if (bean.gender == "男") {
                                    findViewById<RadioButton>(R.id.rb_man).isChecked = true
                                } else {
                                    findViewById<RadioButton>(R.id.rb_women).isChecked = true
                                }
                            }
                            val txtDate = findViewById<TextView>(R.id.tv_birthday)
                            // Formats the three parts as year-month-day with no zero padding.
                            txtDate.text = String.format(
                                    "%s-%s-%s",
                                    bean.birthday.year,
                                    bean.birthday.month,
                                    bean.birthday.day)

                            if (!TextUtils.isEmpty(bean.id_card_number)) {
                                findViewById<EditText>(R.id.et_idcard).setText(bean.id_card_number)
                            }
                        }
                    }

                    // An OCR failure is only logged, and the user can still fill the form by hand.
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        loadDialog.dismiss()
                        LogUtils.e("识别错误:$e")
                    }
                })

    }

    /**
     * 检测图片比对
     * 数据字段：image_best ：活体之后最佳的人脸照片
     */
    private fun imageVerify() {
        val loadDialog = dialog("人脸比对中")
        // Sends the saved best liveness face and the local side 1 ID image; both file names come
        // from the current time in milliseconds.
        OkHttpUtils.post()
                .addFile("image_best", "${System.currentTimeMillis()}.jpg", File(bestPath))
                .addFile("image_idcard", "${System.currentTimeMillis()}.jpg", File(pic_path_1))
                .url(getString(R.string.face_verify_url))
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String?, id: Int) {
                        loadDialog.dismiss()
                        LogUtils.e("比对结果:$response")
                        // Parsed with IdCardBean, and only its confidence is read.
                        val bean = Gson().fromJson(response, IdCardBean::class.java)
                        if (bean != null) {
                            // Scores of 80 or more pass: 80 goes on to commit, while 79 shows the
                            // failure toast and the user has to run the check again.
                            if (bean.confidence >= 80) {
                                Toast.makeText(this@AuthStep1Activity, "人脸比对成功", Toast.LENGTH_SHORT).show()
                                //比对通过之后走通下一步的接口 提交信息
                                commit()
                            } else {
                                Toast.makeText(this@AuthStep1Activity, "人脸比对失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    // A network error is only logged, and commit is not reached.
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        loadDialog.dismiss()
                        LogUtils.e("比对错误:$e")
                    }
                })

    }


    /**
     * 显示时间选择框
     */
    private fun showDateDialog() {
        var mYear: Int
        var mMonth: Int
        var mDay: Int
        // The dialog opens on today's date.
        val cal = Calendar.getInstance()
        mYear = cal.get(Calendar.YEAR)
        mMonth = cal.get(Calendar.MONTH)
        mDay = cal.get(Calendar.DAY_OF_MONTH)
        val dialog = MyDatePickerDialog(activity,
                object : MyDatePickerDialog.OnDateSetListener {
                    override fun onDateSet(datePicker: DatePicker?, startYear: Int, monthOfYear: Int, dayOfMonth: Int) {
                        // Calendar months are 0-based: picking 5 March 1990 gives monthOfYear 2,
                        // so the field shows 1990-3-5.
                        month = (monthOfYear + 1).toString()//选中的月份必需加1
                        day = dayOfMonth.toString()
                        year = startYear.toString()
                        val txtDate = findViewById<TextView>(R.id.tv_birthday)
                        txtDate.text = String.format(
                                "%s-%s-%s",
                                year,//年
                                month,//月
                                day)
                    }

                }, mYear, mMonth, mDay)
        dialog.show()
    }


}
