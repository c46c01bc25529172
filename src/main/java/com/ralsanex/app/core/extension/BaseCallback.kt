/*
 * Callback for one request: onNext gets the result, while onError and onComplete are optional
 * hooks.
 */
package com.ralsanex.app.core.extension

import com.ralsanex.app.core.exception.RequestException

abstract class BaseCallback<in T> {
    abstract fun onNext(result: T)
    open fun onComplete() {
    }

    open fun onError(e: RequestException) {
    }
}
