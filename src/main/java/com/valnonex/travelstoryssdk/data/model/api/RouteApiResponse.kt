/*
 * Response carrying a single Route as its result, with a success flag and a nullable Reason.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.Route

data class RouteApiResponse(
    override val reason: Reason?,
    override val result: Route,
    override val success: Boolean
) : ApiResponse
