/*
 * Holds rent fields, all as non-null strings, plus a list of Customer entries.
 */
package com.ralsanex.app.bean

data class RentInfoBean(
    val customer: List<Customer>,
    val houseName: String,
    val rentDate: String,
    val rental: String,
    val rentalType: String,
    val room: String
)
