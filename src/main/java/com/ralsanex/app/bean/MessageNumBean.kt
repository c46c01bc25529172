/*
 * Holds four immutable integer counts for devices, messages, services and signs.
 */
package com.ralsanex.app.bean

data class MessageNumBean(
    val deviceNum: Int,
    val messageNum: Int,
    val serviceNum: Int,
    val signNum: Int
)
