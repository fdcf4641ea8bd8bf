/*
 * Wraps one URL and an optional set of form fields in blocking OkHttp calls that return the
 * response as text, as raw bytes, or as file metadata from a HEAD request. Non-empty form values
 * turn the text and byte reads into form-encoded POSTs, otherwise they are plain GETs, and the
 * header read always sends HEAD. Each call builds a fresh request, so one object can be read
 * repeatedly. The client has 60-second connect and read timeouts unless a caller passes its own.
 */
package com.valnonex.travelstoryssdk.data

import com.valnonex.travelstoryssdk.data.model.FileHeaders
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class HttpRequest(private val url: String, private val postValues: Map<String, String>? = mapOf(), private var client: OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(60, TimeUnit.SECONDS)
    .readTimeout(60, TimeUnit.SECONDS)
    .build()) {

    fun getText(): String {
        return if (!postValues.isNullOrEmpty()) {
            // Pairs are joined as key=value with & between them, so {a=1, b=2} becomes a=1&b=2,
            // with keys and values sent exactly as given.
            val encodedPostValues = postValues.map { "${it.key}=${it.value}" }.joinToString("&")
            val postData = encodedPostValues.toRequestBody("application/x-www-form-urlencoded; charset=utf-8".toMediaType())
            val request = Request.Builder().url(url).post(postData).build()
            // use closes the response once the body has been read, even if reading throws.
            client.newCall(request).execute().use {
                it.body!!.string()
            }
        } else {
            val request = Request.Builder().url(url).build()
            client.newCall(request).execute().use {
                it.body!!.string()
            }
        }
    }

    val bytes: ByteArray get() {
        return if (!postValues.isNullOrEmpty()) {
            val encodedPostValues = postValues.map { "${it.key}=${it.value}" }.joinToString("&")
            val postData = encodedPostValues.toRequestBody("application/x-www-form-urlencoded; charset=utf-8".toMediaType())
            val request = Request.Builder().url(url).post(postData).build()
            client.newCall(request).execute().use {
                it.body!!.bytes()
            }
        } else {
            val request = Request.Builder().url(url).build()
            client.newCall(request).execute().use {
                it.body!!.bytes()
            }
        }
    }

    val headers: FileHeaders get() {
        val request = Request.Builder().url(url).head().build()
        client.newCall(request).execute().use {
            // Last-Modified becomes epoch milliseconds and Content-Length a Long, and each falls
            // back to 0 when its header is absent.
            val headers = FileHeaders(it.headers.getDate("Last-Modified")?.time ?: 0,
                it.headers["Content-Length"]?.toLong() ?: 0)
            return headers
        }
    }
}
