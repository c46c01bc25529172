/*
 * Shows an online contract page. On creation it sets the view to loading, requests the contract
 * for the id in its arguments, and switches the status to success when the request returns. The
 * submit button opens a result screen whose texts depend on AppConfig.USER_TYPE. The nested chrome
 * client turns away full-screen custom views.
 */
package com.ralsanex.app.main.fragment

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.os.bundleOf
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.ReportApi
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseFragment
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.widget.ViewStatusManager
import com.ralsanex.app.main.activity.home.SubmitResultsActivity
import kotlinx.android.synthetic.main.fragment_online_contract.*

class OnlineContractFragment : BaseFragment() {
    // Read from the "id" argument that getInstance stores. It falls back to an empty string when
    // the arguments or the key are missing.
    private val id by lazy { arguments?.getString("id") ?: "" }

    companion object {
        fun getInstance(id: String) = OnlineContractFragment().apply {
            arguments = bundleOf("id" to id)
        }
    }

    override fun getLayoutId() = R.layout.fragment_online_contract
    override fun initView() {
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        getContract()
    }

    private fun getContract() {
        // The request is tied to getScope(). Only onSuccess moves the status from loading to
        // success, and the returned string itself is not read here.
        launchNet(RetrofitClient.getInstance().create(ReportApi::class.java).onlineContractAsync(mapOf("id" to id)),
            object : NetCallBack<String>() {
                override fun onSuccess(result: String) {
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                }
            }, getScope())
    }

    override fun setListener() {
        //提交
        tv_submit.setOnClickListener {
            // When the type equals AppConfig.ZUKE, the screen shows the signing-success text. Any
            // other type gets the report-success text, which says the contract was synced to the
            // tenant.
            if (AppConfig.USER_TYPE == AppConfig.ZUKE)
                SubmitResultsActivity.start(mContext, "签订成功", "您已成功签订合同")
            else
                SubmitResultsActivity.start(mContext, "报备成功", "合同已同步给租客，租客签订合同后会自动报备")
        }
    }

    /**
     * WebView的chrome客户端
     */
    class ExplorerWebViewChromeClient : WebChromeClient() {
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // Calling onCustomViewHidden at once dismisses any requested full-screen view, so none
            // is shown.
            callback.onCustomViewHidden()
        }

        override fun onHideCustomView() {
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }
    }
}
