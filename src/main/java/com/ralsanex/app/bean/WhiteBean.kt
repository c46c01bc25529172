/*
 * Holds one application record as immutable values: applicant and listed-person details, house and
 * room ids, contract and requested dates as strings, and integer codes paired with display text.
 */
package com.ralsanex.app.bean

/**
 * Equality, hashing, copy and toString cover every property, and none is nullable, so the Any ones
 * need non-null values too.
 */
data class WhiteBean(
    val applicant: String,
    val applicantName: String,
    val applicantType: Int,
    val applicantTypeValue: String,
    val applyReason: String,
    val createTime: String,
    val createUser: String,
    val delState: Int,
    val state: Int,
    val dismissReason: String,
    val endDate: String,
    val endDateContract: String,
    val houseId: String,
    val houseName: String,
    val id: String,
    val isOperate: Any,
    val limit: Any,
    val note: Any,
    val page: Any,
    val rentalRecordsId: String,
    val resourceKey: Any,
    val result: Int,
    val resultValue: String,
    val reviewTime: Any,
    val reviewer: Any,
    val reviewerName: Any,
    val roomId: String,
    val startDate: String,
    val startDateContract: String,
    val updateTime: String,
    val updateUser: String,
    val userKey: Any,
    val whitelist: String,
    val whitelistName: String,
    val whitelistPhone: String,
    val whitelistType: Int,
    val whitelistTypeValue: String
)
