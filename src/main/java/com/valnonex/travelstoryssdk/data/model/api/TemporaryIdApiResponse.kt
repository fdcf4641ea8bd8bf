/*
 * ApiResponse holding a single TemporaryId result alongside the success flag and nullable reason.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.TemporaryId

data class TemporaryIdApiResponse(
    override val reason: Reason?,
    override val result: TemporaryId,
    override val success: Boolean
): ApiResponse
