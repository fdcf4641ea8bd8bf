/*
 * ApiResponse holding one ValidateAccount result; reason is declared nullable while result and
 * success are not.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.ValidateAccount

data class ValidateAccountApiResponse(
    override val reason: Reason?,
    override val result: ValidateAccount,
    override val success: Boolean
): ApiResponse
