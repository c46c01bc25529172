/*
 * Shows one feedback entry, chosen by the id that start puts into the intent. initView sets up a
 * three-column image grid and shows the loading state. initData then requests the detail. On
 * success it fills in the type, the content and the author, adds the attached images, and shows
 * the reply block only when a reply exists.
 */
package com.ralsanex.app.main.activity.mine

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.MineApi
import com.ralsanex.app.bean.FeedbackDetailBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.widget.ViewStatusManager
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.loadAvatar
import com.ralsanex.app.main.adapter.ImagesAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_feedback_detail.*

/**
 * 历史反馈详情
 */
class FeedbackDetailActivity : BaseActivity() {
    // Read on first use in initData. The !! throws if the activity was opened without an "id"
    // extra, which start always adds.
    private val id by lazy { intent.getStringExtra("id")!! }
    private val imagesAdapter = ImagesAdapter()
    override fun getContentView(): Int? {
        return R.layout.activity_feedback_detail
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("历史建议", true)
        recyclerView.apply {
            layoutManager = GridLayoutManager(activity, 3)
            addItemDecoration(GridSpacingItemDecoration(3, 12, false))
            adapter = imagesAdapter
        }

        // The screen stays in the loading state until onSuccess switches it to success. If the
        // request never succeeds, nothing here changes it.
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
    }

    override fun initData() {

        val api = RetrofitClient.instance.create(MineApi::class.java)
        launchNet(
            this, api.feedbackDetailAsync(id), object : NetCallBack<FeedbackDetailBean>() {
                override fun onSuccess(result: FeedbackDetailBean) {
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                    tv_type.text = result.feedbackTypeValue
                    tv_feedback.text = result.content
                    // Only the exact value 2 shows the real user name. Any other value, including
                    // unexpected ones, shows the fixed placeholder text.
                    if (result.anonymousStatus == 2) {
                        tv_house_name.text = result.userName
                    } else {
                        tv_house_name.text = "匿名"
                    }
                    // file is a comma-separated list of image paths. For example, "a.jpg,b.jpg"
                    // adds two grid items, each resolved through getImgUrl. TextUtils.isEmpty is
                    // true for null, so the !! below only runs on a non-null, non-empty string.
                    if (!TextUtils.isEmpty(result.file)) {
                        result.file!!.split(",").forEach {
                            LogUtils.e("上传的图片：${getImgUrl(it)}")
                            imagesAdapter.addData(getImgUrl(it))
                        }
                    }
                    // With no reply, tv_no_reply and ll_reply keep whatever visibility the layout
                    // gives them. Only a present reply hides the no-reply text and fills in the
                    // admin's avatar, name, time and reply.
                    if (result.feedbackReply!=null) {
                        tv_no_reply.gone()
                        ll_reply.visible()
                        img_admin_avatar.loadAvatar(getImgUrl(result.feedbackReply.replyUserImage))
                        tv_admin_name.text = result.feedbackReply.replyUserName
                        tv_admin_time.text = result.feedbackReply.createTime
                        tv_reply.text = result.feedbackReply.replyContent
                    }
                }
            }, scope
        )
    }

    companion object {
        /**
         * The way to open this screen. The id passed here becomes the "id" extra that the lazy id
         * property reads.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, FeedbackDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}
