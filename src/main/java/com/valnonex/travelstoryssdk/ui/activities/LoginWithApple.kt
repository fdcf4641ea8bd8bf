package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.User
import com.valnonex.travelstoryssdk.data.model.api.ApiStatus

/** Call loginApple, retrying once with the same arguments if NOT_CONNECTED. Runs on caller thread. */
internal fun loginWithApple(
    ts: TravelStorys,
    activity: LoginActivity,
): User? {
    var userLogged = ts.loginApple(activity.token, activity.dataManager.debugDb)
    // Only a null result with NOT_CONNECTED gets the single retry; any other failure status
    // returns null at once.
    if (userLogged == null && ts.status == ApiStatus.NOT_CONNECTED) {
        userLogged = ts.loginApple(activity.token, activity.dataManager.debugDb)
    }
    return userLogged
}
