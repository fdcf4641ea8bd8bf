/*
 * Signs a user in with a Firebase UID and falls back to registering a new account when that login
 * returns null. A successful result from either call is saved to Preferences and dataManager, the
 * progress indicator is hidden, and SyncActivity is opened. A failed registration ends with an
 * error dialog.
 */
package com.valnonex.travelstoryssdk.ui.activities

import androidx.lifecycle.lifecycleScope
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.User
import kotlinx.coroutines.async

suspend fun LoginActivity.completeGoogleSignIn(
    firebaseUID: String,
    email: String,
    firstName: String,
    lastName: String
) {
    val sdk = TravelStorys.instance

    val user: User? = lifecycleScope.async {
        // Passes the receiving LoginActivity itself to the SDK call. Awaiting here keeps the login
        // ahead of any registration attempt.
        sdk.loginWithGoogle(firebaseUID, this@completeGoogleSignIn)
    }.await()

    if (user != null) {
        Preferences(applicationContext).user = user
        dataManager.user = user
        hideProgress()
        openActivity(SyncActivity::class.java, true, extras = mapOf("parents_to_close" to 1))
        return
    }

    // Login failed — attempt registration
    val registeredUser: User? = lifecycleScope.async {
        sdk.registerWithGoogle(
            firebaseUID, email,
            firstName, lastName,
            this@completeGoogleSignIn
        )
    }.await()

    // Registration is reached only after login has returned null.
    if (registeredUser != null) {
        Preferences(applicationContext).user = registeredUser
        dataManager.user = registeredUser
        hideProgress()
        openActivity(SyncActivity::class.java, true, extras = mapOf("parents_to_close" to 1))
    } else {
        // Every null registration result shows the same "email already in use" message, because no
        // other failure reason is available here.
        hideProgress()
        showError(
            "Registration Failed",
            "We were unable to register an account. The email address is already in use. Please log in using your existing account."
        )
    }
}
