/*
 * Carries one house entry with every field as a string, including dates, rent months, remaining
 * days and the image, beside a separate key and value pair.
 */
package com.ralsanex.app.bean

data class MyHouseBean(
    val key: String,
    val value: String,
    val communityNote: String,
    val startTime: String,
    val endTime: String,
    val houseId: String,
    val houseName: String,
    val image: String,
    val remainingDays: String,
    val room: String,
    val rentMonth: String,
    val rangeMonths:String,
    val roomId:String
)
