/*
 * Probes connectivity and records the outcome in three mutable fields that other code reads after
 * the check. checkNetworkQuality first asks the ConnectivityManager whether a network is
 * connected, then downloads a test file through HttpRequest with a short-timeout client. Fewer
 * than 100000 characters, a timeout or any other exception marks the link LOW_QUALITY and offline,
 * while a full download marks it GOOD_QUALITY and online. Until a check runs, quality is
 * NOT_CHECKED and offLineMode is true.
 */
package com.valnonex.travelstoryssdk.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import java.io.Serializable
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class Network : Serializable {
    var quality = NetworkQuality.NOT_CHECKED
    var offLineMode = true
    var versionIntegrity = VersionIntegrity.NOT_CHECKED

    suspend fun checkNetworkQuality(context: Context) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        val isConnected: Boolean = activeNetwork?.isConnected == true
        if (isConnected) {
            val client = OkHttpClient.Builder()
                .connectTimeout(TEST_LOADING_THRESHOLD, TimeUnit.MILLISECONDS)
                .readTimeout(TEST_LOADING_THRESHOLD, TimeUnit.MILLISECONDS)
                .build()
            val content = try {
                // When the system property "travelstorys.api.base" is set, it supplies the base
                // and the test path is appended; otherwise the fixed fallback URL is used. Passing
                // client replaces HttpRequest's 60-second default with the tighter threshold.
                HttpRequest(System.getProperty("travelstorys.api.base")?.plus("/util/100KTest.file") ?: TEST_FILE_URL, client = client).getText()
            } catch (e: Exception) {
                quality = NetworkQuality.LOW_QUALITY
                offLineMode = true
                ""
            }
            // A failed download yields an empty string, which also lands in the low-quality branch
            // here, so both failure paths give the same result.
            if (content.length < TEST_FILE_MIN_SIZE) {
                quality = NetworkQuality.LOW_QUALITY
                offLineMode = true
            } else {
                quality = NetworkQuality.GOOD_QUALITY
                offLineMode = false
            }
        } else {
            quality = NetworkQuality.NO_CONNECTION
            offLineMode = true
        }
    }

    companion object {
        private const val TEST_FILE_URL = "https://s3-us-west-2.amazonaws.com/ts-general-assets/util/100KTest.file"
        private const val TEST_FILE_MIN_SIZE = 100000
        /**
         * Milliseconds, applied to both connect and read.
         */
        private const val TEST_LOADING_THRESHOLD = 6666L
    }
}
