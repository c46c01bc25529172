/*
 * Mutable, Serializable address holder that pairs a display name with a code for each level from
 * province to community. It also keeps building, unit and house number.
 */
package com.ralsanex.app.bean

import java.io.Serializable

/**
 * Every field defaults to empty, so an address can be filled in step by step. Being a plain class,
 * it compares by identity.
 */
class AddressBean(
    var provinceName: String = "",
    var province: String = "",
    var cityName: String = "",
    var city: String = "",
    var districtName: String = "",
    var district: String = "",
    var streetName: String = "",
    var street: String = "",
    var communityName: String = "",
    var community: String = "",
    var buildingNo: String = "",
    var unit: String = "",
    var houseNo: String = ""
) : Serializable {
    override fun toString(): String {
        return "AddressBean(provinceName='$provinceName', province='$province', cityName='$cityName', city='$city', districtName='$districtName', district='$district', streetName='$streetName', street='$street', communityName='$communityName', community='$community', buildingNo='$buildingNo', unit='$unit', houseNo='$houseNo')"
    }
}
