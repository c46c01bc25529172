/*
 * Holds a customer's idNo, phone and userName as immutable, content-compared values.
 */
package com.ralsanex.app.bean

data class Customer(val idNo: String, val phone: String, val userName: String)
