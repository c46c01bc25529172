/*
 * Holds one immutable record of plain values with no logic of its own; as a Kotlin data class it
 * gets value-based equals, hashCode, toString and copy from its constructor properties.
 */
package com.ralsanex.app.bean

/**
 * Only nickName and autograph accept null; the count fields such as collectionNum are Strings
 * rather than numbers, and the Any fields take any non-null value, so readers must cast them.
 */
data class MineBean(
    val birthData: String,
    val nickName: String?,
    val autograph: String?,
    val collectionNum: String,
    val appointmentNum: String,
    val reserveNum: String,
    val contractNum: String,
    val rentNum: String,
    val certificatesNumber: String,
    val customerType: Int,
    val dataRole: Any,
    val email: Any,
    val filterParam: Any,
    val headImg: String,
    val id: String,
    val isOperate: Any,
    val limit: Any,
    val methodType: Any,
    val name: String,
    val orderSqlRole: Any,
    val page: Any,
    val password: String,
    val phoneNumber: String,
    val resourceKey: Any,
    val sex: Int,
    val sortParam: Any,
    val status: Int,
    val type: Int,
    val userKey: Any
)
