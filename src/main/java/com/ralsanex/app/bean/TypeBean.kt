/*
 * Holds sixteen category lists in one value; every list uses the same nested label and number
 * pair, so each can be handled alike.
 */
package com.ralsanex.app.bean

data class TypeBean(
    val rentRoomType: List<Type>,
    val houseType: List<Type>,
    val rentStatus: List<Type>,
    val rentalMode: List<Type>,
    val towards: List<Type>,
    val feature: List<Type>,
    val furniture: List<Type>,
    val feedbackType: List<Type>,
    val priceRange: List<Type>,
    val doorMaterial: List<Type>,
    val tiandiDitch: List<Type>,
    val liner: List<Type>,
    val direction: List<Type>,
    val guidePlateType: List<Type>,
    val notifyCondition: List<Type>,
    val timeValid: List<Type>
) {
    /**
     * Equality compares both label and value.
     */
    data class Type(
        val label: String,
        val value: Int
    )


}
