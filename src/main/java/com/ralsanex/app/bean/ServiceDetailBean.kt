/*
 * Immutable record of one service order's details; equality, copy and destructuring come from the
 * data class.
 */
package com.ralsanex.app.bean

/**
 * Each Int code sits beside its String label (state and stateValue); only orderNote and
 * sfTempOpenAccessValue can be null, and payAmount stays text.
 */
data class ServiceDetailBean(
		 val community: String,
		 val evaluationLevel: Float,
		 val file: String,
		 val orderFile: String,
		 val houseId: String,
		 val houseRoomName: String,
		 val liableId: String,
		 val liableName: String,
		 val liablePhone: String,
		 val note: String,
		 val orderDate: String,
		 val orderNote: String?,
		 val payAmount: String,
		 val payCreateTime: String,
		 val payTime: String,
		 val roomId: String,
		 val serviceProject: String,
		 val serviceProjectName: String,
		 val serviceTime: String,
		 val serviceType: Int,
		 val serviceTypeValue: String,
		 val sfTempOpenAccess: Int,
		 val sfTempOpenAccessValue: String?,
		 val state: Int,
		 val stateValue: String
)
