// Stand-in for okhttputils (com.zhy.http.okhttp), which no registry serves: builds a multipart POST
// (headers, files), sends it with OkHttp 3 on OkHttp's background threads and hands the result to a
// StringCallback on the main thread.
package com.zhy.http.okhttp

import android.os.Handler
import android.os.Looper
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.net.URLConnection

object OkHttpUtils {
    private val client by lazy { OkHttpClient() }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun post() = PostFormBuilder()

    class PostFormBuilder {
        private val headers = LinkedHashMap<String, String>()
        private val files = ArrayList<Triple<String, String, File>>()
        private var url = ""

        fun addHeader(key: String, value: String) = apply { headers[key] = value }

        fun addFile(name: String, filename: String, file: File) = apply { files.add(Triple(name, filename, file)) }

        /** Each entry is a part named key, whose file name is the entry's key. */
        fun files(key: String, files: Map<String, File>) = apply {
            files.forEach { (filename, file) -> this.files.add(Triple(key, filename, file)) }
        }

        fun url(url: String) = apply { this.url = url }

        fun build(): RequestCall {
            val body: RequestBody = if (files.isEmpty()) FormBody.Builder().build() else {
                val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
                for ((name, filename, file) in files) {
                    val type = URLConnection.guessContentTypeFromName(filename) ?: "application/octet-stream"
                    multipart.addFormDataPart(name, filename, RequestBody.create(MediaType.parse(type), file))
                }
                multipart.build()
            }
            val request = Request.Builder().url(url).post(body)
            headers.forEach { (k, v) -> request.addHeader(k, v) }
            return RequestCall(request.build())
        }
    }

    class RequestCall(private val request: Request) {
        fun execute(callback: StringCallback) {
            // The id passed to every callback is fixed at 0 in this stub, which has no id setter;
            // the library passes the builder's id.
            val id = 0
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    mainHandler.post { callback.onError(call, e, id) }
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        // This stub reads the body before checking the status and puts the body
                        // text into the error message; the library checks the status first and
                        // reports only the code.
                        val text = response.body()?.string() ?: ""
                        if (response.isSuccessful) {
                            mainHandler.post { callback.onResponse(text, id) }
                        } else {
                            val e = IOException("request failed with code ${response.code()}: $text")
                            mainHandler.post { callback.onError(call, e, id) }
                        }
                    } catch (e: IOException) {
                        mainHandler.post { callback.onError(call, e, id) }
                    } finally {
                        response.close()
                    }
                }
            })
        }
    }
}
