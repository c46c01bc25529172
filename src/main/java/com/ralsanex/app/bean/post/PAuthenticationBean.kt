/*
 * Immutable value of a customer's identity fields and two certificate image strings, with
 * generated equals, hashCode and copy.
 */
package com.ralsanex.app.bean.post

data class PAuthenticationBean(
    val birthData: String,
    val certificatesCounterImg: String,
    val certificatesPositiveImg: String,
    val customerName: String,
    val customerType: Int,
    val certificatesNumber: String,
    val sex: Int
)
