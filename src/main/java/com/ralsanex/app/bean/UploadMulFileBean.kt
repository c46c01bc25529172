/*
 * Reuses the single-file record type as a list, beside the same status and message fields.
 */
package com.ralsanex.app.bean

data class UploadMulFileBean(
    val `data`: List<UploadFileBean.Data>,
    val httpStatus: Int,
    val message: String
)
