/*
 * ApiResponse carrying a Description result; the reason may be null, and success is required.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.Description

data class DescriptionApiResponse(
    override val reason: Reason?,
    override val result: Description,
    override val success: Boolean
): ApiResponse
