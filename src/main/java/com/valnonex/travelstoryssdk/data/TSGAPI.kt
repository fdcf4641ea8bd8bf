/*
 * Talks to the tour API over HTTP and tracks the connection state. connect needs both keys set: it
 * sends a hashed, timestamped token and keeps the API token that comes back. command builds each
 * URL from a host chosen by debug mode and a system property, then adds the values as path
 * segments. It fetches the text and parses it, falling back from the command's own response class
 * to IntApiResponse, then to AnyApiResponse.
 */
package com.valnonex.travelstoryssdk.data

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.valnonex.travelstoryssdk.data.model.api.AnyApiResponse
import com.valnonex.travelstoryssdk.data.model.api.ApiResponse
import com.valnonex.travelstoryssdk.data.model.api.ApiStatus
import com.valnonex.travelstoryssdk.data.model.api.EmptyApiResponse
import com.valnonex.travelstoryssdk.data.model.api.IntApiResponse
import com.valnonex.travelstoryssdk.data.model.api.OauthTokenApiResponse
import com.valnonex.travelstoryssdk.data.model.api.Reason
import com.valnonex.travelstoryssdk.extensions.urlEncode

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Date

open class TSGAPI {

    /**
     * Marked transient so serialization leaves it out. command calls initGson before each use, so
     * a missing instance is rebuilt.
     */
    @Transient
    protected var gson: Gson? = null


    var publicKey: String = ""
    var privateKey: String = ""
    var aPIToken: String = ""
    /**
     * Starts as NOT_CONNECTED and becomes CONNECTED after a successful connect. It goes back to
     * NOT_CONNECTED when a parsed failure carries result -100.
     */
    var status = ApiStatus.NOT_CONNECTED


    init {
        initGson()
    }



    private fun initGson() {
        if (gson == null) {
            gson = GsonBuilder()
                .create()
        }
    }

    fun connect(debugDb: Boolean): ApiResponse {
        if (publicKey != "" && privateKey != "") {
            // The millisecond timestamp serves as a nonce. The token is the SHA-256 hex of
            // "privateKey-nonce", so the private key itself is never put in the request.
            val firstNonce = Date().time
            val text = "$privateKey-$firstNonce"
            val digest = MessageDigest.getInstance("SHA-256")
            val encodedhash = digest.digest(
                text.toByteArray(StandardCharsets.UTF_8)
            )
            val encodedString = sha256String(encodedhash)

            // Order matters here: command appends only the values, in map insertion order, so the
            // URL ends with the public key, then the token, then the timestamp.
            val values = mapOf<String, String>(PUB to publicKey, "token" to encodedString, "authTimestamp" to firstNonce.toString())
            val response = command(ApiCommand.CONNECT, values, debugDb = debugDb)
            if (response is OauthTokenApiResponse) {
                if (response.success) {
                    aPIToken = response.result["token"].toString()
                    status = ApiStatus.CONNECTED
                }
            }

            return response
        } else {
            val reason = Reason(0, "Unable to connect. API Key and Secret must be set.")
            return EmptyApiResponse(reason, success = false)
        }

    }



    protected fun command(command: ApiCommand, values: Map<String, String?>, postValues: Map<String, String>? = mapOf(), debugDb: Boolean): ApiResponse {
        initGson()
        // With the debug database, route listing commands use the debug endpoint of the gamma host
        val base = System.getProperty("travelstorys.api.base")
        // With debugDb set, the four route commands go to the gamma host plus /debug and every
        // other command goes to the gamma host itself. A travelstorys.api.base property replaces
        // the host in all cases.
        var apiURL = (if (debugDb) {
            if (command != ApiCommand.GET_ROUTE && command != ApiCommand.GET_DISC_ROUTES && command != ApiCommand.LIST_ROUTES && command != ApiCommand.SHOW_WEB_GEOTAG) {
                base ?: "https://gamma.api.audiotour.example"
            } else {
                base?.plus("/debug") ?: "https://gamma.api.audiotour.example/debug"
            }
        } else {
            base ?: "https://api.audiotour.example"
        }) + "/" + command.command

        // Build url params
        for ((_, value) in values) {
            apiURL += "/" + value?.urlEncode()
        }

        var jsonString = ""
        // Any exception from the request becomes a failed EmptyApiResponse with reason code 0,
        // after the command name is logged to Crashlytics.
        try {
            jsonString = HttpRequest(apiURL, postValues).getText()

        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("URL ERROR: ${command.command}")
            val reason = Reason(0, "Connection Error: ${e.message}")
            return EmptyApiResponse(reason, success = false)
        }
        return try {
            // Each fallback parse runs only if the previous one threw JsonSyntaxException. If the
            // AnyApiResponse parse also throws, the exception leaves this method.
            gson!!.fromJson(jsonString, command.dataClass)
        } catch (e: JsonSyntaxException) {
            try {
                val response = gson!!.fromJson(jsonString, IntApiResponse::class.java)
                if (!response.success) {
                    if (response.result == -100) {
                      status = ApiStatus.NOT_CONNECTED
                    }
                }
                response
            } catch (e1: JsonSyntaxException) {
                println("Json Parse problem: ${e1.message}")
                val response = gson!!.fromJson(jsonString, AnyApiResponse::class.java)
                if (!response.success) {
                    if (response.result == -100) {
                       status = ApiStatus.NOT_CONNECTED
                    }
                }
                response
            }

        }
    }

    private fun controlValues(): String {
        // Takes seconds since the epoch and mixes them with the BC constants. The final % BC1
        // keeps control between 0 and BC1 - 1, because every operand is non-negative.
        val timestamp = System.currentTimeMillis() / 1000

        val control = ((((timestamp + BC1) % BC2 * BC3 + BC1 * BC3) % BC2 * BC2 + BC1) % BC3 + BC2) % BC1

        return "/aps=$control/api=$timestamp"
    }

    /**
     * Turns bytes into lowercase hex, two digits each. 0x0a becomes "0a" through zero padding, and
     * -1 becomes "ff" through the 0xff mask, so a 32-byte digest gives 64 characters.
     */
    open fun sha256String(hash: ByteArray): String {
        val hexString = StringBuilder()
        for (aHash in hash) {
            val hex = Integer.toHexString(0xff and aHash.toInt())
            if (hex.length == 1) hexString.append('0')
            hexString.append(hex)
        }
        return hexString.toString()
    }

    companion object {
        private const val PUB = "pub"
        private const val PRI = "pri"
        private const val BC1: Long = 235219

        private const val BC2: Long = 295829

        private const val BC3: Long = 424387

    }


}
