/*
 * Wraps one file record with a numeric status and a message; the record keeps its size and
 * timestamps as strings.
 */
package com.ralsanex.app.bean

data class UploadFileBean(
    val data: Data,
    val httpStatus: Int,
    val message: String
) {
    data class Data(
        val createTime: String,
        val createUser: String,
        val delState: Int,
        val ext: String,
        val id: String,
        val name: String,
        val path: String,
        val size: String,
        val updateTime: String,
        val updateUser: String
    )
}
