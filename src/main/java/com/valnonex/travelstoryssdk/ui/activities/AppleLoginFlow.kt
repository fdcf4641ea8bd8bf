/*
 * Drives an Apple sign-in from a LoginActivity. The network login and the temporary-id assignment
 * run on the IO dispatcher, while progress, errors, storing and navigation run back in the
 * caller's context. A null user ends the flow with an error; otherwise completeLogin saves the
 * user to Preferences and the data manager, then opens SyncActivity.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.User

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs loginWithApple on IO, then completes the login as [completeLogin] does. */
internal suspend fun runAppleLoginFlow(
    activity: LoginActivity
) {
    val ts = TravelStorys.getInstance()
    val userLogged = withContext(Dispatchers.IO) {
        loginWithApple(ts, activity)
    }
    // A null result, even after loginWithApple's single NOT_CONNECTED retry, hides progress and
    // shows the error without saving any user.
    if (userLogged == null) {
        activity.hideProgress()
        activity.showError("Login Failed", "Invalid email or password. Please try again")
        return
    }
    completeLogin(activity, userLogged)
}

/** Runs assignTemporaryId on IO, then stores the user and opens the sync screen. */
internal suspend fun completeLogin(activity: LoginActivity, userLogged: User) {
    val needsTransfer = withContext(Dispatchers.IO) {
        assignTemporaryId(activity, userLogged)
    }
    if (needsTransfer) {
        // When a transfer is needed, saving the user and navigating wait inside the callback given
        // to showPurchasesTransferred, so neither happens before that callback runs.
        activity.showPurchasesTransferred {
            Preferences(activity.applicationContext).user = userLogged
            activity.dataManager.user = userLogged
            activity.hideProgress()
            activity.openActivity(SyncActivity::class.java, true, extras = mapOf("parents_to_close" to 1))
        }
    } else {
        Preferences(activity.applicationContext).user = userLogged
        activity.dataManager.user = userLogged
        activity.hideProgress()
        activity.openActivity(SyncActivity::class.java, true, extras = mapOf("parents_to_close" to 1))
    }
}
