/*
 * Signs a user in with an Apple ID and registers a new account only if that login returns no user.
 * On either success, the user is stored in Preferences and on dataManager, the progress indicator
 * is hidden, and SyncActivity is opened. If registration also returns null, an error dialog is
 * shown instead.
 */
package com.valnonex.travelstoryssdk.ui.activities

import androidx.lifecycle.lifecycleScope
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.User
import kotlinx.coroutines.async

suspend fun LoginActivity.completeAppleSignIn(
    appleID: String?,
    email: String?,
    firstName: String?,
    lastName: String?
) {
    val sdk = TravelStorys.instance

    // Runs the login in the activity's lifecycleScope and suspends until it finishes. A null
    // result falls through to registration below.
    val user: User? = lifecycleScope.async {
        sdk.loginApple(appleID!!, dataManager.debugDb)
    }.await()

    if (user != null) {
        Preferences(applicationContext).user = user
        dataManager.user = user
        hideProgress()
        openActivity(SyncActivity::class.java, true, extras = mapOf("parents_to_close" to 1))
        return
    }

    // Login failed — try registration
    val registeredUser: User? = lifecycleScope.async {
        // This path needs email, firstName and lastName to be non-null as well as appleID, or the
        // call throws before registering.
        sdk.registerApple(appleID!!, email!!, firstName!!, lastName!!, dataManager.debugDb)
    }.await()

    if (registeredUser != null) {
        Preferences(applicationContext).user = registeredUser
        dataManager.user = registeredUser
        hideProgress()
        openActivity(SyncActivity::class.java, true, extras = mapOf("parents_to_close" to 1))
    } else {
        hideProgress()
        showError(
            "Registration Failed",
            "We were unable to register an account. The email address is already in use. Please log in using your existing account."
        )
    }
}
