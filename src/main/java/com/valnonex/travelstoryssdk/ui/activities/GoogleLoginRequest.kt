/*
 * Logs in with a Google string by passing it to loginGoogle with the activity's debugDb, and
 * returns the nullable User.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.User

suspend fun TravelStorys.loginWithGoogle(google: String, it: LoginActivity): User? {
    return loginGoogle(google, it.dataManager.debugDb)
}
