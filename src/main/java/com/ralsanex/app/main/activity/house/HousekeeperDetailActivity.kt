/*
 * Shows a manager's detail layout. It pads the header image and toolbar for the status bar, makes
 * the back area close the screen, and makes the call button dial a fixed number string through
 * CommonUtils.takePhone.
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.utils.CommonUtils
import com.xzwzz.raisebook.core.utils.StatusBarUtil

class HousekeeperDetailActivity : BaseActivity() {

    companion object {

        fun start(context: Context, id: String) {
            val intent = Intent(context, HousekeeperDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    private val id by lazy { intent.getStringExtra("id") }

    override fun getContentView() = R.layout.activity_housekeeper_detail

    override fun initView() {
        // Both the header background and the toolbar get status-bar padding, so neither is drawn
        // under the status bar.
        StatusBarUtil.setPaddingSmart(getActivity(), findViewById<RelativeLayout>(R.id.img_bg))
        //沉浸状态栏
        StatusBarUtil.setPaddingSmart(getActivity(), findViewById<Toolbar>(R.id.toolbar))
    }

    override fun setListener() {
        findViewById<LinearLayout>(R.id.mLeftToolbar).setOnClickListener { finish() }
        findViewById<Button>(R.id.bt_take_phone).setOnClickListener {
            // The number passed here is a constant and does not depend on the id extra.
            CommonUtils.takePhone(getActivity(), "123")
        }
    }
}
