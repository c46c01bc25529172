/*
 * Immutable authentication result holding record ids, audit fields and integer state codes.
 */
package com.ralsanex.app.bean

data class AuthStep1Bean(
    val agentId: String,
    val createTime: String,
    val createUser: String,
    val id: String,
    val liableId: String,
    val serviceType: Int,
    val state: Int,
    val updateTime: String,
    val updateUser: String
)
