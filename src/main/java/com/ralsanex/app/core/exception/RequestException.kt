package com.ralsanex.app.core.exception

/**
 * A failed request: the server's httpStatus (403 = token not known) or -100 for a network error.
 */
class RequestException(val code: Int, message: String?) : Exception(message)
