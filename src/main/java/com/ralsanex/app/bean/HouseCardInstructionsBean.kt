/*
 * Holds a nullable instructions string that only this class can assign, plus a nested immutable
 * data class of message string fields.
 */
package com.ralsanex.app.bean

class HouseCardInstructionsBean {
    var instructions: String? = null
        private set
    data class InstructionsBean(
            val msgType: String,
            val msgid: String,
            val user: String,
            val uuid: String,
            val st: String,
            val et: String,
            val vt: String
    )

}
