/*
 * ApiResponse whose result may hold a non-null value of any type.
 */
package com.valnonex.travelstoryssdk.data.model.api

data class AnyApiResponse(
    override val reason: Reason?,
    override val result: Any,
    override val success: Boolean
): ApiResponse
