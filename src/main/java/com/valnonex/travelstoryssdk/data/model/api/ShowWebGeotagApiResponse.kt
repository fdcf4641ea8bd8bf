/*
 * ApiResponse whose result maps string keys to Boolean values.
 */
package com.valnonex.travelstoryssdk.data.model.api

data class ShowWebGeotagApiResponse(
    override val reason: Reason?,
    override val result: Map<String, Boolean>,
    override val success: Boolean
): ApiResponse
