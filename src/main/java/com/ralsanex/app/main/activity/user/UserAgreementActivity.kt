/*
 * Shows the user agreement. initView sets up the toolbar and WebView, and initData fetches the
 * agreement HTML and renders it in the WebView.
 */
package com.ralsanex.app.main.activity.user

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.CommonApi
import com.ralsanex.app.bean.StatementBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import kotlinx.android.synthetic.main.activity_user_agreement.*

class UserAgreementActivity : BaseActivity() {
    override fun getContentView(): Int? {
        return R.layout.activity_user_agreement
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("用户隐私协议", true)
        webView.webChromeClient = ExplorerWebViewChromeClient()
        // Gives the WebView focus in the downward direction.
        webView.requestFocus(View.FOCUS_DOWN)
    }

    // The scope argument is passed to launchNet along with the call and the callback.
    override fun initData() {
        launchNet(RetrofitClient.instance.create(CommonApi::class.java)
            .userAgreementAsync(), object : NetCallBack<StatementBean>() {
            override fun onSuccess(result: StatementBean) {
                // Adds an inline style to every "<img" in the content so images scale to the view
                // width; for example `<img src=a>` becomes `<img
                // style="max-width:100%;height:auto" src=a>`. With a null base URL, relative links
                // have nothing to resolve against.
                webView.loadDataWithBaseURL(
                    null,
                    result.content.replace("<img", "<img style=\"max-width:100%;height:auto\""),
                    "text/html",
                    "utf-8",
                    null
                )
            }
        }, scope)
    }

    // Progress and title events only call the default handlers.
    class ExplorerWebViewChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // Any custom-view request is ended at once, so full-screen content is never shown.
            callback.onCustomViewHidden()
        }

        override fun onHideCustomView() {
        }
    }
}
