package com.ralsanex.app.bean

import java.io.Serializable

/**
 * desc : 房源信息
 */
data class HouseBean(
    val allType: Boolean,
    val area: String,
    val feature: String,
    val featureValueList: List<String>,
    val houseId: String,
    val lockId: String = "0",
    val houseMode: String,
    val houseName: String,
    val id: String,
    val image: String,
    val rental: String,
    val rentalMode: Int,
    val delegation: Int,//有无委托
    val rentalModeValue: String,
    val roomId: String?,
    val room: String,
    val towards: Int,
    val delState: Int,
    val towardsValue: String,
    val startTime: String,//开始时间
    val endTime: String, //结束时间
    val remainingDays: String,
    val customerName: String,
    val customerId: String,
    val rangeMonths: String,
    val hallRoom: String,
    val typeValue: String,
    val contractId: String, //合同id
    val type: String,
    val rentStatus: Int,
    val rentStatusValue: String,
    val houseOwner: String,//房源业主
    val houseOwnerPhone: String,//房源业主电话
    val rentalRecordsId: String
) : Serializable
