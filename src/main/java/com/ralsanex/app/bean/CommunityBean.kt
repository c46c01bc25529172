/*
 * Holds one community record as an immutable data class: region codes paired with display names
 * from province down to street, creator and updater audit fields, and several values typed Any
 * whose shape the class leaves open.
 */
package com.ralsanex.app.bean

/**
 * As a data class, equality, hashing and copy cover every field listed here.
 */
data class CommunityBean(
    val city: String,
    val cityName: String,
    val code: String,
    val community: String,
    val createTime: String,
    val createUser: String,
    val createUserIdNo: Any,
    val createUserName: String,
    val dataRole: Any,
    val delState: Int,
    val district: String,
    val districtName: String,
    val filterParam: Any,
    val id: String,
    val isOperate: Any,
    val latitude: Any,
    val limit: Any,
    val longitude: Any,
    val methodType: Any,
    val note: Any,
    val orderSqlRole: Any,
    val page: Any,
    val province: String,
    val provinceName: String,
    val resourceKey: Any,
    val sort: Int,
    val sortParam: Any,
    val street: String,
    val streetCode: String,
    val streetName: String,
    val text: Any,
    val updateTime: String,
    val updateUser: String,
    val updateUserIdNo: Any,
    val updateUserName: String,
    val userKey: Any
)
