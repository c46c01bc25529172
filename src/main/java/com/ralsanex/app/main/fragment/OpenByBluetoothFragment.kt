/*
 * Drives a Tuya Bluetooth door lock. The fragment looks up the lock by the device id in its
 * arguments and fetches the lock's user list to find the entry whose nickname equals
 * AppConfig.PHONE. It shows a connect prompt until the lock reports a Bluetooth connection.
 * Tapping the overlay layer starts a connection, and the listener refreshes the labels on each
 * status change. Once the lock is connected, completing a long press on the progress button sends
 * an unlock command with the matched lock user id.
 */
package com.ralsanex.app.main.fragment

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.ralsanex.app.AppConfig
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseFragment
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.widget.LongClickProgressView
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.optimus.lock.api.ITuyaBleLock
import com.tuya.smart.optimus.lock.api.ITuyaLockManager
import com.tuya.smart.optimus.lock.api.callback.ConnectListener
import com.tuya.smart.optimus.sdk.TuyaOptimusSdk
import com.tuya.smart.sdk.optimus.lock.bean.ble.BLELockUser
import kotlinx.coroutines.cancel

class OpenByBluetoothFragment : BaseFragment() {
    private val deviceId by lazy { arguments?.getString("id") ?: "" }

    companion object {
        fun getInstance(deviceId: String) = OpenByBluetoothFragment().apply {
            arguments = bundleOf("id" to deviceId)
        }
    }

    /**
     * This is null when the SDK returns no lock for deviceId. Every later use goes through a safe
     * call, so nothing is sent to the lock in that case.
     */
    private var tuyaLockDevice: ITuyaBleLock? = null

    /**
     * 涂鸦锁控制器
     */
    private val tuyaLockManager = TuyaOptimusSdk.getManager(ITuyaLockManager::class.java)

    /**
     * 开锁成员id
     */
    private var lockUserId: Int = 0

    override fun getLayoutId() = R.layout.fragment_open_bluetooth

    override fun initView() {
        tuyaLockDevice = tuyaLockManager.getBleLock(deviceId)
        getLockUserList()
        setStatus()
        // Each tap refreshes the labels before connecting. connectLock refreshes them again, and
        // the listener does so on every status change.
        requireView().findViewById<View>(R.id.layer).setOnClickListener {
            setStatus()
            connectLock()
        }
        requireView().findViewById<LongClickProgressView>(R.id.bt_long).setOnLongClickStateListener(object : LongClickProgressView.OnLongClickStateListener {
            // Only a finished long press unlocks; progress updates and cancellation are ignored.
            override fun onFinish() = openLock()
            override fun onProgress(progress: Float) {}
            override fun onCancel() {}
        })
    }

    private fun connectLock() {
        setStatus()
        tuyaLockDevice?.connect(object : ConnectListener {
            override fun onStatusChanged(online: Boolean) {
                // The view update is posted through uiThread rather than made directly inside the
                // SDK callback.
                uiThread { setStatus() }
                LogUtils.e("connect：${online}")
            }
        })
    }

    private fun setStatus() {
        if (tuyaLockDevice?.isBLEConnected == true) {
            // Once connected, this cancels the coroutine scope from getScope(), hides the
            // tap-to-connect layer and gives the button the main colour. Nothing here shows the
            // layer again.
            getScope().cancel()
            gone(requireView().findViewById<View>(R.id.layer))
            requireView().findViewById<TextView>(R.id.tv_status).text = "长按开锁"
            requireView().findViewById<LongClickProgressView>(R.id.bt_long).setCenterColor(ColorUtils.getColor(R.color.colorMain))
        } else {
            requireView().findViewById<TextView>(R.id.tv_status).text = "点击连接蓝牙门锁"
            requireView().findViewById<LongClickProgressView>(R.id.bt_long).setCenterColor(ColorUtils.getColor(R.color.gray_blue))
        }
    }

    /**
     * 获取开锁人列表
     */
    private fun getLockUserList() {
        // Without a lock object there is no user list to fetch, so a "device does not exist" toast
        // is shown instead.
        if (tuyaLockDevice == null) {
            Toast.makeText(requireActivity(), "设备不存在", Toast.LENGTH_SHORT).show()
            return
        }
        tuyaLockDevice?.getLockUsers(object : ITuyaResultCallback<List<BLELockUser>> {
            override fun onSuccess(result: List<BLELockUser>) {
                LogUtils.e("开锁成员获取成功，数量：" + result.size)
                result.forEach {
                    // A user matches when their nickname equals AppConfig.PHONE. With several
                    // matches the last one wins; with none, lockUserId stays 0.
                    if (AppConfig.PHONE == it.nickName) {
                        lockUserId = it.lockUserId
                        LogUtils.e(
                            "当前开锁人信息：\n用户id：" + it.userId + "\n门锁中的用户id：" + it.lockUserId
                                    + "\n联系方式：" + it.userContact + "\n昵称：" + it.nickName
                                    + "\n头像url：" + it.avatarUrl + "\n用户类型：" + it.userType
                        )
                    }
                }
            }

            override fun onError(errorCode: String?, errorMessage: String?) {
                // On failure lockUserId keeps its previous value, 0 unless an earlier fetch set
                // it.
                LogUtils.e("开锁成员列表获取失败" + errorCode + errorMessage)
            }
        })
    }

    private fun openLock() {
        // The id is sent as a string, so lockUserId 3 becomes "3". If the user list has not loaded
        // or matched yet, "0" is sent.
        tuyaLockDevice?.unlock(lockUserId.toString())
    }
}
