/*
 * Mutable data class pairing a room string with an integer status.
 */
package com.ralsanex.app.bean.post

data class Room(var room: String, var status: Int)
