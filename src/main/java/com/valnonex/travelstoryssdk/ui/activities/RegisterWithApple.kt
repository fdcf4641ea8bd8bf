package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.User
import com.valnonex.travelstoryssdk.data.model.api.ApiStatus

/** Call registerApple, retrying once with the same arguments if NOT_CONNECTED. Runs on caller thread. */
internal fun registerWithApple(
    ts: TravelStorys,
    activity: LoginActivity,
    userId: String,
    email: String,
    firstName: String,
    lastName: String,
): User? {
    var userLogged = ts.registerApple(userId, email, firstName, lastName, activity.dataManager.debugDb)
    // One retry with the same arguments, only for a null result with NOT_CONNECTED.
    if (userLogged == null && ts.status == ApiStatus.NOT_CONNECTED) {
        userLogged = ts.registerApple(userId, email, firstName, lastName, activity.dataManager.debugDb)
    }
    return userLogged
}
