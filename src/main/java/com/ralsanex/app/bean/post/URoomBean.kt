package com.ralsanex.app.bean.post

/**
 * 委托房源详情
 */
data class URoomBean(
    var area: String,
    var balconyNum: String,
    var bathroomNum: String,
    var buildingNo: String,
    var certificate: String,
    var city: String,
    var cityName: String,
    var community: String,
    var communityName: String,
    var delegation: Int,
    var district: String,
    var districtName: String,
    var endDate: String,
    var floor: String,
    var hallNum: String,
    var houseNo: String,
    var houseOwner: String,
    var houseOwnerIdNo: String,
    var id: String,
    var identity: Int,
    var kitchenNum: String,
    var otherData: String,
    var phone: String,
    var province: String,
    var provinceName: String,
    var roomList: List<Room>,
    var roomNum: Int,
    var startDate: String,
    var status: Int,
    var street: String,
    var streetName: String,
    var matterId:String,
    var towards: Int,
    var type: Int,
    var unit: String
)
