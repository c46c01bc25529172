/*
 * Holds one page of service records: paging counters wrap a list of records that each pair
 * customer, house, room and responsible-person details with booking times.
 */
package com.ralsanex.app.bean

data class MyServiceBean(
    val current: Int,
    val isAsc: Boolean,
    val pages: Int,
    val records: List<Record>,
    val size: Int,
    val total: Int
) {
    /**
     * Only liableName may be null; serviceType and state are integer codes stored beside the text
     * fields serviceTypeValue and stateValue.
     */
    data class Record(
        val customerId: String,
        val customerName: String,
        val customerPhone: String,
        val houseAddress: String,
        val houseId: String,
        val houseName: String,
        val id: String,
        val liableId: String,
        val liableName: String?,
        val liablePhone: String,
        val orderDate: String,
        val orderEndTime: String,
        val orderStartTime: String,
        val roomId: String,
        val roomName: String,
        val serviceType: Int,
        val serviceTypeValue: String,
        val state: Int,
        val stateValue: String
    )
}
