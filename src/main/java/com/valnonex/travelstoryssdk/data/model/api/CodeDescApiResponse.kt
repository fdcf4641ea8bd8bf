/*
 * ApiResponse carrying a CodeDesc result together with the nullable reason and the success flag.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.CodeDesc

data class CodeDescApiResponse(
    override val reason: Reason?,
    override val result: CodeDesc,
    override val success: Boolean
): ApiResponse
