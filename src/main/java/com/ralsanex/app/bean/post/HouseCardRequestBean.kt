package com.ralsanex.app.bean.post

/**
 * All fields are non-null, so callers must pass empty strings rather than null for unused values.
 */
data class HouseCardRequestBean(
    // 房源ID
    var houseId: String,
    // 发布方式
    var cardPostType: Int,
    // 申请时效
    var timeValid: Int,
    // 申请理由
    var reason: String,
    // 接收人
    var receivePerson: String,
    // 联系电话
    var receivePhone: String,
    // 收取地址
    var receiveAddress: String,
    // 备注
    var note: String
)
