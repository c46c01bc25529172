/*
 * Builds the Retrofit instance stored in the companion and the OkHttp pipeline behind it, and
 * initHttp must run before instance is read, otherwise instance throws. Requests first pass the
 * header interceptor. Next comes a step that merges a form-encoded POST body with the shared
 * commonParams and sends the result as JSON. Body logging and ConvertDataInterceptor follow.
 * commonParams is static state that callers edit through addParams and removeParams.
 */
package com.ralsanex.app.core

import android.text.TextUtils

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.ralsanex.app.core.network.ConvertDataInterceptor

import java.io.IOException
import java.net.URLDecoder

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {

    /**
     * 初始化Retrofit.
     * */
    fun initHttp(baseUrl: String) {


        // Application interceptors run in the order they are added, so the logger sees the request
        // after the JSON rewrite.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(getRequestHeader())
            .addInterceptor(postCommonParams())
            .addInterceptor(getHttpLoggingInterceptor())
            .addInterceptor(ConvertDataInterceptor())
            .build()

        // Calling initHttp again replaces the stored instance, while Retrofit objects obtained
        // earlier keep the old client.
        retrofitClient = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)//域名
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())//使用 "协程adapter"
            .build()
    }

    /**
     * 打印网络请求.
     * */
    private fun getHttpLoggingInterceptor(): HttpLoggingInterceptor {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        return loggingInterceptor
    }

    /**
     * 添加公共请求头参数
     **/
    private fun getRequestHeader(): Interceptor {
        return RequestHeaderInterceptor
    }

    /**
     * 添加公共请求参数.
     * */
    private fun getCommonParams(): Interceptor {
        return CommonParamsInterceptor
    }


    /**
     * 获取所有的请求参数,并封装为JSON格式.
     * */
    private fun postCommonParams(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            // Only POST requests with a form-urlencoded body are rewritten; anything else,
            // including multipart or JSON bodies, is sent unchanged.
            if (!canInjectIntoBody(request)) {
                return@Interceptor chain.proceed(request)
            } else {
                val requestBuilder = request.newBuilder()

                val formBodyBuilder = FormBody.Builder()
                for ((key, value) in commonParams) {
                    formBodyBuilder.add(key, value)
                }
                val formBody = formBodyBuilder.build()
                var postBodyString = bodyToString(request.body())
                // Common parameters are appended after the original fields, so when names collide
                // the map below keeps the common value.
                postBodyString += (if (postBodyString.isNotEmpty()) "&" else "") + bodyToString(
                    formBody
                )
                var json = postBodyString
                val map: MutableMap<String?, String> = HashMap()
                try {
                    val params = postBodyString.split("&").toTypedArray()
                    for (param in params) {
                        if (!TextUtils.isEmpty(param)) {
                            // Splitting on '=' uses only the first two pieces, so "a=b=c" yields
                            // a→b. A field with no '=' throws, which leaves json as the raw form
                            // string.
                            val keyValue = param.split("=").toTypedArray()
                            map[URLDecoder.decode(keyValue[0], "UTF-8")] = URLDecoder.decode(keyValue[1], "UTF-8")
                        }
                    }
                    // e.g. "a=1&k=v" becomes {"a":"1","k":"v"}. HashMap does not keep field order;
                    // names and values are decoded before JSONObject escapes them.
                    json = JSONObject(map as Map<*, *>).toString()
                } catch (e: Exception) {
                }

                // The new body always carries the JSON media type, replacing the form content
                // type.
                val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)

                val newRequest: Request = requestBuilder
                        .post(body).build()
                chain.proceed(newRequest)


            }
        }
    }






    /**
     * A null body writes nothing and yields an empty string, so no leading '&' is added above.
     */
    private fun bodyToString(body: RequestBody?): String {
        return try {
            val buffer = Buffer()
            body?.writeTo(buffer)
            buffer.readUtf8()
        } catch (e: IOException) {
            "did not work"
        }
    }

    private fun canInjectIntoBody(request: Request?): Boolean {
        if (request == null) return false
        if (!TextUtils.equals(request.method(), "POST")) return false
        val body = request.body()
        if(body!=null) {
            val contentType = body.contentType()
            // Only the subtype is compared, exactly, so a charset parameter on the content type
            // does not matter.
            return contentType != null && TextUtils.equals(
                contentType.subtype(),
                "x-www-form-urlencoded"
            )
        }else{
            return false
        }
    }


    companion object {

        private var retrofitClient: Retrofit? = null

        /**
         * This throws NullPointerException until initHttp has stored a client.
         */
        val instance: Retrofit
            get() = if (retrofitClient == null) {
                throw NullPointerException("the retrofitClient must be init before use it")
            } else retrofitClient ?: throw NullPointerException()

        /**
         * The function is renamed on the JVM because the getter of the instance property already
         * compiles to getInstance().
         */
        @JvmName("retrofit")
        fun getInstance(): Retrofit = instance

        /**
         * Shared by postCommonParams and CommonParamsInterceptor; mutableMapOf keeps insertion
         * order, which sets the order in which common fields are appended.
         */
        internal val commonParams: MutableMap<String, String> = mutableMapOf()

        /**
         * Overwrites any existing value for the same key.
         */
        fun addParams(key: String, value: String) {
            commonParams[key] = value
        }

        fun removeParams(key: String) {
            if (commonParams.containsKey(key)) {
                commonParams.remove(key)
            }
        }
    }
}
