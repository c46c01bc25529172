/*
 * Serializable second authentication step: an address, identity code, and optional certificate,
 * extra data and matter id.
 */
package com.ralsanex.app.bean

import java.io.Serializable

class AuthStep2Bean(
    var addressBean: AddressBean,
    var identity: Int,
    var certificate: String = "",
    var otherData: String = "",
    var matterId: String = ""
) : Serializable {
    override fun toString(): String {
        return "AuthStep2Bean(addressBean=$addressBean, identity=$identity, certificate='$certificate', otherData='$otherData'')"
    }
}
