/*
 * Registers an Apple user through registerWithApple on the IO dispatcher and shows an error when
 * no user comes back. On success it assigns a temporary ID, saves the user to Preferences and
 * dataManager, then opens SyncActivity.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.User

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LoginActivity.completeAppleRegistration(
    userId: Ref.ObjectRef<String>,
    email: String,
    firstName: String,
    lastName: String
) {
    val travelStorys = TravelStorys.getInstance()
    // The Ref lets the withContext block hand the registered user back to this scope.
    val user = Ref.ObjectRef<User?>()
    withContext(Dispatchers.IO) {
        user.element = registerWithApple(travelStorys, this@completeAppleRegistration, userId.element, email, firstName, lastName)
    }
    // A null result is reported to the user as an email address that is already in use.
    if (user.element == null) {
        hideProgress()
        showError(
            "Registration Failed",
            "We were unable to register an account. The email address is already in use. Please log in using your existing account."
        )
    } else {
        val result = withContext(Dispatchers.IO) {
            assignTemporaryIdAfterRegister(this@completeAppleRegistration, user.element!!)
        }
        // When the temporary-ID step returns true, saving and navigation wait until
        // showPurchasesTransferred invokes its callback. Otherwise the same steps run at once.
        if (result) {
            showPurchasesTransferred {
                val user1 = user.element
                val preferences = Preferences(applicationContext)
                preferences.user = user1!!
                dataManager.user = user1
                hideProgress()
                openActivity(SyncActivity::class.java, true, extras = mapOf("parents_to_close" to 1))
            }
        } else {
            val user1 = user.element
            val preferences = Preferences(applicationContext)
            preferences.user = user1!!
            dataManager.user = user1
            hideProgress()
            openActivity(SyncActivity::class.java, true, extras = mapOf("parents_to_close" to 1))
        }
    }
}
