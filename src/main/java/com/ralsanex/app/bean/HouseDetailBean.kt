/*
 * Holds one house or room detail record as immutable values, with feature and furniture options
 * nested as lists of small option objects. The whole graph implements Serializable, so a single
 * instance can be written out through Java serialization along with its lists.
 */
package com.ralsanex.app.bean

import java.io.Serializable

/**
 * Being a data class, equality, hashCode and copy use all constructor properties. The fields typed
 * Any must hold Serializable values at runtime, or serializing the object throws.
 */
data class HouseDetailBean(
    val allFeature: List<AllFeature>,
    val allFloor: String,
    val allFurniture: List<AllFurniture>,
    val area: String,
    val ask: String,
    val checkInDate: Any,
    val communityName: String,
    val createTime: String,
    val createUser: String,
    val createUserIdNo: Any,
    val createUserName: Any,
    val curStatus: Any,
    val dataRole: Any,
    val decoration: Int,
    val delState: Int,
    val endDate: Any,
    val feature: String,
    val featureValue: String,
    val filterParam: Any,
    val firstRent: Any,
    val floor: String,
    val furniture: String,
    val houseId: String,
    val houseMode: String,
    val houseName: String,
    val id: String,
    val image: String,
    val isOperate: Any,
    val limit: Any,
    val methodType: Any,
    val name: String,
    val note: Any,
    val orderSqlRole: Any,
    val page: Any,
    val phone: String,
    val rentMode: Int,
    val rentModeValue: String,
    val rentType: Int,
    val rentTypeValue: String,
    val rental: String,
    val rentalMode: Int,
    val rentalModeValue: String,
    val resourceKey: Any,
    val roomId: String,
    val roomName: String,
    val sfCollection: Int,
    val sortParam: Any,
    val startDate: Any,
    val text: String,
    val towards: Int,
    val towardsValue: String,
    val updateTime: String,
    val updateUser: String,
    val updateUserIdNo: Any,
    val updateUserName: Any,
    val userKey: Any
) : Serializable {
    /**
     * Each option pairs a display label with an integer value and a checked flag. It implements
     * Serializable because allFeature is serialized with the outer object.
     */
    data class AllFeature(
        val label: String,
        val sfChecked: Boolean,
        val value: Int
    ) : Serializable

    /**
     * Same shape as AllFeature plus an image string, and Serializable for the same reason.
     */
    data class AllFurniture(
        val label: String,
        val image: String,
        val sfChecked: Boolean,
        val value: Int
    ) : Serializable
}
