/*
 * ApiResponse carrying a CompletionResult; the result is required, and only the reason may be
 * null.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.CompletionResult

data class CompletionResultApiResponse(
    override val reason: Reason?,
    override val result: CompletionResult,
    override val success: Boolean
): ApiResponse
