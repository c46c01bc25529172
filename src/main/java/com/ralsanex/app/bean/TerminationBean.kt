/*
 * Holds termination details; repair and retreat are Double, other fields text, and only note may
 * be null.
 */
package com.ralsanex.app.bean

data class TerminationBean(
		 val contractDate: String,
		 val customerName: String,
		 val customerPhone: String,
		 val houseName: String,
		 val repair: Double,
		 val rescindDate: String,
		 val note: String?,
		 val retreat: Double
)
