// A plain stand-in for the Bluetooth LE client that talks to the lock device.
package com.inuker.bluetooth.library

import android.content.Context
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.model.BleGattProfile
import org.json.JSONObject
import java.util.UUID

/**
 * The device at any valid mac address is in range: connect links it at once, the link's status
 * goes to the listeners registered for that mac, and every frame written over a link is accepted
 * and kept in [written], in order, so what the app sent can be read back. Links are shared by all clients, as
 * there is one Bluetooth stack. Responses are answered at once, on the calling thread.
 *
 * The lock reads the packets written to it (a6, length, ff, JSON command, ff, 6a, sent in 20-byte zero-padded
 * blocks) and answers each complete command to the notify listener of that mac with
 * {"msgType", "msgid", "result"}: result 0 done, 1 when the command's valid-until time "vt" (seconds) has passed.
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
        val packet = received.getOrPut(mac) { ArrayList() }
        packet.addAll(value.dropLastWhile { it == 0.toByte() })
        if (packet.size >= 2 && packet[packet.size - 2] == 0xff.toByte() && packet.last() == 0x6a.toByte()) {
            val text = String(packet.toByteArray(), Charsets.ISO_8859_1)
            packet.clear()
            // A command that isn't JSON gets no answer.
            runCatching { JSONObject(text.substring(text.indexOf('{'), text.lastIndexOf('}') + 1)) }
                .onSuccess { answer(mac, service, character, it) }
        }
    }

    fun notify(mac: String, service: UUID, character: UUID, response: BleNotifyResponse) {
        if (mac !in connected) {
            response.onResponse(REQUEST_FAILED)
            return
        }
        notifiers[mac] = response
        response.onResponse(REQUEST_SUCCESS)
    }

    private fun answer(mac: String, service: UUID, character: UUID, command: JSONObject) {
        val expired = command.has("vt") && command.getLong("vt") < System.currentTimeMillis() / 1000
        val reply = JSONObject().put("msgType", command.opt("msgType")).put("msgid", command.opt("msgid"))
            .put("result", if (expired) 1 else 0)
        notifiers[mac]?.onNotify(service, character, reply.toString().toByteArray())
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
        notifiers.remove(mac)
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
        private val notifiers = HashMap<String, BleNotifyResponse>()
        private val received = HashMap<String, MutableList<Byte>>()

        /** Every frame written to a connected device, oldest first. */
        @JvmField
        val written: MutableList<Frame> = ArrayList()
    }
}
