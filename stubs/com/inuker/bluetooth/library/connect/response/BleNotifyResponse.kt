// A plain stand-in for the Bluetooth LE client's notification callback: what the device sends back.
package com.inuker.bluetooth.library.connect.response

import java.util.UUID

interface BleNotifyResponse {
    fun onNotify(service: UUID, character: UUID, value: ByteArray)

    fun onResponse(code: Int)
}
