/*
 * Shows a lock-opening screen for one device in a Tuya home, using the house name, home id and
 * device id that start puts in the intent. An empty device id closes the screen at once. Otherwise
 * initView attaches the pager to the tab strip and requests the home detail. Only a successful
 * response adds the Bluetooth and password pages, obtains the BLE lock handle and queries the
 * member list, which is only logged. The history button reads unlock records through that lock
 * handle. Until the home has loaded, the button does nothing. Page changes swap the highlight
 * between the two indicator views.
 */
package com.ralsanex.app.main.activity.lock

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.blankj.utilcode.util.LogUtils
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.base.CommonPagerAdapter
import com.ralsanex.app.main.fragment.OpenByBluetoothFragment
import com.ralsanex.app.main.fragment.OpenByPwdFragment
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.api.ITuyaHomeMember
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.bean.MemberBean
import com.tuya.smart.home.sdk.callback.ITuyaGetMemberListCallback
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.optimus.lock.api.ITuyaBleLock
import com.tuya.smart.optimus.lock.api.ITuyaLockManager
import com.tuya.smart.optimus.lock.api.bean.Record
import com.tuya.smart.optimus.sdk.TuyaOptimusSdk
import com.tuya.smart.sdk.bean.DeviceBean

class OpenLockActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    companion object {
        /**
         * 跳转到开锁界面
         * @param houseName 房源名称
         * @param homeId 家庭id
         * @param deviceId 设备id
         */
        fun start(context: Context, houseName: String, homeId: String, deviceId: String) {
            // These extra keys must match the ones the lazy fields read below. Note that the home
            // id is stored under "familyId".
            val intent = Intent(context, OpenLockActivity::class.java)
            with(intent) {
                putExtra("houseName", houseName)
                putExtra("familyId", homeId)
                putExtra("deviceId", deviceId)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Each extra is read on first access, which happens in initView or later. Unlike deviceId,
     * familyId has no default.
     */
    private val familyId by lazy {
        intent.getStringExtra("familyId")
    }
    private val deviceId by lazy {
        // The "" default makes the TextUtils.isEmpty check in initView treat a missing extra the
        // same as an empty one.
        intent.getStringExtra("deviceId") ?: ""
    }
    private val houseName by lazy {
        intent.getStringExtra("houseName")
    }

    private val mAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }

    /**
     * The manager is obtained when the activity is constructed. getBleLock is called on it only
     * after the home detail arrives.
     */
    private val tuyaLockManager: ITuyaLockManager = TuyaOptimusSdk.getManager(ITuyaLockManager::class.java)
    /**
     * This stays null until getHomeDetail succeeds. getUnlockRecords returns early while it is
     * null.
     */
    private var tuyaLockDevice: ITuyaBleLock? = null

    override fun getContentView(): Int? {
        return R.layout.activity_open_lock
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("蓝牙开门", true)
        // Leaving before the pager is wired means getHomeInfo never runs for a screen without a
        // device.
        if (TextUtils.isEmpty(deviceId)) {
            Toast.makeText(this, "设备不存在", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        LogUtils.e("家庭id：$familyId")
        LogUtils.e("设备id：$deviceId")
        findViewById<TextView>(R.id.tv_house_name).text = houseName
        findViewById<ViewPager>(R.id.mViewPager).adapter = mAdapter
        // The tab strip builds its tabs from the adapter's pages, which are added later with empty
        // titles.
        findViewById<XTabLayout>(R.id.xTabLayout).setupWithViewPager(findViewById(R.id.mViewPager))
        findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(this)

        // This is called after the adapter is attached, so the pages added in its callback reach
        // the pager through notifyDataSetChanged.
        getHomeInfo()
        findViewById<TextView>(R.id.tv_history).setOnClickListener {
            getUnlockRecords()
        }
    }

    /**
     * 获取家庭信息
     */
    private fun getHomeInfo() {
        // familyId is parsed to the numeric home id that both this call and queryMemberList take.
        val home = TuyaHomeSdk.newHomeInstance(familyId.toLong())
        home.getHomeDetail(object : ITuyaHomeResultCallback {
            override fun onSuccess(bean: HomeBean) {
                // The order of these calls fixes the page positions that onPageSelected relies on.
                // Position 0 is the Bluetooth page and position 1 is the password page.
                mAdapter.addData(OpenByBluetoothFragment.getInstance(deviceId),"")
                mAdapter.addData(OpenByPwdFragment.getInstance(deviceId),"")
                // This tells the pager and tab strip that the adapter now holds two pages, so both
                // tabs appear.
                mAdapter.notifyDataSetChanged()
                tuyaLockDevice = tuyaLockManager.getBleLock(deviceId)
                // The member query is chained here, so it runs only once the home detail has
                // loaded.
                getHomeUser()
                LogUtils.e("家庭信息：${bean.name}    ${bean.homeId}")
            }

            // On failure no pages are added and tuyaLockDevice stays null. The pager therefore
            // stays empty and the history button does nothing.
            override fun onError(errorCode: String, errorMsg: String) {
                Toast.makeText(this@OpenLockActivity, "家庭信息获取失败，请退出重试", Toast.LENGTH_SHORT).show()
                LogUtils.e("家庭信息：${errorMsg}${errorCode}")
            }
        })
    }


    /**
     * 获取成员信息
     */
    private fun getHomeUser() {
        val member: ITuyaHomeMember = TuyaHomeSdk.getMemberInstance()
        // The result is only logged. A null list logs nothing, and errors are logged without
        // telling the user.
        member.queryMemberList(familyId.toLong(), object : ITuyaGetMemberListCallback {
            override fun onSuccess(memberBeans: MutableList<MemberBean>?) {
                memberBeans?.forEach {
                    LogUtils.e("家庭成员信息：${it.account} ${it.isAdmin} ${it.memberStatus}")

                }

            }

            override fun onError(errorCode: String?, error: String?) {
                LogUtils.e("家庭成员信息获取失败：${errorCode}$error")
            }
        })
    }

    /**
     * 获取设备信息
     */
    private fun getDeviceData() {
        // The device is looked up by id and may be null. The ?. calls make a missing device log
        // null fields.
        val device: DeviceBean? = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId)
        LogUtils.e(
            "设备信息\n" +
                    " id：${device?.devId}\n" +
                    "uuid：${device?.uuid}\n" +
                    "uuid：${device?.name}\n"
        )
    }

    /**
     * 获取开锁记录
     */
    private fun getUnlockRecords() {
        // the lock is only available once the home details have loaded
        val lockDevice = tuyaLockDevice ?: return
        lockDevice.getUnlockRecords(0, 10, object : ITuyaResultCallback<Record> {
            override fun onError(code: String, message: String) {
                // The SDK's error message is shown to the user unchanged.
                Toast.makeText(this@OpenLockActivity, message, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(recordBean: Record) { //开锁记录

                // The toast reports only how many entries came back in datas. Each entry is then
                // written to the log.
                Toast.makeText(
                    this@OpenLockActivity,
                    "开锁记录数量：${recordBean.datas.size}",
                    Toast.LENGTH_SHORT
                )
                    .show()
                recordBean.datas.forEach {
                    LogUtils.e(it.toString())
                }
            }
        })
    }

    /**
     * Only onPageSelected does any work. This callback and onPageScrolled exist only to satisfy
     * the listener interface.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // Position 0 highlights view1 and greys view2. Every other position does the reverse,
        // which matches the two pages added in getHomeInfo.
        if (position == 0) {
            findViewById<View>(R.id.view1).setBackgroundResource(R.drawable.corners_90_main)
            findViewById<View>(R.id.view2).setBackgroundResource(R.drawable.corners_90_gray_blue)
        } else {
            findViewById<View>(R.id.view1).setBackgroundResource(R.drawable.corners_90_gray_blue)
            findViewById<View>(R.id.view2).setBackgroundResource(R.drawable.corners_90_main)
        }
    }
}
