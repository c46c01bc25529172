/*
 * Mutable, Serializable data class for extending a rental contract on a house and room; every
 * outer field has a default, so it can be built empty and filled in step by step.
 */
package com.ralsanex.app.bean.post

import java.io.Serializable
import java.util.ArrayList

data class PContractExtensionBean(
    var houseId: String = "",
    var rentalType: Int = 1,
    var roomId: String = "",
    var rental: String = "",
    var startTime: String = "",
    var endTime: String = "",
    var customerList: ArrayList<Customer> = ArrayList(),
    var contract: Contract = Contract()
) : Serializable {

    /**
     * Nested types must also implement Serializable, because serializing the outer object
     * serializes contract and each Customer in customerList.
     */
    data class Contract(
        var fileType: Int = 1,
        var status: Int = 1
    ) : Serializable

    /**
     * Unlike the outer class and Contract, Customer has no defaults, so both values must be given
     * at construction.
     */
    data class Customer(
        var customerId: String,
        var customerType: Int
    ) : Serializable
}
