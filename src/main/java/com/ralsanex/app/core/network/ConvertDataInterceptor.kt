package com.ralsanex.app.core.network

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Makes every answer a CommonData envelope that Gson can read: an HTTP error becomes
 * {httpStatus: code, message}, and a failed envelope loses its data, whose type may not match.
 */
class ConvertDataInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val text = response.body()?.string() ?: ""
        val json = try {
            JSONObject(text)
        } catch (e: Exception) {
            null
        }
        val envelope = when {
            !response.isSuccessful || json == null ->
                JSONObject().put("httpStatus", if (response.isSuccessful) 500 else response.code())
                    .put("message", json?.optString("message") ?: response.message())
            json.optInt("httpStatus", 200) != 200 -> json.apply { remove("data") }
            else -> json
        }
        val body = ResponseBody.create(MediaType.parse("application/json;charset=UTF-8"), envelope.toString())
        return response.newBuilder().code(200).body(body).build()
    }
}
