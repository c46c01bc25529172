package com.ralsanex.app.bean

/**
 * Not a data class, so equality is identity, with no generated copy.
 */
class MeasureDoorBean(
    doorMaterial: String,
    tiandiDitch: String,
    liner: String, direction: String,
    guidePlateType: String,
    thickness: String,
    guidePlateLength: String,
    guidePlateWidth: String
)
