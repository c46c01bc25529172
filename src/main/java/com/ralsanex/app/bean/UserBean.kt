/*
 * Immutable pairing of a token string with the UserInfo it accompanies.
 */
package com.ralsanex.app.bean

data class UserBean(
    val token: String,
    val userInfo: UserInfo
)
