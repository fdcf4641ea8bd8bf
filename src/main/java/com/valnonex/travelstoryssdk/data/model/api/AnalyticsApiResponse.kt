/*
 * ApiResponse carrying a String result that defaults to empty when it is omitted.
 */
package com.valnonex.travelstoryssdk.data.model.api

data class AnalyticsApiResponse(
    override val reason: Reason?,
    override val result: String = "",
    override val success: Boolean
): ApiResponse
