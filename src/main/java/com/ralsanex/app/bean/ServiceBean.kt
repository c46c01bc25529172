package com.ralsanex.app.bean

/**
 * The price is text, so parse it before doing any arithmetic.
 */
data class ServiceBean(
    val id: String,// 服务项目 id
    val serviceName: String,// 服务项目名称
    val servicePrice: String,// 服务项目费用
    val serviceType: Int // 服务项目种类
)
