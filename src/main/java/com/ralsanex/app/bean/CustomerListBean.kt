/*
 * Models one page of customers: paging counters and a sort flag wrap the Record list.
 */
package com.ralsanex.app.bean

import java.io.Serializable

/**
 * 客户列表bean
 *
 */
data class CustomerListBean(
    val current: Int,
    val isAsc: Boolean,
    val pages: Int,
    val records: List<Record>,
    val size: Int,
    val total: Int
) {
    /**
     * Only Record is Serializable; name and phone may be null, while other fields have defaults.
     */
    data class Record(
        val headImg: String,
        val id: String,
        //客户姓名
        val name: String?,
        //客户手机号
        val phone: String?,
        //客户类型
        val customerType: Int = 2,
        val customerId: String = "",
        val customerPhone: String = "",
        val customerName: String = ""

    ) : Serializable
}
