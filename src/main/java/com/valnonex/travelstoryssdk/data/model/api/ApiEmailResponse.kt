/*
 * ApiResponse carrying a non-null ApiEmail result alongside the nullable reason and the success
 * flag.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.ApiEmail

data class ApiEmailResponse(
    override val reason: Reason?,
    override val result: ApiEmail,
    override val success: Boolean
): ApiResponse
