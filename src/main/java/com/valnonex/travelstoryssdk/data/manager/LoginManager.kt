/*
 * Runs sign-in through the shared TravelStorys API, either Facebook login by email or a "not now"
 * temporary login tied to the device id. A single shared instance is built on the first
 * getInstance call, which stores the application context and wires a FacebookSdkLoginManager back
 * to that instance. Each login method returns a User on success or null, and the not-now paths
 * show an error dialog on the calling activity before returning null. The temporary id is kept in
 * Preferences, so a later not-now call validates the saved id instead of requesting a new one.
 * tryAssignTemporaryId then attaches the device to a real account.
 */
package com.valnonex.travelstoryssdk.data.manager

import android.content.Context
import android.provider.Settings

import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.User
import com.valnonex.travelstoryssdk.data.model.api.ApiStatus
import com.valnonex.travelstoryssdk.data.model.api.DescriptionApiResponse
import com.valnonex.travelstoryssdk.data.model.api.TemporaryIdApiResponse
import com.valnonex.travelstoryssdk.extensions.getUdid
import com.valnonex.travelstoryssdk.ui.activities.DiscoveryActivity
import com.valnonex.travelstoryssdk.ui.activities.LoginActivity

internal class LoginManager {


    /**
     * Set by buildLoginManager to a FacebookSdkLoginManager that holds this manager, so Facebook
     * results can be routed back here.
     */
    var facebookLoginManager: FacebookLoginManager? = null

    /**
     * Set only in buildLoginManager, and always to the application context. An instance made
     * directly with LoginManager() leaves it uninitialized, so getUdid(context) would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    companion object {

        @Volatile
        private var sharedInstance: LoginManager? = null

        /**
         * Uses double-checked locking. The volatile field makes a finished instance visible to
         * other threads, and the second null check inside synchronized stops two racing threads
         * from each building one.
         */
        fun getInstance(context: Context): LoginManager {
            return sharedInstance ?: synchronized(this) {
                sharedInstance ?: buildLoginManager(context).also {
                    sharedInstance = it
                }
            }
        }

        private fun buildLoginManager(c: Context): LoginManager {
            val m = LoginManager()
            m.context = c.applicationContext
            m.facebookLoginManager = FacebookSdkLoginManager(m)
            return m
        }
    }

    /**
     * Logs in with the email and an empty password. An empty email returns null without calling
     * the server. If the first attempt returns null and the shared status reads NOT_CONNECTED, the
     * login is tried exactly once more. Any other failure returns null at once, and no dialog is
     * shown here.
     */
    fun facebookLogin(loginActivity: LoginActivity, email: String ): User? {
        val instance = TravelStorys.instance
        var userLogged: User? = null
        if (email.isNotEmpty()) {
            userLogged = instance.login(email, "", loginActivity.dataManager.debugDb)
            if (userLogged == null) {
                if (instance.status == ApiStatus.NOT_CONNECTED) {
                    // Retry once when not connected
                    userLogged = instance.login(email, "", loginActivity.dataManager.debugDb)
                }
            }
        }
        return userLogged
    }

    /**
     * Hides the progress indicator, shows the error, and re-enables the Facebook button so the
     * user can try again.
     */
    fun facebookLoginCancelled(loginActivity: LoginActivity) {
        loginActivity.hideProgress()
        loginActivity.showError("Login Cancelled", "Login with Facebook not completed. Please try again")
        loginActivity.enableFacebookLoginButton()
    }

    /**
     * Follows one of two paths. With a stored tid, it asks the server whether that tid is already
     * assigned: if it is, the already-associated dialog is shown and null is returned; if not, a
     * temporary User with the returned uid is returned. With no stored tid, it requests a tid and
     * uid for the device id and validates the new tid the same way. The tid is saved only when it
     * is unassigned. Any response that is not a TemporaryIdApiResponse counts as a connection
     * error.
     */
    fun notNowLogin(loginActivity: LoginActivity): User? {
        var userLogged: User?
        val instance = TravelStorys.instance
        val preferences = Preferences(loginActivity)
        val storedTemporaryId = preferences.tid
        // Only a positive stored tid counts as existing. A stored 0 falls through to the branch
        // that requests a new id.
        if (storedTemporaryId > 0) {
            println("[NOT NOW] Read tid = $storedTemporaryId")
            // Check against server
            val serverResponse = instance.validateTemporaryId(storedTemporaryId, loginActivity.dataManager.debugDb)
            if (serverResponse is TemporaryIdApiResponse) {
                if (serverResponse.result.assigned) {
                    userLogged = alreadyAssociatedError(loginActivity)
                } else {
                    println("[NOT NOW] Got uid = ${serverResponse.result.uid}")
                    userLogged = User(serverResponse.result.uid, "LOGGED_IN_TEMPORARY", "")
                }
            } else {
                userLogged = connectionError(loginActivity)
            }
            return userLogged
        } else {
            val deviceId = getUdid(context)
            println("[NOT NOW] deviceId = $deviceId")
            val serverResponse = instance.getTemporaryId(deviceId, loginActivity.dataManager.debugDb)
            if (serverResponse is TemporaryIdApiResponse) {
                val tid = serverResponse.result.tid
                println("[NOT NOW] Get tid = $tid")
                val uid = serverResponse.result.uid
                println("[NOT NOW] Get uid = $uid")
                // Both ids must be non-negative, so 0 passes this check. A tid or uid of -1 is
                // handled like a connection error.
                if (tid >= 0 && uid >= 0) {
                    // The newly issued tid is checked before it is stored, so a tid already
                    // assigned to an account is never saved.
                    val secondServerResponse = instance.validateTemporaryId(tid, loginActivity.dataManager.debugDb)
                    if (secondServerResponse is TemporaryIdApiResponse) {
                        if (secondServerResponse.result.assigned) {
                            userLogged = alreadyAssociatedError(loginActivity)
                        } else {
                            println("[NOT NOW] Stored tid = $tid")
                            // Once saved, a tid above zero sends the next call down the stored-id
                            // branch instead of requesting a new one.
                            preferences.tid = tid
                            userLogged = User(uid, "LOGGED_IN_TEMPORARY", "")
                        }
                    } else {
                        userLogged = connectionError(loginActivity)
                    }
                } else {
                    println("[NOT NOW] Error")
                    userLogged = connectionError(loginActivity)
                }
                return userLogged
            } else {
                userLogged = connectionError(loginActivity)
            }
            return userLogged
        }
    }

    /**
     * Runs the same flow as the LoginActivity overload but shows its errors on a
     * DiscoveryActivity. A change to one overload has to be repeated in the other.
     */
    fun notNowLogin(loginActivity: DiscoveryActivity): User? {
        var userLogged: User?
        val instance = TravelStorys.instance
        val preferences = Preferences(loginActivity)
        val storedTemporaryId = preferences.tid
        if (storedTemporaryId > 0) {
            println("[NOT NOW] Read tid = $storedTemporaryId")
            // Check against server
            val serverResponse = instance.validateTemporaryId(storedTemporaryId, loginActivity.dataManager.debugDb)
            if (serverResponse is TemporaryIdApiResponse) {
                if (serverResponse.result.assigned) {
                    userLogged = alreadyAssociatedError(loginActivity)
                } else {
                    println("[NOT NOW] Got uid = ${serverResponse.result.uid}")
                    userLogged = User(serverResponse.result.uid, "LOGGED_IN_TEMPORARY", "")
                }
            } else {
                userLogged = connectionError(loginActivity)
            }
            return userLogged
        } else {
            val deviceId = getUdid(context)
            println("[NOT NOW] deviceId = $deviceId")
            val serverResponse = instance.getTemporaryId(deviceId, loginActivity.dataManager.debugDb)
            if (serverResponse is TemporaryIdApiResponse) {
                val tid = serverResponse.result.tid
                println("[NOT NOW] Get tid = $tid")
                val uid = serverResponse.result.uid
                println("[NOT NOW] Get uid = $uid")
                if (tid >= 0 && uid >= 0) {
                    val secondServerResponse = instance.validateTemporaryId(tid, loginActivity.dataManager.debugDb)
                    if (secondServerResponse is TemporaryIdApiResponse) {
                        if (secondServerResponse.result.assigned) {
                            userLogged = alreadyAssociatedError(loginActivity)
                        } else {
                            println("[NOT NOW] Stored tid = $tid")
                            preferences.tid = tid
                            userLogged = User(uid, "LOGGED_IN_TEMPORARY", "")
                        }
                    } else {
                        userLogged = connectionError(loginActivity)
                    }
                } else {
                    println("[NOT NOW] Error")
                    userLogged = connectionError(loginActivity)
                }
                return userLogged
            } else {
                userLogged = connectionError(loginActivity)
            }
            return userLogged
        }
    }

    private fun getUDID(): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "EMULATOR_${Math.random() * 10000}"
    }

    /**
     * The dialog's positive button hides the progress indicator. Returning null lets callers
     * assign the result directly.
     */
    private fun alreadyAssociatedError(loginActivity: LoginActivity): User? {
        println("[NOT NOW] Device already associated to a TravelStorys account")
        loginActivity.showError("Please Log In",
                "This device is already associated to a TravelStorys account. Please log in to continue.",
                onPositive = { loginActivity.hideProgress() })
        return null
    }

    private fun connectionError(loginActivity: LoginActivity): User? {
        loginActivity.showError("Connection Error",
                "Cannot reach server. Please try again later",
                onPositive = { loginActivity.hideProgress() })
        return null
    }

    /**
     * DiscoveryActivity versions of the two helpers above, with the same text and the same null
     * result.
     */
    private fun alreadyAssociatedError(loginActivity: DiscoveryActivity): User? {
        println("[NOT NOW] Device already associated to a TravelStorys account")
        loginActivity.showError("Please Log In", "This device is already associated to a TravelStorys account. Please log in to continue.", onPositive = { loginActivity.hideProgress() })
        return null
    }

    private fun connectionError(loginActivity: DiscoveryActivity): User? {
        loginActivity.showError("Connection Error", "Cannot reach server. Please try again later", onPositive = { loginActivity.hideProgress() })
        return null
    }

    /**
     * Acts only when dataManager's current user is temporary. It then asks the server to attach
     * this device id to userLogged's uid, so the check uses one user and the uid comes from the
     * other. Otherwise it returns false without calling the server. The result is the response's
     * success flag, and a DescriptionApiResponse also has its description printed.
     */
    fun tryAssignTemporaryId(dataManager: DataManager, userLogged: User):Boolean {
        var successfullyAssigned = false
        println("[NOT NOW] tryAssignTemporaryId")
        if (dataManager.user.isLoggedTemporary) {
            val serverResponseTemp = TravelStorys.instance.assignTemporaryId(getUdid(context), userLogged.uid, dataManager.debugDb)
            if (serverResponseTemp is DescriptionApiResponse) {
                println("[NOT NOW] ${serverResponseTemp.result.description}")
            }
            successfullyAssigned = serverResponseTemp.success
        }
        return successfullyAssigned
    }

}
