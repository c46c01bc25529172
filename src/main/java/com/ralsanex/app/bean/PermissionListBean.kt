/*
 * Pairs a list of PermissionBean records with paging counters and an isAsc flag.
 */
package com.ralsanex.app.bean

data class PermissionListBean(
    val current: Int,
    val isAsc: Boolean,
    val pages: Int,
    val records: List<PermissionBean>,
    val size: Int,
    val total: Int
)
