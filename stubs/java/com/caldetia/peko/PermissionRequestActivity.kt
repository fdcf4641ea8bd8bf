// Stand-in for the Peko permission library's request screen (not served): a translucent activity that asks
// Android for the permissions and hands the results back.
package com.caldetia.peko

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat

/**
 * Transparent screen that asks for the permissions in its intent and hands the results to [onResult].
 * No answer (empty results, or closed before answering) counts as Cancelled.
 */
class PermissionRequestActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) ActivityCompat.requestPermissions(this, intent.getStringArrayExtra(PERMISSIONS) ?: emptyArray(), REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        deliver(if (grantResults.isEmpty()) listOf(PermissionResult.Cancelled) else permissions.mapIndexed { i, p ->
            when {
                grantResults[i] == PackageManager.PERMISSION_GRANTED -> PermissionResult.Granted(p)
                ActivityCompat.shouldShowRequestPermissionRationale(this, p) -> PermissionResult.Denied.NeedsRationale(p)
                else -> PermissionResult.Denied.DeniedPermanently(p)
            }
        })
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) deliver(listOf(PermissionResult.Cancelled))
    }

    private fun deliver(results: List<PermissionResult>) {
        val callback = onResult ?: return
        onResult = null
        callback(results)
    }

    companion object {
        const val PERMISSIONS = "permissions"
        private const val REQUEST_CODE = 1
        var onResult: ((List<PermissionResult>) -> Unit)? = null
    }
}
