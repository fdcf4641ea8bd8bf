/*
 * Response carrying one PromotionCodeInfo as its result, alongside a success flag and a nullable
 * Reason.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.PromotionCodeInfo

data class PurchaseCodeApiResponse(
    override val reason: Reason?,
    override val result: PromotionCodeInfo,
    override val success: Boolean
) : ApiResponse
