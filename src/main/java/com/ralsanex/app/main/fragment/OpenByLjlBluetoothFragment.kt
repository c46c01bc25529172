/*
 * Drives a Bluetooth LE lock from a fragment. It connects to the device whose MAC comes in the
 * arguments and keeps an overlay, a status text and the button colour in step with the connection
 * state through setStatus. When a long press completes, it frames a JSON command and writes it in
 * 20-byte blocks to one characteristic. With a card instruction in the arguments, that instruction
 * is sent instead of the open command, and notifications on the same characteristic are passed to
 * the activity. onDestroy disconnects the client and removes the status listener.
 */
package com.ralsanex.app.main.fragment

import android.widget.Toast
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import com.inuker.bluetooth.library.utils.ByteUtils
import com.ralsanex.app.AppConfig
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseFragment
import com.ralsanex.app.main.activity.house.OpenHouseCardActivity
import com.ralsanex.app.widget.LongClickProgressView
import kotlinx.android.synthetic.main.fragment_open_bluetooth.*
import kotlinx.coroutines.cancel
import java.util.UUID

class OpenByLjlBluetoothFragment : BaseFragment() {
    companion object {
        /**
         * Without cardJson the fragment sends the open command built in sendMessage.
         */
        fun getInstance(mac: String): OpenByLjlBluetoothFragment {
            return OpenByLjlBluetoothFragment().apply { arguments = bundleOf("mac" to mac) }
        }

        /**
         * For a house card: the card instruction (cardJson) is sent instead of the open command,
         * and the lock's answer goes to OpenHouseCardActivity.openOrDelCallBack.
         */
        fun newInstance(mac: String, lockNo: String, id: String, cardJson: String?): OpenByLjlBluetoothFragment {
            return OpenByLjlBluetoothFragment().apply {
                arguments = bundleOf("mac" to mac, "cardJson" to cardJson)
            }
        }
    }

    private val SERVICE_UUID = "0000FFE0-0000-1000-8000-00805F9B34FB"
    /**
     * Both the block writes and the notify subscription use this one service and characteristic
     * pair.
     */
    private val CLIENT_CHARACTERISTIC_CONFIG = "0000FFE1-0000-1000-8000-00805F9B34FB"
    private val mac by lazy { arguments?.getString("mac") ?: "" }
    /**
     * Null selects the built-in open command in sendMessage and skips the notify subscription in
     * connect.
     */
    private val cardJson by lazy { arguments?.getString("cardJson") }
    /**
     * Created lazily from the hosting activity on first use, which is the setStatus call in
     * initView.
     */
    private val mClient by lazy { BluetoothClient(activity) }
    /**
     * Only the two recognised states are logged, but every change rereads the state through
     * setStatus, so the overlay also returns after a disconnect.
     */
    private val mBleConnectStatusListener: BleConnectStatusListener = object : BleConnectStatusListener() {
        override fun onConnectStatusChanged(mac: String?, status: Int) {
            if (status == 16) {
                LogUtils.e("已连接")
            } else if (status == 32) {
                LogUtils.e("已断开")
            }
            setStatus()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_open_bluetooth
    }

    override fun initView() {
        setStatus()
        connect()
        // Tapping the overlay retries the connection; setStatus hides the overlay only while the
        // state reads 2.
        layer.setOnClickListener { connect() }
        bt_long.setOnLongClickStateListener(object : LongClickProgressView.OnLongClickStateListener {
            override fun onProgress(progress: Float) {}

            override fun onFinish() {
                sendMessage()
            }

            override fun onCancel() {}
        })
        // Registered after the first connect call has been started.
        mClient.registerConnectStatusListener(mac, mBleConnectStatusListener)
    }

    private fun setStatus() {
        val connectStatus = mClient.getConnectStatus(mac)
        LogUtils.e("当前状态：${connectStatus}")
        // 2 is the only state that hides the overlay and enables unlocking; cancelling the scope
        // stops any coroutines launched on it.
        if (connectStatus == 2) {
            scope.cancel()
            gone(layer)
            tv_status.text = "长按开锁"
            bt_long.setCenterColor(ColorUtils.getColor(R.color.colorMain))
        } else {
            visible(layer)
            tv_status.text = "点击连接蓝牙"
            bt_long.setCenterColor(ColorUtils.getColor(R.color.gray_blue))
        }
    }

    private fun connect() {
        val options = BleConnectOptions.Builder()
                .setConnectRetry(3) //连接重试次数
                .setConnectTimeout(30 * 1000) //连接超时时间
                .setServiceDiscoverRetry(3) //发现服务重试次数
                .setServiceDiscoverTimeout(20 * 1000) //发现服务超时时间
                .build()
        // Only code 0 continues to subscribe and refresh; the listed negative codes log and toast
        // their message, and any other code does nothing.
        mClient.connect(mac, options, object : BleConnectResponse {
            override fun onResponse(code: Int, data: BleGattProfile?) {
                when (code) {
                    0 -> {
                        LogUtils.e("连接成功")
                        // The lock's answers arrive as bytes, are read as a String and reach the
                        // activity only if it is an OpenHouseCardActivity; otherwise they are
                        // dropped.
                        if (cardJson != null) mClient.notify(mac, UUID.fromString(SERVICE_UUID), UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG), object : BleNotifyResponse {
                            override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
                                (activity as? OpenHouseCardActivity)?.openOrDelCallBack(String(value))
                            }

                            override fun onResponse(code: Int) {}
                        })
                        // Refreshes the UI right away rather than waiting for the status listener.
                        setStatus()
                    }
                    -1 -> {
                        LogUtils.e("连接失败")
                        Toast.makeText(requireActivity(), "连接失败", Toast.LENGTH_SHORT).show()
                    }
                    -4 -> {
                        LogUtils.e("不支持蓝牙链接")
                        Toast.makeText(requireActivity(), "不支持蓝牙链接", Toast.LENGTH_SHORT).show()
                    }
                    -3 -> {
                        LogUtils.e("非法链接")
                        Toast.makeText(requireActivity(), "非法链接", Toast.LENGTH_SHORT).show()
                    }
                    -5 -> {
                        LogUtils.e("蓝牙被禁用")
                        Toast.makeText(requireActivity(), "蓝牙被禁用", Toast.LENGTH_SHORT).show()
                    }
                    -6 -> {
                        LogUtils.e("蓝牙服务未准备")
                        Toast.makeText(requireActivity(), "蓝牙服务未准备", Toast.LENGTH_SHORT).show()
                    }
                    -7 -> {
                        LogUtils.e("连接超时")
                        Toast.makeText(requireActivity(), "连接超时", Toast.LENGTH_SHORT).show()
                    }
                    -9 -> {
                        LogUtils.e("蓝牙拒绝连接")
                        Toast.makeText(requireActivity(), "蓝牙拒绝连接", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    private fun sendMessage() {
        // Expiry time in Unix seconds, five minutes ahead; the same value is also used as the
        // msgid.
        val vt = System.currentTimeMillis() / 1000 + 5 * 60
        val message = cardJson ?: String.format("{\"msgType\":12,\"msgid\":\"%d\",\"user\":\"%s\",\"vt\":%d}", vt, AppConfig.UID, vt)
        LogUtils.e("发送的数据：" + message)
        val hex = ConvertUtils.bytes2HexString(ConvertUtils.string2Bytes(message))
        // For a message of N bytes the hex string has 2N characters, so sum is N+1; for example,
        // 100 bytes give 101.
        val sum = (hex.length + 2) / 2
        // Frame is a6, the length in hex without padding, ff, the payload, ff and 6a; for example,
        // 101 is written as 65, giving 105 bytes for a 100-byte message.
        val packet = "a6" + sum.toString(16) + "ff" + hex + "ff" + "6a"
        LogUtils.e("byte2：" + packet)
        val bytes = ByteUtils.stringToBytes(packet)
        LogUtils.e(bytes.size)
        val packLen = 20
        // Number of 20-byte blocks, rounded up; for example, 105 bytes give 6 blocks.
        val packNum = Math.ceil((bytes.size * 1.0f).toDouble() / packLen).toInt()
        // Every block is packLen bytes long; the last one is zero-padded
        for (i in 0 until packNum) {
            val block = ByteArray(packLen)
            // Full blocks copy 20 bytes; the last copies the remainder, for example 105 - 5*20 = 5
            // bytes.
            System.arraycopy(bytes, i * packLen, block, 0,
                    if (i != packNum - 1) packLen else bytes.size - (packNum - 1) * packLen)
            mClient.write(mac, UUID.fromString(SERVICE_UUID), UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG), block, object : BleWriteResponse {
                override fun onResponse(code: Int) {
                    // Each block reports separately, so a failing write can toast once per block.
                    if (code != 0) Toast.makeText(requireActivity(), "开始失败", Toast.LENGTH_SHORT).show()
                    LogUtils.e("code：${code}")
                }
            })
            // Pauses 50 ms between block writes, blocking the calling thread.
            Thread.sleep(50)
        }
    }

    override fun onDestroy() {
        // Disconnects before removing the listener, so the disconnect can still reach the
        // listener's callback.
        mClient.disconnect(mac)
        mClient.unregisterConnectStatusListener(mac, mBleConnectStatusListener)
        super.onDestroy()
    }
}
