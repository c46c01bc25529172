package com.ralsanex.app.bean

/**
 * One page of devices (device/devicePage); type picks the row icon, status the dot.
 */
data class DeviceInfoBean(
    val current: Int,
    val pages: Int,
    val records: List<Record>
) {
    data class Record(
        val deviceName: String,
        val statusValue: String,
        val housePosition: String,
        val type: Int,
        val status: Int
    )
}
