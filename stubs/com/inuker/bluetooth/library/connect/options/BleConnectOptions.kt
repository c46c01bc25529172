// A plain stand-in for the Bluetooth LE client's connect options (retries and timeouts, in ms),
// which the stand-in client does not need: it takes them and keeps none.
package com.inuker.bluetooth.library.connect.options

@Suppress("UNUSED_PARAMETER")
class BleConnectOptions private constructor() {
    class Builder {
        fun setConnectRetry(retry: Int) = this

        fun setConnectTimeout(timeout: Int) = this

        fun setServiceDiscoverRetry(retry: Int) = this

        fun setServiceDiscoverTimeout(timeout: Int) = this

        fun build() = BleConnectOptions()
    }
}
