package com.caldetia.peko

/**
 * The [Peko] permission request result
 */
sealed class PermissionResult {
    /**
     * Permission is granted
     */
    data class Granted(val permission: String) : PermissionResult()

    /**
     * Permission is not granted
     */
    sealed class Denied(open val permission: String) : PermissionResult() {
        /**
         * Permission is denied, but permission rationale should be shown
         */
        data class NeedsRationale(override val permission: String) : Denied(permission)

        /**
         * Permission is denied permanently and user must visit settings to allow it
         */
        data class DeniedPermanently(override val permission: String) : Denied(permission)
    }

    /**
     * Permission request was cancelled
     */
    object Cancelled : PermissionResult()

}
