package com.ralsanex.app.bean

import java.io.Serializable

/**
 * 续租
 *
 */
class ContractExtensionBean(
    var houseBean: HouseBean? = null,
    var customerName: String = "",
    var customerId: String = ""
):
    Serializable
