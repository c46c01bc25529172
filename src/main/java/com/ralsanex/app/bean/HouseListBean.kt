/*
 * An immutable data class that pairs a HouseBean list with paging counters and an isAsc flag.
 */
package com.ralsanex.app.bean

data class HouseListBean(
        val current: Int,
        val isAsc: Boolean,
        val pages: Int,
        val records: List<HouseBean>,
        val size: Int,
        val total: Int
)
