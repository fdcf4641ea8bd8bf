/*
 * Response whose result is a two-level string-keyed map ending in Purchase values, with a success
 * flag and a nullable Reason.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.Purchase

data class PurchaseListApiResponse(
    override val reason: Reason?,
    override val result: Map<String, Map<String, Purchase>>,
    override val success: Boolean
) : ApiResponse
