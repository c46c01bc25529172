/*
 * Immutable pairing of a text content with its id.
 */
package com.ralsanex.app.bean

data class StatementBean(
		 val content: String,
		 val id: String
)
