/*
 * Registers a Google account by forwarding the Google string, email and names, plus the activity's
 * debugDb, to registerGoogle, and returns its nullable User.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.User

suspend fun TravelStorys.registerWithGoogle(google: String, email: String, firstName: String, lastName: String, it: LoginActivity): User? {
    return registerGoogle(
        google,
        email,
        firstName,
        lastName,
        it.dataManager.debugDb
    )
}
