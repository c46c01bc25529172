/*
 * Adds the fixed client header and an rtoken header taken from Initial.TOKEN to each request, then
 * forwards it with its original method and body.
 */
package com.ralsanex.app.core

import okhttp3.Interceptor
import okhttp3.Response

object RequestHeaderInterceptor:Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        val requestBuilder = originalRequest.newBuilder().apply {
            addHeader("client", "androidLj")
            addHeader("rtoken",Initial.TOKEN)
        }.method(originalRequest.method(), originalRequest.body())
        val request = requestBuilder.build()
        return chain.proceed(request)
    }
}
