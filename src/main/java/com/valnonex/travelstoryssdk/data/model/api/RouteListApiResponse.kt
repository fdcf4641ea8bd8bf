/*
 * ApiResponse whose result maps string keys to RouteApiResponse objects.
 */
package com.valnonex.travelstoryssdk.data.model.api

data class RouteListApiResponse(
    override val reason: Reason?,
    override val result: Map<String, RouteApiResponse>,
    override val success: Boolean
): ApiResponse
