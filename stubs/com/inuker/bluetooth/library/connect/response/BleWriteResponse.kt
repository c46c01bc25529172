// A plain stand-in for the Bluetooth LE client's write response: code 0 = written, -1 = failed.
package com.inuker.bluetooth.library.connect.response

interface BleWriteResponse {
    fun onResponse(code: Int)
}
