/*
 * Shows and edits the signed-in user's profile. Each time the screen resumes, getUserInfo fetches
 * the customer record and fills in the avatar, verification status, nickname, signature and masked
 * phone number. Tapping a row opens the matching edit screen. An avatar picked with REQUEST_CODE
 * comes back through onActivityResult, which hands each path to uploadImage; that posts the file
 * with the stored token and shows the new avatar on success. Logging out clears the token, login
 * flag and user id, stops push, opens the code login screen and finishes all activities.
 */
package com.ralsanex.app.main.activity.user

import android.app.Activity
import android.content.Intent

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.ralsanex.app.AppConfig
import com.ralsanex.app.AppContext
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.MineApi
import com.ralsanex.app.bean.MineBean
import com.ralsanex.app.bean.UploadFileBean
import com.ralsanex.app.core.Initial
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.jpush.JPushUtil
import com.ralsanex.app.loadAvatar
import com.ralsanex.app.utils.CommonUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.zhihu.matisse.Matisse
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import java.io.File

import kotlinx.android.synthetic.main.activity_user_info.*

import okhttp3.Call

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 个人资料
 */
class UserInfoActivity : BaseActivity() {


    override fun getContentView(): Int? = R.layout.activity_user_info
    override fun hasToolbar(): Boolean = true

    /**
     * The picker is given this code, and onActivityResult checks it again, so only results tagged
     * with it lead to an upload.
     */
    private val REQUEST_CODE = 1
    /**
     * Lazy, so the dialog is built on the first upload; the same instance is shown in uploadImage
     * and dismissed in both of its callbacks.
     */
    private val dialog: QMUITipDialog by lazy {
        getDialog("修改中")
    }

    override fun initView() {
        setToolbar("个人资料", true)
    }


    override fun setListener() {

        //头像
        ll_avatar.setOnClickListener {
            // The chosen image is not handled here; it arrives later in onActivityResult, tagged
            // with REQUEST_CODE.
            CommonUtils.choosePic(activity, REQUEST_CODE, 1, true)

        }

        //实名认证
        ll_cer.setOnClickListener {
            // The label is written by getUserInfo, and only the unverified label opens
            // verification, so tapping it while verified does nothing.
            if (tv_status.text.toString() == "未实名") {
                AuthStep1Activity.start(activity, AppConfig.USER_TYPE)
            }

        }
        //修改昵称
        ll_nickname.setOnClickListener {
            // One edit screen serves both fields, and the passed label picks which field it edits.
            ChangeUserInfoActivity.start(activity, "昵称")
        }

        // 设置签名
        ll_sign.setOnClickListener {
            ChangeUserInfoActivity.start(activity, "签名")
        }

        // 修改手机
        ll_phone.setOnClickListener {
           startActivity<ChangePhone1Activity>()
        }
        //修改密码
        ll_change_pwd.setOnClickListener { startActivity<ChangePwdActivity>() }

        ll_cancel.setOnClickListener { startActivity<CancelAccountActivity>() }

        //退出登录
        tvExit.setOnClickListener {
            exitApp()
        }

    }



    private fun exitApp() {


        QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("温馨提示")
                .setMessage("确认退出登录吗？")
                .addAction("取消") { dialog, index ->
                    dialog.dismiss()
                }
                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                    dialog.dismiss()
                    // The session values are cleared before any navigation, so the login screen
                    // starts without the old token, login flag or user id.
                    Initial.TOKEN = ""
                    AppConfig.IS_LOGIN = false
                    AppConfig.UID = ""
                    JPushUtil.stopPush(AppContext.context)
                    startActivity<LoginByCodeActivity>()
                    ActivityUtils.finishAllActivities()

                }
                .create().show()

    }



    private fun uploadImage(file: File) {
        dialog.show()
        OkHttpUtils.post()
                .addHeader("client", "androidLj")
                .addHeader("rtoken", Initial.TOKEN)
                .addFile("file", String.format("%d.jpg", System.currentTimeMillis()), file)
                .url(getString(R.string.base_url) + "api/anyu/app/customer/uploadHeadImg")
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String, id: Int) {
                        dialog.dismiss()
                        LogUtils.e(response)
                        val fileBean = Gson().fromJson<UploadFileBean>(response, UploadFileBean::class.java)
                        // Only an httpStatus of 200 counts as success; any other value shows the
                        // server's message and leaves the avatar unchanged.
                        if (fileBean.httpStatus == 200) {
                            toast("修改成功")
                            img_avatar.loadAvatar(getImgUrl(fileBean.data.path))

                        } else {
                            toast(fileBean.message)
                        }
                    }

                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        dialog.dismiss()
                        e?.printStackTrace()
                        toast("上传失败")

                    }
                })


    }

    /**
     * Refreshing on every resume makes changes made in the edit screens show up on return.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    private fun getUserInfo() {

        launchNet(this,RetrofitClient.instance.create(MineApi::class.java).getCustomerAsync(AppConfig.USER_TYPE), object : NetCallBack<MineBean>() {
            override fun onSuccess(result: MineBean) {
                img_avatar.loadAvatar(getImgUrl(result.headImg))

                // A status of 0 shows the unverified label, and any other value shows verified;
                // the avatar click handler depends on this text.
                if (result.status == 0) {
                    tv_status.text = "未实名"
                } else {
                    tv_status.text = "已实名"
                }
                // A null nickname or signature shows a placeholder instead of blank text.
                tv_nickname.text = result.nickName ?: "暂无昵称"
                tv_sign.text = result.autograph ?: "暂未设置签名"
                // 手机号中间四位打码，号码不合规时不显示
                try {
                    // For example, "12345678901" becomes "123****8901". A null or shorter number
                    // throws, the exception is swallowed, and the old phone text stays.
                    val phone = result.phoneNumber!!.substring(0, 3) + "****" + result.phoneNumber!!.substring(7, 11)
                    tv_phone.text = phone
                } catch (e: Exception) {
                }
            }
        }, scope)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns early, before any path is read.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        val list = Matisse.obtainPathResult(data)
        // A null or empty result, or a different request code, is ignored.
        if (list == null || list.size <= 0 || requestCode != REQUEST_CODE) {
            return
        }
        // Each path is uploaded separately, and every upload shows and dismisses the same shared
        // dialog.
        list.forEach {
            uploadImage(File(it))
        }

    }
}
