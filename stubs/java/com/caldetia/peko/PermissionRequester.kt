// Stand-in for com.caldetia.peko.PermissionRequester (Peko permission library, not served): asks through
// PermissionRequestActivity and emits each permission's PermissionResult.
package com.caldetia.peko

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Emits Granted at once for permissions already held; the rest go through [PermissionRequestActivity].
 */
class PermissionRequester private constructor(private val context: Context) {

    fun request(vararg permissions: String): Flow<PermissionResult> = callbackFlow {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        permissions.filterNot { it in missing }.forEach { send(PermissionResult.Granted(it)) }
        if (missing.isEmpty()) close() else {
            PermissionRequestActivity.onResult = { results -> results.forEach { trySend(it) }; close() }
            context.startActivity(Intent(context, PermissionRequestActivity::class.java)
                .putExtra(PermissionRequestActivity.PERMISSIONS, missing.toTypedArray())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        awaitClose { PermissionRequestActivity.onResult = null }
    }

    companion object {
        private var requester: PermissionRequester? = null

        fun initialize(context: Context) {
            requester = PermissionRequester(context.applicationContext)
        }

        fun instance(): PermissionRequester = checkNotNull(requester) { "PermissionRequester.initialize was not called" }
    }
}
