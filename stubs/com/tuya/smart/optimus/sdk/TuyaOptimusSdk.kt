// A plain stand-in for the smart-lock SDK's lock manager and a paired Bluetooth lock.
package com.tuya.smart.optimus.sdk

import com.tuya.smart.home.sdk.TuyaCloud
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.optimus.lock.api.ITuyaBleLock
import com.tuya.smart.optimus.lock.api.ITuyaLockManager
import com.tuya.smart.optimus.lock.api.bean.Record
import com.tuya.smart.optimus.lock.api.callback.ConnectListener
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.optimus.lock.bean.ble.BLELockUser
import java.security.SecureRandom

/**
 * Serves the lock manager, whose locks are the devices paired in the in-memory cloud of the SDK stand-in.
 */
object TuyaOptimusSdk {
    private val lockManager = object : ITuyaLockManager {
        override fun getBleLock(devId: String?): ITuyaBleLock? = devId?.let { TuyaCloud.locks[it] }
    }

    @JvmStatic
    fun <T> getManager(cls: Class<T>): T {
        require(cls == ITuyaLockManager::class.java) { "no manager for ${cls.name}" }
        return cls.cast(lockManager)
    }
}

/**
 * A paired Bluetooth lock: always in range, it connects when asked, opens for
 * the lock user it is given while connected, and keeps a record of each opening.
 */
internal class BleLock(val device: DeviceBean, val homeId: Long) : ITuyaBleLock {
    private var connected = false

    /** Unlocks, newest first. */
    private val records = ArrayList<Record.Item>()

    override fun connect(listener: ConnectListener) {
        connected = true
        listener.onStatusChanged(true)
    }

    fun disconnect() {
        connected = false
    }

    override fun isBLEConnected(): Boolean = connected

    override fun getLockUsers(callback: ITuyaResultCallback<List<BLELockUser>>) {
        callback.onSuccess(TuyaCloud.lockUsers(homeId))
    }

    override fun unlock(lockUserId: String) {
        if (connected) records.add(0, Record.Item(lockUserId, System.currentTimeMillis()))
    }

    /** A fresh 8-digit one-time password. */
    override fun getDynamicPassword(callback: ITuyaResultCallback<String>) {
        callback.onSuccess((1..8).map { random.nextInt(10) }.joinToString(""))
    }

    override fun getUnlockRecords(offset: Int, limit: Int, callback: ITuyaResultCallback<Record>) {
        callback.onSuccess(Record(records.drop(offset).take(limit)))
    }

    private companion object {
        val random = SecureRandom()
    }
}
