/*
 * Finds one BLE device, shows its product info, pairs it into the family through the Tuya SDK, and
 * then registers it with the app's server. initView starts the ripple and a scan. The first scan
 * result stores its uuid, stops scanning and fetches product info. Tapping add opens a progress
 * dialog and starts BLE config using familyId and that uuid. A successful config stores deviceId,
 * and addLock posts houseId and deviceId to LockApi. When the server succeeds, OpenLockActivity
 * opens and this screen finishes. The dialog is dismissed on config failure, server error and
 * server success.
 */
package com.ralsanex.app.main.activity.lock

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.LogUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.LockApi
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.exception.RequestException
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.load
import com.ralsanex.app.widget.RippleView
import com.tuya.smart.android.ble.api.ITuyaBleConfigListener
import com.tuya.smart.android.ble.api.ScanDeviceBean
import com.tuya.smart.android.ble.api.ScanType
import com.tuya.smart.android.ble.api.TyBleScanResponse
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.ConfigProductInfoBean
import com.tuya.smart.sdk.api.ITuyaDataCallback
import com.tuya.smart.sdk.bean.DeviceBean

class ScanDeviceActivity : BaseActivity() {
    companion object {
        fun start(context: Context, houseName: String, houseId: String, familyId: String) {
            context.startActivity(Intent(context, ScanDeviceActivity::class.java).apply {
                putExtra("houseName", houseName)
                putExtra("houseId", houseId)
                putExtra("familyId", familyId)
            })
        }
    }

    private val houseName by lazy {
        intent.getStringExtra("houseName")
    }
    private val houseId by lazy {
        intent.getStringExtra("houseId")
    }
    private val familyId by lazy {
        intent.getStringExtra("familyId")
    }
    /**
     * deviceId and uuid stay empty until their callbacks set them: uuid from the scan result, and
     * deviceId from config success. startBleConfig and addLock then read them.
     */
    private var deviceId = ""

    private var uuid = ""
    override fun getContentView(): Int? = R.layout.activity_scan_device

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("", true)
        findViewById<RippleView>(R.id.mRippleView).startRippleAnimation()
        startScan()
    }

    //开始扫描
    private fun startScan() {
        // 60 * 1000 gives 60000, a one-minute scan window in milliseconds.
        TuyaHomeSdk.getBleOperator().startLeScan(60 * 1000, ScanType.SINGLE, object : TyBleScanResponse {
            override fun onResult(scanDeviceBean: ScanDeviceBean?) {
                LogUtils.e("扫到设备：$scanDeviceBean")
                // The uuid is kept for startBleConfig, which receives no bean of its own.
                uuid = scanDeviceBean!!.uuid
                //停止搜索
                TuyaHomeSdk.getBleOperator().stopLeScan()
                getName(scanDeviceBean)
            }

        })
    }

    private fun getName(scanDeviceBean: ScanDeviceBean) {
        TuyaHomeSdk.getActivatorInstance()
            .getActivatorDeviceInfo(scanDeviceBean.productId, scanDeviceBean.uuid,
                scanDeviceBean.mac, object : ITuyaDataCallback<ConfigProductInfoBean> {
                    override fun onSuccess(result: ConfigProductInfoBean?) {
                        visible(findViewById<CardView>(R.id.ll_device_info))
                        // A null result loads an empty icon path and shows the fallback name
                        // instead of crashing.
                        findViewById<ImageView>(R.id.img_device).load(result?.icon ?: "")
                        findViewById<TextView>(R.id.tv_device_name).text = result?.name ?: "未命名设备"
                        // The add button does nothing until product info arrives, because its
                        // listener is attached only here.
                        findViewById<TextView>(R.id.tv_add).setOnClickListener {
                            dialog("添加中")
                            startBleConfig()
                        }
                    }

                    override fun onError(errorCode: String?, errorMessage: String?) {
                        // On error the info card stays hidden, so the add button never gets a
                        // listener.
                        Toast.makeText(this@ScanDeviceActivity, errorMessage ?: "获取设备信息失败", Toast.LENGTH_SHORT).show()
                    }

                })
    }

    private fun startBleConfig() {
        val bleManager = TuyaHomeSdk.getBleManager()
        // toLong throws NumberFormatException if familyId is not a plain number, for example
        // "12a".
        bleManager.startBleConfig(familyId.toLong(), uuid,
            null, object : ITuyaBleConfigListener {
                override fun onSuccess(bean: DeviceBean?) {
                    // If bean is null, the safe call yields null and toString turns it into the
                    // text "null", which is then sent as the id.
                    deviceId = bean?.devId.toString()
                    LogUtils.e("设备入网成功")
                    addLock()
                }

                // The dialog opened by the add button is closed here, and the screen stays open so
                // the user can tap add again.
                override fun onFail(code: String?, msg: String?, handle: Any?) {
                    LogUtils.e("单点设备入网失败：${msg}${code}")
                    dismiss()
                    Toast.makeText(this@ScanDeviceActivity, "设备添加失败", Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun addLock() {
        // The request body maps houseId and the SDK-assigned deviceId, so addLock must run only
        // after config success has set deviceId.
        launchNet(
            this, RetrofitClient.getInstance().create(LockApi::class.java)
                .addLockAsync(
                    mapOf(
                        "houseId" to houseId,
                        "id" to deviceId
                    )
                ), object : NetCallBack<String>() {
                // The base callback's error handling runs first, then the progress dialog is
                // closed.
                override fun onError(e: RequestException) {
                    super.onError(e)
                    dismiss()
                }

                override fun onSuccess(result: String) {
                    dismiss()
                    Toast.makeText(this@ScanDeviceActivity,"设备添加成功",Toast.LENGTH_SHORT).show()
                    // The next screen receives houseName, familyId and deviceId in that order;
                    // houseId is not passed on.
                    OpenLockActivity.start(getActivity(), houseName, familyId, deviceId)
                    finish()
                }
            }, getScope()
        )
    }

}
