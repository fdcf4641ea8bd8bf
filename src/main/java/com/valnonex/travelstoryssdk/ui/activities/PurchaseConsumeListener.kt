/*
 * Turns the Play Billing consume callback into a coroutine result by resuming the held
 * continuation with true on success or false on failure.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Waits for consume response
 */
class PurchaseConsumeListener(
    private val continuation: CancellableContinuation<Boolean>,
    private val activity: PurchaseActivity
) : ConsumeResponseListener {
    /**
     * The continuation can be resumed only once, so this callback must fire once per listener.
     */
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        val code = billingResult.responseCode
        val debugMsg = billingResult.debugMessage
        // Any code other than OK takes the failure branch.
        if (code == BillingClient.BillingResponseCode.OK) {
            println("[BILLING] Purchase consumed: $purchaseToken - $debugMsg")
            continuation.resume(true)
        } else {
            // The same fixed text is shown for every failing code; the real code is not shown.
            val errorMsg = "Error connecting to Google Play."
            println("[BILLING] Purchase error: $errorMsg")
            activity.showError("Purchase Error", errorMsg)
            continuation.resume(false)
        }
    }
}
