// A plain stand-in for the Bluetooth LE client's connect options (retries and timeouts, in ms).
package com.inuker.bluetooth.library.connect.options

class BleConnectOptions private constructor(
    val connectRetry: Int,
    val connectTimeout: Int,
    val serviceDiscoverRetry: Int,
    val serviceDiscoverTimeout: Int
) {
    class Builder {
        private var connectRetry = 0
        private var connectTimeout = 30000
        private var serviceDiscoverRetry = 0
        private var serviceDiscoverTimeout = 30000

        fun setConnectRetry(retry: Int) = apply { connectRetry = retry }

        fun setConnectTimeout(timeout: Int) = apply { connectTimeout = timeout }

        fun setServiceDiscoverRetry(retry: Int) = apply { serviceDiscoverRetry = retry }

        fun setServiceDiscoverTimeout(timeout: Int) = apply { serviceDiscoverTimeout = timeout }

        fun build() = BleConnectOptions(connectRetry, connectTimeout, serviceDiscoverRetry, serviceDiscoverTimeout)
    }
}
