/*
 * Appends every entry of RetrofitClient.commonParams as a query parameter to the URL of each
 * request it intercepts, leaving the method, headers and body as they were.
 */
package com.ralsanex.app.core

import okhttp3.Interceptor
import okhttp3.Response

object CommonParamsInterceptor:Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()

        //获取原来的 request 的建造者实例
        val builder = originRequest.url().newBuilder()
        //往新的 request 添加 parameter
        for ((key, value) in RetrofitClient.commonParams) {
            // This appends rather than replaces, so a name already in the URL appears twice.
            builder.addQueryParameter(key, value)
        }
        //获取新的HttpUrl
        val newHttpUrl = builder.build()
        //获取添加了parameter的新的request
        val newRequest = originRequest.newBuilder()
            .url(newHttpUrl)
            .build()

        return chain.proceed(newRequest)
    }
}
