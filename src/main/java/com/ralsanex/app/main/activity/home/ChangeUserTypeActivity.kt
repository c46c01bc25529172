/*
 * Lets the user switch the global AppConfig.USER_TYPE between FANGDONG and ZUKE, then restarts the
 * app at MainActivity. initView relabels the screen for the current type, and the click listener
 * in setListener toggles the type and relaunches.
 */
package com.ralsanex.app.main.activity.home

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.ralsanex.app.AppConfig
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.main.MainActivity

class ChangeUserTypeActivity : BaseActivity() {
    override fun getContentView(): Int? {
        return R.layout.activity_change_user_type
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("切换身份",true)
        // Only ZUKE and GUANJIA replace the image and labels; any other type keeps what the layout
        // declares.
        if (AppConfig.USER_TYPE == AppConfig.ZUKE || AppConfig.USER_TYPE == AppConfig.GUANJIA) {
            findViewById<ImageView>(R.id.img_type).setImageResource(R.mipmap.ic_zuke_type)
            findViewById<TextView>(R.id.tv_type).text = "安寓租客"
            findViewById<TextView>(R.id.tv_change).text = "切换为“房东”"
        }

    }

    override fun setListener() {
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_change).setOnClickListener {
            // Any type other than FANGDONG, including GUANJIA, becomes FANGDONG.
            if (AppConfig.USER_TYPE == AppConfig.FANGDONG) {
                AppConfig.USER_TYPE = AppConfig.ZUKE
            } else {
                AppConfig.USER_TYPE = AppConfig.FANGDONG
            }
            // Every open activity is finished before MainActivity starts, so no earlier screen
            // stays on the back stack.
            ActivityUtils.finishAllActivities()
            startActivity(Intent(this, MainActivity::class.java))
        }
    }
}
