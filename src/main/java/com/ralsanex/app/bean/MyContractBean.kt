/*
 * Holds one page of contracts, with the paging counters and sort flag beside the list of records
 * on that page.
 */
package com.ralsanex.app.bean

data class MyContractBean(
    val current: Int,
    val isAsc: Boolean,
    val pages: Int,
    val records: List<Record>,
    val size: Int,
    val total: Int,
) {
    /**
     * Each contract keeps its status and type both as numeric codes and as display text.
     */
    data class Record(
        val fileType: Int,
        val firstParty: String,
        val firstPartyPhone: String,
        val housePosition: String,
        val id: String,
        val secondParty: String,
        val secondPartyPhone: String,
        val signingDate: String,
        val status: Int,
        val statusValue: String,
        val type: Int,
        val typeValue: String
    )
}
