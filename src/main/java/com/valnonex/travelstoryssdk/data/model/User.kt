/*
 * Holds a user's id, login mode and email, and derives login flags by comparing the mode string
 * with the companion constants.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class User(val uid: Int, val loginMode: String, val userEmail: String) : Serializable {

    val isLoggedIn: Boolean
        get() = loginMode == LOGGED_IN_FACEBOOK || loginMode == LOGGED_IN_TRAVELSTORYS || loginMode == LOGGED_IN_APPLE ||
                loginMode == LOGGED_IN_GOOGLE

    val isLoggedTemporary: Boolean
        get() = loginMode == LOGGED_IN_TEMPORARY

    val isLoggedInGoogle: Boolean
        get() = loginMode == LOGGED_IN_GOOGLE

    /**
     * Like isLoggedIn but also true for a temporary login; NOT_LOGGED_IN or an unrecognised mode
     * string makes it false.
     */
    val isLoggedInAnyWay: Boolean
        get() = loginMode == LOGGED_IN_FACEBOOK || loginMode == LOGGED_IN_TRAVELSTORYS || loginMode == LOGGED_IN_APPLE || loginMode == LOGGED_IN_TEMPORARY ||
                loginMode == LOGGED_IN_GOOGLE

    companion object {
        /**
         * Empty user: uid 0, blank email, and a mode for which every flag is false.
         */
        val NONE = User(0, NOT_LOGGED_IN, "")
        const val LOGGED_IN_FACEBOOK = "LOGGED_IN_FACEBOOK"
        const val LOGGED_IN_TRAVELSTORYS = "LOGGED_IN_TRAVELSTORYS"
        const val LOGGED_IN_APPLE = "LOGGED_IN_APPLE"
        const val LOGGED_IN_GOOGLE = "LOGGED_IN_GOOGLE"
        const val NOT_LOGGED_IN = "NOT_LOGGED_IN"
        const val LOGGED_IN_TEMPORARY = "LOGGED_IN_TEMPORARY"
    }
}
