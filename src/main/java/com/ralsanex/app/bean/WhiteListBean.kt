/*
 * Pairs a list of WhiteBean records with integer page counters and an ascending-order flag.
 */
package com.ralsanex.app.bean

data class WhiteListBean(
    val current: Int,
    val isAsc: Boolean,
    val pages: Int,
    val records: List<WhiteBean>,
    val size: Int,
    val total: Int
)
