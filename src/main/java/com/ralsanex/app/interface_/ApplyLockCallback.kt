/*
 * Callback that passes one integer position through its single call method.
 */
package com.ralsanex.app.interface_

interface ApplyLockCallback {
    fun call(position: Int)
}
