/*
 * Runs a deferred network request in a coroutine and reports to a BaseCallback on the main
 * dispatcher. The await happens on IO through request, and every failure becomes an onError call.
 */
package com.ralsanex.app.core.extension

import com.ralsanex.app.core.exception.RequestException
import com.ralsanex.app.core.network.CommonData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun <T> Any.launchNet(
    request: Deferred<CommonData<out T>>,
    callback: BaseCallback<T>,
    scope: CoroutineScope = GlobalScope
) {
    scope.launch(Dispatchers.Main) {
        try {
            request { request.await() }.parse {
                callback.onNext(it)
            }
        } catch (e: Exception) {
            // Any other exception is printed and replaced by a RequestException with code -100 and
            // a network error message.
            if (e is RequestException) {
                callback.onError(e)
            } else {
                e.printStackTrace()
                callback.onError(RequestException(-100, "网络错误，请检查网络是否通畅。"))
            }
        } finally {
            // onComplete runs last, after both success and error.
            callback.onComplete()
        }
    }
}

fun <T> Any.launchNet(owner: Any, request: Deferred<CommonData<out T>>, callback: BaseCallback<T>, scope: CoroutineScope = GlobalScope) =
    launchNet(request, callback, scope)

suspend fun <T> Any.request(call: suspend () -> T):
        T = withContext(Dispatchers.IO) { call() }
