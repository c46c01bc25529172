/*
 * Immutable pairing of content text with its id.
 */
package com.ralsanex.app.bean

data class AboutBean(
    val content: String,
    val id: String
)
