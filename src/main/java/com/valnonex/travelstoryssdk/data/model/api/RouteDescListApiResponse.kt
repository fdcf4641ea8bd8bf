/*
 * Response whose result maps string keys to lists of RouteDesc, with a success flag and a nullable
 * Reason.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.RouteDesc

data class RouteDescListApiResponse(
    override val reason: Reason?,
    override val result: Map<String, List<RouteDesc>>,
    override val success: Boolean
) : ApiResponse
