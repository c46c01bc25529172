/*
 * Holds one feedback entry: numeric codes, each beside a matching text field, plus a nullable
 * reply and a nullable file.
 */
package com.ralsanex.app.bean

data class FeedbackDetailBean(
        val anonymousStatus: Int,
        val anonymousStatusValue: String,
        val content: String,
        val createTime: String,
        val feedbackReply: FeedbackReply?,
        val feedbackStatus: Int,
        val feedbackStatusValue: String,
        val feedbackType: Int,
        val feedbackTypeValue: String,
        val file: String?,
        val id: String,
        val userName: String
) {
    /**
     * All reply fields are non-null, so a missing reply is carried by the nullable feedbackReply
     * instead.
     */
    data class FeedbackReply(
            val createTime: String,
            val replyContent: String,
            val replyUserImage: String,
            val replyUserName: String
    )
}
