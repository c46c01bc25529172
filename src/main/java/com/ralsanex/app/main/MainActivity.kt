/*
 * Main screen that hosts five bottom-navigation tabs bound to a view pager, and starts or stops
 * push depending on login state. It keeps a list of houses the user may unlock. That list is
 * reloaded on every resume and on every RefreshEvent from the bus. The open-lock button shows
 * those houses in a bottom sheet, and the chosen position picks the same entry from two parallel
 * lists to launch the lock screen. Pressing back twice within two seconds shuts down the Tuya SDK
 * and finishes every activity.
 */
package com.ralsanex.app.main

import android.app.Dialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HomeApi
import com.ralsanex.app.bean.OpenHouseBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.event.RefreshEvent
import com.ralsanex.app.jpush.JPushUtil
import com.ralsanex.app.main.activity.lock.OpenLockByLjlActivity
import com.ralsanex.app.main.fragment.HomeFragment
import com.ralsanex.app.main.fragment.HouseFragment
import com.ralsanex.app.main.fragment.MineFragment
import com.ralsanex.app.main.fragment.OpenLockFragment
import com.ralsanex.app.main.fragment.ServiceFragment
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.SeparatedEditText
import com.tuya.smart.home.sdk.TuyaHomeSdk
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // 定义一个退出时间
    private var exitTime: Long = 0

    //房源List,房源名List
    private val houseList = ArrayList<OpenHouseBean>()
    // Parallel to houseList: index i in both lists is the same house, because getHouseList fills
    // them together from one result.
    private val houseNameList = ArrayList<String>()

    override fun getContentView(): Int? {
        return R.layout.activity_main
    }

    override fun initView() {
        initNavigationBar()
        if (AppConfig.IS_LOGIN) {
            // Push is registered under the current UID only when logged in; otherwise it is
            // stopped.
            JPushUtil.startPush(applicationContext, AppConfig.UID)
        } else {
            JPushUtil.stopPush(applicationContext)
        }
    }

    private fun initNavigationBar() {

        // Tabs are added in this order, so page indexes follow it; the third tab has an empty
        // title and white resources for both states.
        mBottomView.addRadioButton("首页", R.mipmap.top_1_1, R.mipmap.top_1, HomeFragment())
            .addRadioButton("房屋", R.mipmap.top_2_2, R.mipmap.top_2, HouseFragment())
            .addRadioButton(
                "",R.color.white,R.color.white,
               OpenLockFragment())
            .addRadioButton("服务", R.mipmap.top_3_3, R.mipmap.top_3, ServiceFragment())
            .addRadioButton("我的", R.mipmap.top_4_4, R.mipmap.top_4, MineFragment())
          .setupWithViewPager(mViewPager, supportFragmentManager)
    }


    override fun setListener() {
        img_open_lock.setOnClickListener {
            showHouseList()
        }

        // Each posted RefreshEvent triggers a fresh network load of the house list, tied to this
        // activity through registerInBus.
        Bus.observe<RefreshEvent>().subscribe {
            getHouseList()
        }.registerInBus(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the foreground, so changes made on other screens appear
        // without a manual refresh.
        getHouseList()
    }


    /**
     * 房源BottomSheet
     */
    private fun showHouseList() {
        // An empty list means no houses were returned or no load has succeeded yet, so a toast is
        // shown instead of the sheet.
        if (houseNameList.isEmpty()) {
            Toast.makeText(this, "暂无可开锁房间", Toast.LENGTH_SHORT).show()
        } else {
            CommonUtils.showBottomSheet(
                activity, "选择房屋", houseNameList,
                { dialog, itemView, position, tag ->
                    try {
                        // The tapped position indexes both parallel lists; any exception while
                        // reading them or starting the screen is caught and reported with the
                        // lock-data-error toast.
                        OpenLockByLjlActivity.start(
                            activity,
                            houseNameList[position],
                            houseList[position].id,
                            houseList[position].lockMac
                        )
                        // The sheet is closed 500 ms after the lock screen is started, not
                        // immediately.
                        uiThread(500) {
                            dialog.dismiss()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@MainActivity, "门锁数据错误", Toast.LENGTH_SHORT).show()
                    }

                },
                false,
                true, R.mipmap.ic_house
            )
        }

    }

    /**
     * 获取开锁房间列表
     */
    private fun getHouseList() {
        launchNet(this,
            RetrofitClient.instance.create(
                HomeApi::class.java
            ).houseOpenAccessAsync(), object : NetCallBack<List<OpenHouseBean>>() {
                override fun onSuccess(result: List<OpenHouseBean>) {
                    // Both lists are cleared before refilling, so repeated loads from onResume and
                    // RefreshEvent never duplicate entries; if the request does not succeed, the
                    // previous lists stay as they were.
                    houseNameList.clear()
                    houseList.clear()
                    for (house in result) {
                        houseNameList.add(house.houseName)
                    }
                    houseList.addAll(result)
                }
            }, scope
        )
    }


    private fun showPwdDialog(houseId: Long) {
        val dialog = Dialog(this, R.style.comment_dialog)
        val layout = View.inflate(activity, R.layout.dialog_password, null)
        // The dialog is at least 80% of screen width, e.g. 1080 px gives a minimum of 864 px.
        layout.minimumWidth = (ScreenUtils.getScreenWidth() * 0.8).toInt()
        // Not cancelable, so only the close icon or a completed entry dismisses it.
        dialog.setCancelable(false)
        dialog.setContentView(layout)
        dialog.show()
        layout.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            dialog.dismiss()
        }
        layout.findViewById<SeparatedEditText>(R.id.etPwd)
            .addTextChangedListener(object : TextWatcher {

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun afterTextChanged(s: Editable?) {
                    if (!TextUtils.isEmpty(s)) {
                        // Six or more characters show the text in tv_tips and close the dialog
                        // after 500 ms; fewer hide the tip, and empty text leaves it unchanged.
                        if (s!!.length >= 6) {
                            layout.findViewById<TextView>(R.id.tv_tips).text = String.format("密码：%s", s.toString())
                            visible(layout.findViewById(R.id.tv_tips))
                            // 延迟执行（0.5s）
                            uiThread(500) {
                                dialog.dismiss()
                            }
                        } else {
                            invisible(layout.findViewById(R.id.tv_tips))
                        }
                    }
                }
            })
    }


    // 再按一次退出程序
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // A first press, or one more than 2000 ms after the last, only toasts and records the
            // time; e.g. presses at 0 and 1500 ms exit, but presses at 0 and 2500 ms toast again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(this.applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                //将系统当前的时间赋值给exitTime
                exitTime = System.currentTimeMillis()
                return true
            } else {
                // 退出时解绑
                TuyaHomeSdk.onDestroy()
                ActivityUtils.finishAllActivities()
                return super.onKeyDown(keyCode, event)
            }

        }
        // Keys other than back-down get default handling.
        return super.onKeyDown(keyCode, event)
    }
}
