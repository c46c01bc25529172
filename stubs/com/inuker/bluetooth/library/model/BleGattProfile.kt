// A plain stand-in for the Bluetooth LE client's GATT profile of a connected device (nothing reads it).
package com.inuker.bluetooth.library.model

class BleGattProfile
