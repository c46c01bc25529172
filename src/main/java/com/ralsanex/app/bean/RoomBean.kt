package com.ralsanex.app.bean

/**
 * Status and facing are stored as codes, each paired with its display text.
 */
data class RoomBean(
    val area: String,// 面积
    val balcony: Int,// 阳台数
    val code: String,// 代号
    val houseId: String,// 房源id
    val id: String,// 房间ID
    val note: String,// 备注
    val room: String,// 房间
    val status: Int,// 状态
    val statusValue: String,// 状态 字段值
    val towards: Int,// 朝向
    val towardsValue: String// 朝向 字段值
)
