/*
 * Signs a user in through the Facebook SDK and turns the account's email into an app login. login
 * remembers the LoginActivity and asks Facebook for the email read permission. The host must pass
 * its activity results to onActivityResult, so that callbackManager can send them to the callback
 * registered in init. Success starts a Graph "me" request for the email field. Every outcome goes
 * through finish, which uses the remembered activity once and clears it. An empty email or a null
 * user from the server leads to facebookLoginCancelled.
 */
package com.valnonex.travelstoryssdk.data.manager

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.valnonex.travelstoryssdk.data.model.FacebookLoginResult
import com.valnonex.travelstoryssdk.ui.activities.LoginActivity
import com.valnonex.travelstoryssdk.ui.activities.completeLogin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Signs in through Facebook's SDK and asks the Graph API for the account's email. With an email the
 * app logs in to its own server through [LoginManager.facebookLogin]; anything else ends in
 * [LoginManager.facebookLoginCancelled].
 */
internal class FacebookSdkLoginManager(private val loginManager: LoginManager) : FacebookLoginManager {

    /**
     * Receives the activity results passed in by onActivityResult and sends them to the callback
     * registered below; both must use this same instance.
     */
    private val callbackManager = CallbackManager.Factory.create()
    /**
     * Set by login and cleared by finish. While it is null, any Facebook outcome is dropped.
     */
    private var loginActivity: LoginActivity? = null

    init {
        // The callback is attached to the SDK's process-wide LoginManager when this object is
        // constructed.
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val request = GraphRequest.newMeRequest(result.accessToken) { profile, _ ->
                    val email = profile?.optString("email").orEmpty()
                    finish(FacebookLoginResult(email.isNotEmpty(), email))
                }
                // Requests only the email field, the only profile value this class reads.
                request.setParameters(Bundle().apply { putString("fields", "email") })
                request.executeAsync()
            }

            override fun onCancel() = finish(FacebookLoginResult(false, ""))

            override fun onError(error: FacebookException) {
                println("[FACEBOOK] Sign in error $error")
                finish(FacebookLoginResult(false, ""))
            }
        })
    }

    override fun login(loginActivity: LoginActivity) {
        this.loginActivity = loginActivity
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(loginActivity, listOf("email"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun finish(result: FacebookLoginResult) {
        // The activity is taken and cleared before anything else, so a second callback for the
        // same attempt returns here and does nothing.
        val activity = loginActivity ?: return
        loginActivity = null
        if (!result.success) return loginManager.facebookLoginCancelled(activity)
        // The job runs in the activity's lifecycle scope, so it is cancelled if the activity is
        // destroyed. The network call runs on Dispatchers.IO and the result is handled back on the
        // launching context.
        activity.lifecycleScope.launch {
            val user = withContext(Dispatchers.IO) { loginManager.facebookLogin(activity, result.email) }
            // A null user from the server is treated the same as a cancelled sign-in.
            if (user == null) loginManager.facebookLoginCancelled(activity) else completeLogin(activity, user)
        }
    }
}
