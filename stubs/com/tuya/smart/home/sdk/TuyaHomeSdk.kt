// A plain stand-in for the smart-lock cloud + BLE SDK's entry point and the managers it hands out.
package com.tuya.smart.home.sdk

import com.tuya.smart.android.ble.api.ITuyaBleConfigListener
import com.tuya.smart.android.ble.api.ScanType
import com.tuya.smart.android.ble.api.TyBleScanResponse
import com.tuya.smart.android.user.api.ILoginCallback
import com.tuya.smart.home.sdk.api.ITuyaHomeMember
import com.tuya.smart.home.sdk.bean.ConfigProductInfoBean
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.callback.ITuyaGetMemberListCallback
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.api.ITuyaDataCallback
import com.tuya.smart.sdk.bean.DeviceBean

/**
 * Every call works on the in-memory cloud of [TuyaCloud] and answers its callback at once, on the calling thread.
 */
object TuyaHomeSdk {
    private val userInstance = TuyaUserManager()
    private val memberInstance = TuyaHomeMember()
    private val dataInstance = TuyaHomeData()
    private val activatorInstance = TuyaActivator()
    private val bleOperator = TuyaBleOperator()
    private val bleManager = TuyaBleManager()

    @JvmStatic
    fun getUserInstance(): TuyaUserManager = userInstance

    @JvmStatic
    fun newHomeInstance(homeId: Long): TuyaHome = TuyaHome(homeId)

    @JvmStatic
    fun getMemberInstance(): ITuyaHomeMember = memberInstance

    @JvmStatic
    fun getDataInstance(): TuyaHomeData = dataInstance

    @JvmStatic
    fun newDeviceInstance(devId: String): TuyaDevice = TuyaDevice(devId)

    @JvmStatic
    fun getActivatorInstance(): TuyaActivator = activatorInstance

    @JvmStatic
    fun getBleOperator(): TuyaBleOperator = bleOperator

    @JvmStatic
    fun getBleManager(): TuyaBleManager = bleManager

    /** Shuts the SDK down: every lock link is dropped; accounts, homes and devices stay. */
    @JvmStatic
    fun onDestroy() {
        TuyaCloud.locks.values.forEach { it.disconnect() }
    }
}

/** Accounts of the lock cloud. */
class TuyaUserManager internal constructor() {
    /** Registers [uid] on its first login and logs it in; answers with its cloud user. */
    fun loginOrRegisterWithUid(countryCode: String, uid: String, passwd: String, callback: ILoginCallback) {
        if (uid.isBlank()) {
            callback.onError("UID_EMPTY", "uid is empty")
            return
        }
        callback.onSuccess(TuyaCloud.loginOrRegister(countryCode, uid))
    }
}

/** One home of the lock cloud. */
class TuyaHome internal constructor(private val homeId: Long) {
    fun getHomeDetail(callback: ITuyaHomeResultCallback) {
        callback.onSuccess(HomeBean(homeId, "", TuyaCloud.devices(homeId)))
    }
}

class TuyaHomeMember internal constructor() : ITuyaHomeMember {
    override fun queryMemberList(homeId: Long, callback: ITuyaGetMemberListCallback) {
        callback.onSuccess(TuyaCloud.memberBeans(homeId))
    }
}

/** Lookups of paired devices. */
class TuyaHomeData internal constructor() {
    fun getDeviceBean(devId: String): DeviceBean? = TuyaCloud.locks[devId]?.device
}

/** One paired device. */
class TuyaDevice internal constructor(private val devId: String) {
    /** A reset device leaves its home, like a removed one. */
    fun resetFactory(callback: IResultCallback) = removeDevice(callback)

    fun removeDevice(callback: IResultCallback) {
        if (TuyaCloud.unpair(devId)) {
            callback.onSuccess()
        } else {
            callback.onError("DEVICE_NOT_FOUND", "no paired device $devId")
        }
    }
}

/** The product catalogue used while pairing. */
class TuyaActivator internal constructor() {
    fun getActivatorDeviceInfo(productId: String, uuid: String, mac: String,
                               callback: ITuyaDataCallback<ConfigProductInfoBean>) {
        val product = TuyaCloud.products[productId]
        if (product != null) {
            callback.onSuccess(product)
        } else {
            callback.onError("PRODUCT_NOT_FOUND", "unknown product $productId")
        }
    }
}

/**
 * The BLE scanner. The stand-in radio hears the nearby unpaired devices as soon as the scan starts
 * and nothing later, so a scan ends once they are reported (or when [stopLeScan] is called from
 * a result).
 */
class TuyaBleOperator internal constructor() {
    private var scanning = false

    fun startLeScan(timeoutMillis: Int, type: ScanType, response: TyBleScanResponse) {
        scanning = true
        for (device in TuyaCloud.unpairedNearby()) {
            if (!scanning) break
            response.onResult(device)
        }
        scanning = false
    }

    fun stopLeScan() {
        scanning = false
    }
}

/** Pairs a scanned BLE device into a home. */
class TuyaBleManager internal constructor() {
    fun startBleConfig(homeId: Long, uuid: String, extra: Map<String, Any>?, listener: ITuyaBleConfigListener) {
        val device = TuyaCloud.pair(homeId, uuid)
        if (device != null) {
            listener.onSuccess(device)
        } else {
            listener.onFail("DEVICE_NOT_FOUND", "no unpaired device $uuid nearby", null)
        }
    }
}
