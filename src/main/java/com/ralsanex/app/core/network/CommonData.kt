package com.ralsanex.app.core.network

import com.ralsanex.app.core.exception.RequestException

/**
 * The server's envelope: {httpStatus, message, data}.
 */
class CommonData<T>(val httpStatus: Int, val message: String?, val data: T?) {

    /** Hands data on when httpStatus is 200, else throws RequestException. */
    fun parse(block: (T) -> Unit) {
        if (httpStatus != 200) throw RequestException(httpStatus, message)
        @Suppress("UNCHECKED_CAST")
        block(data as T)
    }
}
