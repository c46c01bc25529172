package com.ralsanex.app.bean

/**
 * One page of the user's feedback (feedback/feedbackPage).
 */
data class FeedbackBean(
    val current: Int,
    val pages: Int,
    val records: List<Record>
) {
    data class Record(
        val id: String,
        val createTime: String,
        val content: String,
        val feedbackStatusValue: String
    )
}
