/*
 * Holds eight door measurement values as strings; as a plain class, it has no generated equals or
 * copy.
 */
package com.ralsanex.app.bean

class MeasureDoorBean(
    val doorMaterial: String,
    val tiandiDitch: String,
    val liner: String, val direction: String,
    val guidePlateType: String,
    val thickness: String,
    val guidePlateLength: String,
    val guidePlateWidth: String
)
