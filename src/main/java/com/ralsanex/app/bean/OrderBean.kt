/*
 * Holds one page of order records with its paging figures. Record carries the fields of a single
 * order, and only its evaluation level and evaluation state can be reassigned after construction.
 */
package com.ralsanex.app.bean

/**
 * The paging values are plain Ints with no checks, so nothing here ties total, pages or size to
 * how many items records actually holds.
 */
data class OrderBean(
    val current: Int,
    val isAsc: Boolean,
    val pages: Int,
    val records: List<Record>,
    val size: Int,
    val total: Int
) {
    /**
     * Fields typed Any accept any non-null value, so readers must cast them or call toString. No
     * property is nullable, so a Record cannot hold an absent value.
     */
    data class Record(
        val actualAmount: String,
        val auditStatus: Any,
        val auditStatusValue: String,
        val auditTime: String,
        val auditUserId: Any,
        val auditUserName: Any,
        val balanceAmount: Int,
        val createTime: String,
        val createUser: String,
        val dataId: String,
        val delState: Int,
        val discountAmount: Int,
        var evaluationLevel: Float,
        var evaluationState: Int,
        val evaluationStateValue: String,
        val file: String,
        val paymentTypeFile: String,
        val houseName: String,
        val id: String,
        val isOperate: Any,
        val limit: Any,
        val note: String,
        val orderNo: String,
        val orderState: Int,
        val orderStateValue: String,
        val orderType: Int,
        val page: Any,
        val payAmount: Int,
        val payTime: String,
        val payType: Any,
        val payeeAccount: String,
        val payeeId: String,
        val payeeName: String,
        val paymentType: Int,
        val paymentTypeValue: String,
        val phone: String,
        val resourceKey: Any,
        val serviceId: String,
        val serviceName: String,
        val servicePhone: String,
        val totalAmount: Any,
        val updateTime: String,
        val updateUser: String,
        val userId: String,
        val userKey: Any,
        val userName: String
    )
}
