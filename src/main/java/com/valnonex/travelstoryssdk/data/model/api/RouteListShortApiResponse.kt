/*
 * ApiResponse whose result maps each string key to a list of DRO.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.DRO

data class RouteListShortApiResponse(
    override val reason: Reason?,
    override val result: Map<String, List<DRO>>,
    override val success: Boolean
): ApiResponse
