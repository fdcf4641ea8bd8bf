/*
 * Response whose result is a two-level string-keyed map ending in PurchaseOwnedInfo values, with a
 * success flag and a nullable Reason.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.PurchaseOwnedInfo

data class PurchaseResultApiResponse(
    override val reason: Reason?,
    override val result: Map<String, Map<String, PurchaseOwnedInfo>>,
    override val success: Boolean
) : ApiResponse
