/*
 * A plain class with three read-only strings, so instances compare by identity.
 */
package com.ralsanex.app.bean

class HouseKeeperBean(val headImage: String, val userName: String, val userPhone: String)
