package com.ralsanex.app.bean

/**
 * desc : 房源合同
 */
data class HouseContractBean(
    val fileType: Int,
    val url: String
)
