/*
 * Response whose result is a single Int, with a success flag and a nullable Reason.
 */
package com.valnonex.travelstoryssdk.data.model.api

data class IntApiResponse(
    override val reason: Reason?,
    override val result: Int,
    override val success: Boolean
) : ApiResponse
