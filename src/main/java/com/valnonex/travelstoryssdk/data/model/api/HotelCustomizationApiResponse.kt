/*
 * Response that implements ApiResponse, whose result maps string keys to HotelCustomization
 * values, alongside a success flag and a nullable Reason.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.HotelCustomization

data class HotelCustomizationApiResponse(
    override val reason: Reason?,
    override val result: Map<String, HotelCustomization>,
    override val success: Boolean
) : ApiResponse
