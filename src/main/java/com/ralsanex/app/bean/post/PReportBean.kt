/*
 * Serializable holder for a room rental report: house and room ids, rent type and amount, rental
 * period, status and customer details. Every property has a default, so an empty instance can be
 * built and then filled field by field.
 */
package com.ralsanex.app.bean.post

import com.ralsanex.app.AppConfig
import java.io.Serializable
import java.util.ArrayList

class PReportBean(
        var _type: Int = 0,
        var houseId: String = "",
        var roomId: String = "",
        var rentalType: Int = 1,
        var rental: String = "0",
        var startTime: String = "",
        var endTime: String = "",
        var status: Int = 1,
        var customerName: String = "",
        var customerId: String = "",
        var headImg: String = "",
        var phone: String = "",
        var customerType: Int = AppConfig.USER_TYPE,
        var customerList: ArrayList<Customer> = arrayListOf(),
        var contract:Contract = Contract()
)  : Serializable{
    /**
     * Shows house, room, rent, period and status only; the underscore type, customer and contract
     * fields are left out.
     */
    override fun toString(): String {
        return "PReportBean(houseId='$houseId', roomId='$roomId', rentalType=$rentalType, rental='$rental', startTime='$startTime', endTime='$endTime', status=$status)"
    }

    data class Customer (var customerId:String, var customerType:Int): Serializable
    data class Contract (var fileType:Int = 1, var status: String = "", var fileId:String = ""):Serializable
}
