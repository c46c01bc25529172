/*
 * Holds an ID-card recognition result as immutable values: text fields, scores, a birthday and two
 * four-point regions, with only the members Kotlin data classes generate.
 */
package com.ralsanex.app.bean

data class IdCardBean(
    val address: String,
    val birthday: Birthday,
    val card_bound: CardBound,
    val gender: String,
    val head_rect: HeadRect,
    val id_card_number: String,
    val confidence: Double,
    val name: String,
    val race: String,
    val request_id: String,
    val side: String,
    val reqid: String,
    val time_used: Int
) {
    /**
     * Each date part is kept as a String with its own Double confidence list, so parsing the date
     * is left to callers.
     */
    data class Birthday(
        val day: String,
        val day_confidence: List<Double>,
        val month: String,
        val month_confidence: List<Double>,
        val year: String,
        val year_confidence: List<Double>
    )

    /**
     * Uses integer points, while HeadRect uses the Double point types, so the two regions aren't
     * interchangeable.
     */
    data class CardBound(
        val lb: Lb,
        val lt: Lt,
        val rb: Rb,
        val rt: Rt
    )

    data class HeadRect(
        val lb: LbX,
        val lt: LtX,
        val rb: RbX,
        val rt: RtX
    )

    /**
     * Lb, Lt, Rb and Rt share one shape but are distinct types, so equality never holds across
     * them.
     */
    data class Lb(
        val x: Int,
        val y: Int
    )

    data class Lt(
        val x: Int,
        val y: Int
    )

    data class Rb(
        val x: Int,
        val y: Int
    )

    data class Rt(
        val x: Int,
        val y: Int
    )

    data class LbX(
        val x: Double,
        val y: Double
    )

    data class LtX(
        val x: Double,
        val y: Double
    )

    data class RbX(
        val x: Double,
        val y: Double
    )

    data class RtX(
        val x: Double,
        val y: Double
    )
}
