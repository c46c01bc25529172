// A plain stand-in for the Bluetooth LE client's link-status listener: 16 = connected, 32 = disconnected.
package com.inuker.bluetooth.library.connect.listener

abstract class BleConnectStatusListener {
    abstract fun onConnectStatusChanged(mac: String?, status: Int)
}
