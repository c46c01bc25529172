// A plain stand-in for the Bluetooth LE client's connect response: code 0 = connected, -1 = failed.
package com.inuker.bluetooth.library.connect.response

import com.inuker.bluetooth.library.model.BleGattProfile

interface BleConnectResponse {
    fun onResponse(code: Int, data: BleGattProfile?)
}
