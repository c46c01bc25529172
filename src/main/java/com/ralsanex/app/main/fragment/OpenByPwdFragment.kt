/*
 * Lets the user fetch a dynamic password from a Bluetooth door lock and shows it in etPwd.
 * initView looks up the lock by the id in the arguments, loads its lock users into lockUserId, and
 * wires one button. setStatus sets that button's label and background from the lock's connection
 * state. A click then either connects the lock or, when the label shows the connected state,
 * requests the password. The lock reference and lockUserId are shared by these steps, and a
 * password is only requested once a lock user has been loaded.
 */
package com.ralsanex.app.main.fragment

import android.annotation.SuppressLint
import android.widget.Toast
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.LogUtils
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseFragment
import com.ralsanex.app.core.extension.uiThread
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.optimus.lock.api.ITuyaBleLock
import com.tuya.smart.optimus.lock.api.ITuyaLockManager
import com.tuya.smart.optimus.lock.api.callback.ConnectListener
import com.tuya.smart.optimus.sdk.TuyaOptimusSdk
import com.tuya.smart.sdk.optimus.lock.bean.ble.BLELockUser
import kotlinx.android.synthetic.main.fragment_open_pwd.*

class OpenByPwdFragment: BaseFragment() {
    companion object {
        fun getInstance(deviceId: String): OpenByPwdFragment {
            return OpenByPwdFragment().apply {
                arguments = bundleOf("id" to deviceId)
            }
        }
    }

    // Falls back to an empty string when no arguments were set, so getBleLock is still called with
    // a non-null id.
    private val deviceId by lazy { arguments?.getString("id")?:"" }
    private var tuyaLockDevice: ITuyaBleLock? = null
    private val tuyaLockManager: ITuyaLockManager = TuyaOptimusSdk.getManager(ITuyaLockManager::class.java)
    // -1 means no lock user has been loaded. After a successful getLockUsers it holds the id of
    // the last user in the returned list.
    private var lockUserId = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_open_pwd
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        tuyaLockDevice = tuyaLockManager.getBleLock(deviceId)
        getLockUserList()
        // The button text shows whether the lock is already connected
        tv_pwd.setOnClickListener {
            // This must match the text setStatus writes for the connected state exactly, or clicks
            // will always try to connect.
            if(tv_pwd.text.toString()=="获取动态密码") {
                getDynamicPassword()
            } else {
                connectLock()
            }
        }

    }

    private fun connectLock() {
        // Refreshes the label before connecting. The listener refreshes it again on each status
        // change.
        setStatus()
        tuyaLockDevice?.let {
            it.connect(object : ConnectListener {
                override fun onStatusChanged(online: Boolean) {
                    // Goes through uiThread before touching the view, since the callback's thread
                    // is not assumed.
                    this@OpenByPwdFragment.uiThread {
                        setStatus()
                    }
                    LogUtils.e("connect："+online)
                }
            })
        }
    }

    internal fun setStatus() {
        // A lock that was not found counts as not connected.
        if(tuyaLockDevice?.isBLEConnected == true) {
            tv_pwd.text = "获取动态密码"
            tv_pwd.setBackgroundResource(R.drawable.corners_90_main)
        } else {
            tv_pwd.text = "点击连接蓝牙门锁"
            tv_pwd.setBackgroundResource(R.drawable.corners_90_gray_blue)
        }
    }

    private fun getLockUserList() {
        // getBleLock gave no lock. lockUserId then stays -1, so getDynamicPassword refuses later
        // clicks.
        if(tuyaLockDevice == null) {
            Toast.makeText(requireActivity(), "设备不存在", Toast.LENGTH_SHORT).show()
            return
        }

        tuyaLockDevice!!.getLockUsers(object : ITuyaResultCallback<List<BLELockUser>> {
            override fun onSuccess(result: List<BLELockUser>) {
                LogUtils.e("开锁成员获取成功，数量：${result.size}")
                for (lockUser in result) {
                    // Each pass overwrites the field, so only the last user's id is kept. An empty
                    // list leaves it at -1.
                    lockUserId = lockUser.lockUserId
                    LogUtils.e("lockUserId："+lockUser.lockUserId +"\n"
                    + "uid："+lockUser.uid +"\n"
                    + "nickName："+lockUser.nickName +"\n"
                    + "userId："+lockUser.userId +"\n"
                    + "用户类型："+lockUser.userType)
                }
            }

            override fun onError(code: String?, error: String?) {
                LogUtils.e("开锁成员列表获取失败"+code+error)
            }
        })
    }

    private fun getDynamicPassword() {
        if(lockUserId == -1) {
            Toast.makeText(requireActivity(), "没有开锁权限", Toast.LENGTH_SHORT).show()
            return
        }

        // lockUserId is only changed by a successful getLockUsers, which needs a non-null lock.
        tuyaLockDevice!!.getDynamicPassword(object : ITuyaResultCallback<String> {
            override fun onSuccess(pwd: String?) {
                etPwd.setText(pwd)
                LogUtils.e("动态密码获取成功")
            }

            override fun onError(code: String?, error: String?) {
                LogUtils.e("动态密码获取失败：" + code + error)
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Refreshes the button whenever the page becomes visible, because the connection may have
        // changed while it was hidden.
        if(isVisibleToUser) setStatus()
    }
}
