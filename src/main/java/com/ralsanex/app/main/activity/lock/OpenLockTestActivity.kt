/*
 * Runs a Bluetooth door-lock test screen. It reads a house name, home id and device id from the
 * launching intent and turns the device into a BLE lock handle. Helpers then query the home, its
 * members and devices, reset or remove the device, list lock users and unlock. They share mutable
 * state: deviceId feeds getDeviceData, clear and del, and openLock needs both tuyaLockDevice and
 * lockUserId set. The required order is to get a lock handle (getDeviceData or getHomeDeviceList),
 * call getUserList to fill lockUserId, then call openLock, with each SDK result arriving through
 * an asynchronous callback.
 */
package com.ralsanex.app.main.activity.lock

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.LogUtils
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tuya.smart.android.ble.api.ScanDeviceBean
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.ConfigProductInfoBean
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.bean.MemberBean
import com.tuya.smart.home.sdk.callback.ITuyaGetMemberListCallback
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.optimus.lock.api.ITuyaBleLock
import com.tuya.smart.optimus.lock.api.ITuyaLockManager
import com.tuya.smart.optimus.lock.api.callback.ConnectListener
import com.tuya.smart.optimus.sdk.TuyaOptimusSdk
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.api.ITuyaDataCallback
import com.tuya.smart.sdk.optimus.lock.bean.ble.BLELockUser

/*
 * 开锁页
 */
class OpenLockTestActivity : BaseActivity() {
    private val homeId by lazy { intent.getStringExtra("homeId") }
    /**
     * Falls back to an empty string when the extra is absent, so initView can test it with
     * TextUtils.isEmpty rather than a null check.
     */
    private  val dId: String by lazy { intent.getStringExtra("deviceId")?:"" }
    private val houseName by lazy { intent.getStringExtra("houseName") }

    /**
     * Null means no lock has been resolved yet; getUserList and openLock both check this before
     * talking to the device.
     */
    private var tuyaLockDevice: ITuyaBleLock? = null
    private var uuid = ""
    /**
     * Working device id. It starts empty, is filled from the intent, and can be overwritten by
     * getHomeDeviceList; getDeviceData returns early while it is empty.
     */
    private var deviceId = ""
    /**
     * Obtained once when the activity is constructed; getBleLock on it turns a device id into the
     * lock handle.
     */
    private val tuyaLockManager: ITuyaLockManager = TuyaOptimusSdk.getManager(ITuyaLockManager::class.java)
    override fun getContentView(): Int? = R.layout.activity_open_lock

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("蓝牙开门", true)
        LogUtils.e("家庭id：$homeId")
        // Only a non-empty device id is copied into deviceId before the lock is resolved.
        if (!TextUtils.isEmpty(dId)) {
            deviceId = dId
            getDeviceData()
        }
        findViewById<TextView>(R.id.tv_house_name).text = houseName
        // Runs getDeviceData again; if no device id arrived, deviceId is still empty, so this call
        // only logs and returns without changing tuyaLockDevice.
        getDeviceData()
    }

    /**
     * 获取家庭详情
     */
    private fun getHomeInfo() {
        // homeId must hold a numeric string, since toLong throws NumberFormatException for
        // anything else.
        val homeInstance = TuyaHomeSdk.newHomeInstance(homeId.toLong())
        homeInstance.getHomeDetail(object : ITuyaHomeResultCallback {
            override fun onSuccess(bean: HomeBean) {
                LogUtils.e("家庭信息：${bean.name}    ${bean.homeId}")
            }

            override fun onError(errorCode: String, errorMsg: String) {
                LogUtils.e("家庭信息：$errorMsg$errorCode")
            }
        })
    }

    /**
     * 获取家庭内用户列表
     */
    private fun getHomeUser() {
        val memberInstance = TuyaHomeSdk.getMemberInstance()
        memberInstance.queryMemberList(homeId.toLong(), object : ITuyaGetMemberListCallback {
            override fun onSuccess(memberBeans: MutableList<MemberBean>?) {
                memberBeans?.let {
                    for (memberBean in memberBeans) {
                        LogUtils.e("家庭成员信息：${memberBean.account} ${memberBean.isAdmin} ${memberBean.memberStatus}")
                    }
                }
            }

            override fun onError(errorCode: String?, error: String?) {
                LogUtils.e("家庭成员信息获取失败：$errorCode$error")
            }
        })
    }

    /**
     * 获取设备信息
     */
    private fun getDeviceData() {
        if (TextUtils.isEmpty(deviceId)) {
            LogUtils.e("设备id is null")
            return
        }
        // Reads the device bean from the SDK's local data cache; the result may be null, hence the
        // null-safe field accesses.
        val deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId)
        LogUtils.e("设备信息\n id：${deviceBean?.devId}\nuuid：${deviceBean?.uuid}\nuuid：${deviceBean?.name}\n")

        // Replaces any earlier handle, using the bean's devId; getUserList and openLock act on
        // whatever handle is stored here.
        tuyaLockDevice = tuyaLockManager.getBleLock(deviceBean?.devId)
    }

    /**
     * 获取家庭设备列表
     */
    private fun getHomeDeviceList() {
        val homeInstance = TuyaHomeSdk.newHomeInstance(homeId.toLong())
        homeInstance.getHomeDetail(object : ITuyaHomeResultCallback {
            override fun onSuccess(bean: HomeBean) {
                LogUtils.e("设备信息成功，设备数量：" + bean.deviceList)

                // Each pass overwrites deviceId, uuid and tuyaLockDevice, so after the loop they
                // describe the last device; for devices A, B, C the handle refers to C. An empty
                // list leaves earlier values as they were.
                for (device in bean.deviceList) {
                    deviceId = device.devId
                    uuid = device.uuid
                    tuyaLockDevice = tuyaLockManager.getBleLock(device.devId)
                    LogUtils.e("设备信息，设备ID：${device.devId}")
                }
            }

            override fun onError(errorCode: String, errorMsg: String) {
                LogUtils.e("获取设备信息失败：$errorCode$errorMsg")

            }
        })
    }

    /**
     * 恢复出厂设置
     */
    private fun clear() {
        // Acts on whatever deviceId holds at call time; success or failure is only logged.
        TuyaHomeSdk.newDeviceInstance(deviceId).resetFactory(object : IResultCallback {
            override fun onError(code: String?, error: String?) {
                LogUtils.e("设备初始化失败，$error $code")
            }

            override fun onSuccess() {
                LogUtils.e("设备初始化成功")
            }
        })

    }

    /**
     * 删除设备
     */
    private fun del() {
        TuyaHomeSdk.newDeviceInstance(deviceId).removeDevice(object : IResultCallback {
            override fun onError(errorCode: String, errorMsg: String) {
                LogUtils.e("设备从房间删除失败，$errorMsg $errorCode")
            }

            override fun onSuccess() {
                LogUtils.e("设备从房间删除成功")
            }
        })

    }

    /**
     * -1 marks that no lock user has been picked yet; openLock refuses to unlock while it holds
     * this value.
     */
    private var lockUserId = -1

    /**
     * 获取开锁成员
     */
    private fun getUserList() {
        if (tuyaLockDevice == null) {
            Toast.makeText(this, "请先扫描设备", Toast.LENGTH_SHORT).show()
            return
        }
        tuyaLockDevice?.getLockUsers(object : ITuyaResultCallback<List<BLELockUser>> {
            override fun onSuccess(result: List<BLELockUser>) {
                LogUtils.e("开锁成员列表获取成功")
                for (user in result) {
                    // Overwritten on every pass, so openLock unlocks as the last user returned; an
                    // empty result leaves the previous value, possibly -1.
                    lockUserId = user.lockUserId
                    LogUtils.e("开锁成员列表：\nlockUserId：${user.lockUserId}\nuid：${user.uid}\nnickName：${user.nickName}  ")

                }

            }

            override fun onError(errorCode: String?, errorMessage: String?) {
                LogUtils.e("开锁成员列表获取失败$errorCode$errorMessage")
            }
        })
    }

    /**
     * 开门
     */
    private fun openLock() {
        if (tuyaLockDevice == null) {
            Toast.makeText(this, "请先扫描设备", Toast.LENGTH_SHORT).show()
            return
        }

        // Stops openLock from running before getUserList has delivered at least one user.
        if (lockUserId == -1) {
            Toast.makeText(this, "开锁人员 is null", Toast.LENGTH_SHORT).show()
            return
        }

        // The unlock waits until the connect listener reports a connected status; the non-null
        // assertion relies on the null check above.
        tuyaLockDevice!!.connect(object : ConnectListener {
            override fun onStatusChanged(status: Boolean) {
                if (status) {
                    // The numeric user id is sent as text, so lockUserId 12 becomes "12". The log
                    // line that follows is written right away, without waiting for any unlock
                    // result.
                    tuyaLockDevice?.unlock("$lockUserId")
                    LogUtils.e("已开锁")
                } else {
                    LogUtils.e("门锁不在线")
                }
            }
        })

    }

    private fun getName(scanDeviceBean: ScanDeviceBean) {
        // Looks up product details for a scanned BLE device from its product id, uuid and MAC,
        // then asks in a dialog whether to connect.
        TuyaHomeSdk.getActivatorInstance()
            .getActivatorDeviceInfo(
                scanDeviceBean.productId,
                scanDeviceBean.uuid,
                scanDeviceBean.mac,
                object : ITuyaDataCallback<ConfigProductInfoBean> {
                    override fun onSuccess(result: ConfigProductInfoBean?) {
                        // The message embeds the product name from the result; each of the
                        // dialog's buttons dismisses it.
                        QMUIDialog.MessageDialogBuilder(activity)
                            .setTitle("温馨提示")
                            .setMessage(java.lang.String.format("是否链接%s设备", result?.name))
                            .addAction(0, "链接", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index -> dialog.dismiss() }
                            .addAction("取消") { dialog, index -> dialog.dismiss() }.create()
                            .show()
                    }

                    override fun onError(errorCode: String?, errorMessage: String?) {
                        LogUtils.e("查询设备名字：$errorCode$errorMessage")
                    }
                })
    }

    companion object {


        /**
         * Writes the three values under the same extra keys that the lazy properties read back in
         * the activity.
         */
        fun start(context: Context, houseName: String, homeId: String, deviceId: String) {
            val intent = Intent(context, OpenLockTestActivity::class.java)
            intent.putExtra("houseName", houseName)
            intent.putExtra("homeId", homeId)
            intent.putExtra("deviceId", deviceId)
            context.startActivity(intent)
        }

    }
}
