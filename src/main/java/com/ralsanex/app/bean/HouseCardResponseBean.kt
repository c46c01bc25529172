/*
 * Carries one page of door-card records with its paging counters, and both the page and each
 * record implement Serializable.
 */
package com.ralsanex.app.bean

import java.io.Serializable

class HouseCardResponseBean : Serializable {
    var current = 0
    var isAsc = false
    var pages = 0
    val records: List<HouseCardResponseItem>? = null
    var size = 0
    var total = 0

    /**
     * 单条门卡记录
     */
    class HouseCardResponseItem : Serializable {
        var id = ""
        var houseId = ""
        var customerName = ""
        var cardNo = ""
        /**
         * Status starts at -1 and every text field starts empty, so a freshly built record holds
         * no nulls.
         */
        var cardStatus = -1
        var cardStatusValue = ""
        var validDate = ""
        var createTime = ""
        var houseName = ""
        var lockNo = ""
        var lockMac = ""
    }
}
