// A plain stand-in for the Bluetooth LE client that talks to the lock device.
package com.inuker.bluetooth.library

import android.content.Context
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import java.util.UUID

/**
 * The device at any valid mac address is in range: connect links it at once, the link's status
 * goes to the listeners registered for that mac, and every frame written over a link is accepted
 * and kept in [written], in order, so what the app sent can be read back. Links are shared by all clients, as
 * there is one Bluetooth stack. Responses are answered at once, on the calling thread.
 */
class BluetoothClient(context: Context?) {

    /** One frame written to the device at [mac]. */
    class Frame(val mac: String, val service: UUID, val character: UUID, val bytes: ByteArray)

    fun connect(mac: String, options: BleConnectOptions, response: BleConnectResponse) {
        if (!MAC.matches(mac)) {
            response.onResponse(REQUEST_FAILED, null)
            return
        }
        if (connected.add(mac)) notifyStatus(mac, STATUS_CONNECTED)
        response.onResponse(REQUEST_SUCCESS, BleGattProfile())
    }

    fun write(mac: String, service: UUID, character: UUID, value: ByteArray, response: BleWriteResponse) {
        if (mac !in connected) {
            response.onResponse(REQUEST_FAILED)
            return
        }
        written.add(Frame(mac, service, character, value.copyOf()))
        response.onResponse(REQUEST_SUCCESS)
    }

    fun getConnectStatus(mac: String): Int =
        if (mac in connected) STATUS_DEVICE_CONNECTED else STATUS_DEVICE_DISCONNECTED

    fun registerConnectStatusListener(mac: String, listener: BleConnectStatusListener) {
        listeners.getOrPut(mac) { ArrayList() }.add(listener)
    }

    fun unregisterConnectStatusListener(mac: String, listener: BleConnectStatusListener) {
        listeners[mac]?.remove(listener)
    }

    fun disconnect(mac: String) {
        if (connected.remove(mac)) notifyStatus(mac, STATUS_DISCONNECTED)
    }

    private fun notifyStatus(mac: String, status: Int) {
        listeners[mac]?.toList()?.forEach { it.onConnectStatusChanged(mac, status) }
    }

    companion object {
        private const val REQUEST_SUCCESS = 0
        private const val REQUEST_FAILED = -1

        /** Link events given to the status listeners. */
        private const val STATUS_CONNECTED = 16
        private const val STATUS_DISCONNECTED = 32

        /** What getConnectStatus answers. */
        private const val STATUS_DEVICE_DISCONNECTED = 0
        private const val STATUS_DEVICE_CONNECTED = 2

        private val MAC = Regex("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")
        private val connected = HashSet<String>()
        private val listeners = HashMap<String, MutableList<BleConnectStatusListener>>()

        /** Every frame written to a connected device, oldest first. */
        @JvmField
        val written: MutableList<Frame> = ArrayList()
    }
}
