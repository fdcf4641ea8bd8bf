/*
 * Wraps one HttpURLConnection, opened when the object is built, and reads it as text, raw bytes or
 * header metadata. A non-empty postValues map turns getText and headers into form-encoded POST
 * requests, while bytes sends no body. Each reader applies the timeout to both connect and read.
 * On I/O failure the readers return an empty string, an empty array or FileHeaders(-1,-1) instead
 * of throwing.
 */
package com.valnonex.travelstoryssdk.data

import com.valnonex.travelstoryssdk.data.model.FileHeaders
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * timeout is in milliseconds, so the default 60000 allows 60 s each for connecting and for
 * reading.
 */
class UrlRequest (private val url: String, private val postValues: Map<String,String> = mapOf(), private val timeout: Int = 60000, private val urlConnection: HttpURLConnection = URL(url).openConnection() as HttpURLConnection) {

    fun getText(): String {
        urlConnection.connectTimeout = timeout
        urlConnection.readTimeout = timeout
        if( postValues.isNotEmpty() ) try {
            urlConnection.requestMethod = "POST"
            // Pairs are joined in map order, so {a=1, b=2} becomes a=1&b=2.
            val uri = postValues.map { "${it.key}=${it.value}" }.joinToString("&")
            val body = uri.toByteArray()
            urlConnection.setRequestProperty("charset", "utf-8")
            // Content-length is the byte count of the encoded body.
            urlConnection.setRequestProperty("Content-length", body.size.toString())
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            val outStream = DataOutputStream(urlConnection.outputStream)
            try {
                outStream.write(body)
                outStream.flush()
            }catch (e: IOException){ println("Exception on URL Request: " + e.message); return "" }
            finally {
                outStream.close()
            }
        } catch (e: Exception) {
            println("Exception on URL Request: " + e.message)
            return ""
        }
        // An HTTP error status makes inputStream throw an IOException, which ends here as an empty
        // string.
        return try {
            urlConnection.inputStream.bufferedReader().readText()
        } catch (e: IOException) {
            println("Exception on URL Request: " + e.message)
            ""
        } finally {
            // Closing asks for inputStream again; if that throws, for example after an error
            // status, the failure is only logged.
            try { urlConnection.inputStream.close() }catch (e: Exception) { println("Error closing connection: " + e.message) }
        }
    }


    /**
     * The whole body is read into memory, and any IOException, an error status included, gives an
     * empty array.
     */
    val bytes: ByteArray
        get() {
            urlConnection.connectTimeout = timeout
            urlConnection.readTimeout = timeout
            return try {
                urlConnection.inputStream.readBytes()
            } catch (e: IOException) {
                ByteArray(0)
            } finally {
                try { urlConnection.inputStream.close() }catch (e: Exception) {  }
            }
        }

    /**
     * lastModified is milliseconds since the epoch, or 0 when the header is absent, and
     * contentLength is -1 when unknown. FileHeaders(-1,-1) marks a failed request.
     */
    val headers: FileHeaders
        get() {
            urlConnection.connectTimeout = timeout
            urlConnection.readTimeout = timeout
            if( postValues.isNotEmpty() ) {
                urlConnection.requestMethod = "POST"
                urlConnection.doOutput = true
                val uri = postValues.map { "${it.key}=${it.value}" }.joinToString("&")
                urlConnection.setRequestProperty("charset", "utf-8")
                urlConnection.setRequestProperty("Content-length", uri.length.toString())
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                // use closes the output stream after the body is written.
                try { urlConnection.outputStream.use { it.write(uri.toByteArray()) } } catch (e: IOException) { return FileHeaders(-1,-1) }
            }
            return try {
                // The header getters connect implicitly. Opening and closing the input stream then
                // throws for an error status, which turns the result into FileHeaders(-1,-1).
                val headers = FileHeaders(urlConnection.lastModified, urlConnection.contentLength.toLong())
                urlConnection.inputStream.close()
                headers
            } catch (e: IOException) {
                FileHeaders(-1,-1)
            } finally {
                try { urlConnection.inputStream.close() }catch (e: Exception) { println("Error closing connection: " + e.message) }
            }
        }

    /**
     * Read straight from the connection, without applying timeout or posting values.
     */
    val lastModified: Long
        get() = urlConnection.lastModified

    val length: Long
        get() = urlConnection.contentLength.toLong()
}
