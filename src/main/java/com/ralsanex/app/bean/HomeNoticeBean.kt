/*
 * Holds one notice record: its text fields plus numeric type, service type and status codes, with
 * every field non-null.
 */
package com.ralsanex.app.bean

data class HomeNoticeBean(
        val createTime: String,
        val id: String,
        val message: String,
        val title: String,
        val content: String,
        val statusValue: String,
        val description: String,
        val dataId: String,
        val type: Int,
        val serviceType: Int,
        val status: Int,
        val typeValue: String
)
