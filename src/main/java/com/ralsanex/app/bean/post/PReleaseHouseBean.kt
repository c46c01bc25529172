package com.ralsanex.app.bean.post

import java.io.Serializable

/**
 *
 * 发布房源参数
 */
data class PReleaseHouseBean(
    var id: String = "",
    var houseId: String = "",
    var rentType: Int = 1,
    var roomId: String = "",
    var area: String = "",
    var towards: Int = -1,
    var floor: String = "",
    var allFloor: String = "",
    var rental: String = "1",
    var rentalMode: Int = -1,
    var feature: String = "",
    var furniture: String = "",
    var ask: String = "",
    var text: String = "",
    var image: String = "",
    var communityNote: String = ""

) : Serializable
