/*
 * Immutable record of one user's details, mostly strings and integer codes, with several
 * properties typed Any so that they accept any non-null value.
 */
package com.ralsanex.app.bean

data class UserInfo(
    val birthData: String,
    val certificatesNumber: String,
    val customerType: Int,
    val dataRole: Any,
    val email: Any,
    val filterParam: Any,
    val headImg: String?,
    val id: String,
    val isOperate: Any,
    val limit: Any,
    val methodType: Any,
    val name: String,
    val orderSqlRole: Any,
    val page: Any,
    val password: String,
    val phone: String,
    val resourceKey: Any,
    val sex: Int,
    val sortParam: Any,
    val status: Int,
    val type: Int,
    val userKey: Any,
    val customerName: String,
    val certificatesPositiveImg: String,
    val certificatesCounterImg: String,
    val mobilePhoneCoding: String
)
