/*
 * Posts form-encoded parameters to a token endpoint, then reads the user ID from the "sub" claim
 * inside the returned id_token. The network work runs on the IO dispatcher. The ID is written both
 * into the caller's shared Ref and into the activity's token. Next, a coroutine on the given scope
 * runs either the login flow or registration. A non-200 response ends the function silently, with
 * no progress shown and neither value changed.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.util.Base64
import android.util.Log

import com.valnonex.travelstoryssdk.R

import java.net.HttpURLConnection
import java.net.URL

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject
import org.json.JSONTokener

suspend fun LoginActivity.requestAppleAccessToken(
    coroutineScope: CoroutineScope,
    userId: Ref.ObjectRef<String>,
    postParamsForAuth: String,
    email: String,
    firstName: String,
    lastName: String
) {
    val url = URL(getString(R.string.siwa_token_url))
    // The connection is opened on the IO dispatcher so that it stays off the calling thread.
    val conn = withContext(Dispatchers.IO) {
        openHttpsConnection(url)
    }

    conn.requestMethod = "POST"
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    conn.doInput = true
    conn.doOutput = true

    withContext(Dispatchers.IO) {
        writePostParams(conn, postParamsForAuth)
    }

    // Reading responseCode sends the request. Any status other than 200 gives null, which skips
    // every step below.
    val conn_data = withContext(Dispatchers.IO) {
        if (conn.responseCode == HttpURLConnection.HTTP_OK) {
            conn.inputStream.bufferedReader().use { it.readText() }
        } else {
            null
        }
    }

    if (conn_data != null) {
        val responseInJSONObject = JSONTokener(conn_data).nextValue() as JSONObject
        // The tokens must be present in the response but are kept out of the log
        responseInJSONObject.getString("access_token")
        Log.i("expires in: ", responseInJSONObject.getInt("expires_in").toString())
        responseInJSONObject.getString("refresh_token")
        val id_token = responseInJSONObject.getString("id_token")

        // A JWT has three dot-separated parts, "header.payload.signature". Index 1 is the payload,
        // which is decoded with the URL-safe Base64 alphabet.
        val jwtClaims = id_token.split(".")[1]
        val data = Base64.decode(jwtClaims, Base64.URL_SAFE)
        val jwtClaimsPayload = String(data, Charsets.UTF_8)

        val json = JSONObject(jwtClaimsPayload)
        userId.element = json.getString("sub")

        token = userId.element

        Log.i("Apple User ID :", userId.element)

        showProgress("Logging in...")

        val fName = "[SIWA] NAME: $firstName"
        println(fName)

        // An empty firstName sends the user to the existing-account login. Any other value
        // registers an account with the email and names that were passed in.
        if (firstName.isEmpty()) {
            coroutineScope.launch {
                runAppleLoginFlow(this@requestAppleAccessToken)
            }
        } else {
            coroutineScope.launch {
                completeAppleRegistration(userId, email, firstName, lastName)
            }
        }
    }// if connection code was 200 (SUCCESS)
}
