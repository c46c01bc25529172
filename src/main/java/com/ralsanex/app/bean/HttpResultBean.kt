/*
 * Immutable result wrapper pairing a Data payload with an integer status and a message string.
 */
package com.ralsanex.app.bean

data class HttpResultBean(
    val data: Data,
    val httpStatus: Int,
    val message: String
)
