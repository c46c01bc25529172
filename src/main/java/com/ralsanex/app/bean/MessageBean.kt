/*
 * Pairs message records with paging fields and a sort flag.
 */
package com.ralsanex.app.bean

import java.io.Serializable

data class MessageBean(
    val current: Int,
    val isAsc: Boolean,
    val pages: Int,
    val records: List<Record>,
    val size: Int,
    val total: Int
) {
    /**
     * Only Record is Serializable; status is its one var, so it can be changed in place.
     */
    data class Record(
        val content: String,
        val id: String,
        val receiveTime: String,
        var status: Int,
        val statusValue: String,
        val title: String,
        val type: Int,
        val typeValue: String
    ) : Serializable
}
