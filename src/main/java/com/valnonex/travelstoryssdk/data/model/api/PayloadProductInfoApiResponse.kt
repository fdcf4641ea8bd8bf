/*
 * Response whose result maps string keys to PayloadProductInfo entries, with a success flag and a
 * reason that may be null.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.PayloadProductInfo

data class PayloadProductInfoApiResponse(
    override val reason: Reason?,
    override val result: Map<String, PayloadProductInfo>,
    override val success: Boolean
) : ApiResponse
