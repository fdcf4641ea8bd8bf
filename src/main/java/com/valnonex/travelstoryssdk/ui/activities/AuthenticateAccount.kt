/*
 * Sends the current user's email and uid, plus the debug database setting, to the TravelStorys
 * singleton for authentication.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

suspend fun authenticateAccount(activity: DiscoveryActivity): String {
    val authResponse = TravelStorys.getInstance().authenticate(
        activity.dataManager.user.userEmail,
        activity.dataManager.user.uid,
        activity.dataManager.debugDb,
    )
    // A null response becomes an empty string, so callers always get a String.
    return authResponse ?: ""
}
