package com.ralsanex.app.bean

/**
 * Only usageTime, password and headImg may be null; only authorizationType (0) and headImg (null) have defaults.
 */
data class PermissionBean(
    val authorizationType: Int=0,
    val createTime: String,
    val createUser: String,
    val delState: Int,
    val endTime: String,
    val franchisor: String,
    val franchisorName: String,
    val houseId: String,
    val id: String,
    val licensee: String,
    val licenseeName: String,
    val licenseeType: Int,
    val startTime: String,
    val status: Int,
    val type: Int,
    val updateTime: String,
    val usageTime: String?,
    val password: String?,
    val updateUser: String,
    val headImg: String? = null
)
