/*
 * ApiResponse carrying a plain String result; reason is nullable, result is not.
 */
package com.valnonex.travelstoryssdk.data.model.api

data class StringApiResponse(
    override val reason: Reason?,
    override val result: String,
    override val success: Boolean
) : ApiResponse
