/*
 * ApiResponse carrying a non-null DGO result alongside the reason and the success flag.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.DGO

data class DGOApiResponse(
    override val reason: Reason?,
    override val result: DGO,
    override val success: Boolean
): ApiResponse
