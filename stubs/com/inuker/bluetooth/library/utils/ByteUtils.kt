// A plain stand-in for the Bluetooth LE client's byte helpers.
package com.inuker.bluetooth.library.utils

object ByteUtils {
    /** Hex text to bytes, two digits a byte; an odd-length text reads as if it had a leading 0. */
    @JvmStatic
    fun stringToBytes(text: String): ByteArray {
        val hex = if (text.length % 2 == 0) text else "0$text"
        return ByteArray(hex.length / 2) { i -> hex.substring(2 * i, 2 * i + 2).toInt(16).toByte() }
    }
}
