/*
 * Fades in the root view over 1000 ms and, when the fade ends, routes the user. An empty
 * Initial.TOKEN goes straight to LoginByCodeActivity. Otherwise the user is marked as logged in
 * and the account is fetched; success stores the fields and routes by STATUS, and failure clears
 * IS_LOGIN and falls back to code login. Every path finishes the splash.
 */
package com.ralsanex.app.main.activity.user

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.UserApi
import com.ralsanex.app.bean.UserInfo
import com.ralsanex.app.core.Initial
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.exception.RequestException
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.MainActivity
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    override fun getContentView(): Int? {
        return R.layout.activity_splash
    }

    override fun initView() {
        LogUtils.e("uid：${AppConfig.UID}")

        // Routing happens only in onEnd, so the splash stays on screen for at least the length of
        // the fade.
        YoYo.with(Techniques.FadeIn)
            .duration(1000)
            .onEnd {
                if (TextUtils.isEmpty(Initial.TOKEN)) {
                    noLogin()
                } else {
                    // Set before the account request returns. onError resets it to false if the
                    // request fails.
                    AppConfig.IS_LOGIN = true
                    getUserInfo()
                }
            }
            .playOn(findViewById<View>(com.ralsanex.app.core.R.id.root))
    }

    private fun noLogin() {
        AppConfig.IS_LOGIN = false
        startActivity(Intent(activity, LoginByCodeActivity::class.java))
        finish()
    }

    private fun getUserInfo() {
        // The account request sends no parameters.
        launchNet(RetrofitClient.instance.create(UserApi::class.java).accountAsync(), object : NetCallBack<UserInfo>(false) {
            override fun onSuccess(result: UserInfo) {
                if (!TextUtils.isEmpty(result.name)) {
                    AppConfig.ACCOUNT = result.name
                }
                AppConfig.PHONE = result.phone
                AppConfig.UID = result.id
                AppConfig.STATUS = result.status
                // Here a STATUS of 0 sends the user back to LoginByCodeActivity. Any other status
                // opens MainActivity.
                if (AppConfig.STATUS == 0) {
                    startActivity<LoginByCodeActivity>()
                } else {
                    startActivity<MainActivity>()
                }
                finish()
            }

            // Does not call super.onError, so the failure leads straight to the code login screen.
            override fun onError(e: RequestException) {
                AppConfig.IS_LOGIN = false
                startActivity(Intent(activity, LoginByCodeActivity::class.java))
                finish()
            }
        })
    }

}
