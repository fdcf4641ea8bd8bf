/*
 * ApiResponse with no payload: result defaults to Unit, so callers supply only the reason and
 * success.
 */
package com.valnonex.travelstoryssdk.data.model.api

data class EmptyApiResponse(
    override val reason: Reason?,
    override val result: Unit = Unit,
    override val success: Boolean
): ApiResponse
