/*
 * Pairs a MatterBean record list with paging counters and a sort flag.
 */
package com.ralsanex.app.bean

data class MatterListBean(
    val current: Int,
    val isAsc: Boolean,
    val pages: Int,
    val records: List<MatterBean>,
    val size: Int,
    val total: Int
)
