/*
 * Holds the parameters for a contract request: house and room ids, rental type, rent and term
 * strings, customer id/type pairs and a contract's file type and status. The outer and nested
 * classes are all Serializable, so the object can travel as one serializable value.
 */
package com.ralsanex.app.bean.post

import java.io.Serializable
import java.util.ArrayList

data class PDirectContractBean(
    var houseId: String = "",//房源ID
    var rentalType: Int = 1,//租赁类型
    var roomId: String = "",//房间id
    var rental: String = "",//租金
    var startTime: String = "",//租期开始
    var endTime: String = "",//租期结束
    var customerList: ArrayList<Customer> = ArrayList(),//链客人
    var contract: Contract = Contract()//合同
) : Serializable {

    /**
     * Has no defaults, so each customer needs both an id and a type.
     */
    data class Customer(
        var customerId: String,
        var customerType: Int
    ) : Serializable

    data class Contract(
        var fileType: Int = 1,
        var status: Int = 1
    ) : Serializable

    /**
     * Replaces the generated data-class text, so customerList and contract do not appear in the
     * printed output.
     */
    override fun toString(): String {
        return "PReportBean(houseId='$houseId', roomId='$roomId', rentalType=$rentalType, rental='$rental', startTime='$startTime', endTime='$endTime')"
    }
}
