/*
 * Shows a measurement help screen with a video player (jz_video) on top and a WebView
 * (web_content) loading the help page. initView configures the WebView, and initData fetches the
 * video source over the network and hands it to the player. The WebChromeClient moves the page's
 * fullscreen video view into mFrameLayout and hides the WebView until that view is dismissed.
 * Lifecycle overrides keep both players in step: pausing releases every Jzvd video, and destroying
 * tears down the WebView.
 */
package com.ralsanex.app.main.activity.lock

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import cn.jzvd.Jzvd

import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.LockApi
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.getVideoUrl

import kotlinx.android.synthetic.main.activity_measure_help.*

class MeasureHelpActivity : BaseActivity() {

    override fun getContentView(): Int? {
        return R.layout.activity_measure_help
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("测量方法", true)
        // The toolbar already supplies the title and back navigation, so the player's own back
        // button and title text are hidden.
        gone(jz_video.backButton, jz_video.titleTextView)
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)

        web_content.run {
            val webSettings: WebSettings = settings
            //设置WebView属性，能够执行Javascript脚本
            webSettings.javaScriptEnabled = true
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
            webSettings.setPluginState(WebSettings.PluginState.ON)
            //不允许访问文件
            webSettings.allowFileAccess = false
            //设置是否使画面适应显示屏
            webSettings.loadWithOverviewMode = true
            //使用宽视口
            webSettings.useWideViewPort = true
            //设置缓存模式
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            // This second assignment replaces the LOAD_NO_CACHE value just above, so the WebView
            // actually runs with LOAD_DEFAULT.
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
            //WebViewClient就是帮助WebView去处理一些页面控制和请求通知的
            //WebChromeClient是辅助WebView去处理Javascript的对话框，网站图标，网站Title，加载进度等
            webChromeClient = object : WebChromeClient() {
                // Holds the fullscreen view the page is currently showing; null means none is
                // shown, and the show and hide callbacks depend on that.
                private var mCustomView: View? = null
                private var mCustomViewCallback: CustomViewCallback? = null

                // Only one custom view is kept at a time: a second request while one is showing is
                // ended at once through its callback. Otherwise the view is placed in mFrameLayout
                // and the WebView is hidden so that view fills the area.
                override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                    super.onShowCustomView(view, callback)
                    // if a view already exists then immediately terminate the new one
                    if (mCustomView != null) {
                        callback.onCustomViewHidden()
                        return
                    }
                    mCustomView = view
                    this@MeasureHelpActivity.findViewById<RelativeLayout>(R.id.mFrameLayout).addView(mCustomView)
                    mCustomViewCallback = callback
                    web_content.visibility = View.GONE
                    // 设置屏幕自动旋转
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

                }

                override fun onHideCustomView() {
                    // The page is made visible before the null check, so the WebView comes back
                    // even when no custom view was recorded.
                    web_content.visibility = View.VISIBLE
                    if (mCustomView == null) {
                        return
                    }
                    mCustomView!!.visibility = View.GONE
                    this@MeasureHelpActivity.findViewById<RelativeLayout>(R.id.mFrameLayout).removeView(mCustomView)
                    // Notifies the WebView that its fullscreen view has been removed, then clears
                    // the field so the next onShowCustomView is accepted.
                    mCustomViewCallback?.onCustomViewHidden()
                    mCustomView = null
                    // 设置屏幕自动旋转
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

                    super.onHideCustomView()
                }
            }
            webViewClient = MyWebViewClient()
            // The same string resource is what MyWebViewClient compares link hosts against.
            loadUrl(getString(R.string.lock_help_url))
        }
    }

    override fun initData() {
        // The response string is passed through getVideoUrl, and the result is set on jz_video
        // with an empty title. Nothing happens here if the request does not succeed.
        launchNet(
            RetrofitClient.getInstance().create(LockApi::class.java).openFileAsync(),
            object : NetCallBack<String>() {
                override fun onSuccess(data: String) {
                    jz_video.setUp(getVideoUrl(data), "")
                }

            },
            scope
        )
    }

    override fun onBackPressed() {
        // Jzvd.backPress returns true when the player consumed the press itself, for example by
        // leaving its fullscreen mode, so the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape switches the window to fullscreen and portrait switches it back. Any other
        // orientation value leaves the flags as they were.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                window.run {
                    clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                window.run {
                    clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                    addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
            }
        }
    }

    /**
     * 帮助页所在站点的链接在当前WebView中打开，其它链接交给系统浏览器
     */
    private class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // For example, a link whose host matches the help URL's host is reloaded in this
            // WebView, while any other host, or a URL with no host, opens through ACTION_VIEW.
            // Returning true in both cases keeps the WebView from also loading the link itself.
            if (Uri.parse(url).host == Uri.parse(view.context.getString(R.string.lock_help_url)).host) {
                view.loadUrl(url)
            } else {
                view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            return true
        }
    }

    override fun onPause() {
        super.onPause()
        web_content.onPause()
        // Stops and releases every Jzvd player when the screen is paused. onResume does not start
        // playback again.
        Jzvd.releaseAllVideos()
    }

    override fun onResume() {
        super.onResume()
        web_content.onResume()
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity's own teardown in super.onDestroy.
        web_content.destroy()
        super.onDestroy()
    }
}
