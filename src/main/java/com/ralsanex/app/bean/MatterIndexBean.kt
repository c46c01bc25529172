/*
 * Holds one matter record as immutable values; delState, serviceType and state are integers, and
 * every other field is a String.
 */
package com.ralsanex.app.bean

data class MatterIndexBean(
    val agentId: String,
    val code: String,
    val createTime: String,
    val createUser: String,
    val delState: Int,
    val description: String,
    val serviceTypeValue: String,
    val houseId: String,
    val id: String,
    val orderDate: String,
    val orderEndTime: String,
    val serviceType: Int,
    val state: Int,
    val updateTime: String,
    val dataId: String,
    val updateUser: String
)
