/*
 * Wraps a list of Record entries with paging counters, and both levels implement
 * java.io.Serializable so a whole page can be serialized together.
 */
package com.ralsanex.app.bean

import java.io.Serializable

/**
 * Java serialization of this object needs every element in records to be Serializable as well,
 * which Record is.
 */
data class MatterBean(
        val current: Int,
        val isAsc: Boolean,
        val pages: Int,
        val records: List<Record>,
        val size: Int,
        val total: Int
) : Serializable {
        /**
         * Only state, stateValue and dataId are var, so those can be changed in place, while note,
         * roomName and dataId may be null.
         */
        data class Record(
                val agentId: String,
                val agentName: String,
                val liableName: String,
                val liablePhone: String,
                val note: String?,          //备注
                val customerId: String,
                val customerName: String,
                val customerPhone: String,
                val houseAddress: String,
                val houseId: String,
                val houseName: String,
                val id: String,
                val orderDate: String,
                val orderEndTime: String,
                val orderStartTime: String,
                val roomId: String,
                val roomName: String?,
                val serviceType: Int,
                val serviceTypeValue: String,
                var state: Int,
                var stateValue: String,
                var dataId: String?,
                val tf: Int,
                val tfValue: String
        ) : Serializable
}
