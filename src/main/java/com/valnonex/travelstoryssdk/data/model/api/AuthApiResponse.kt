/*
 * ApiResponse whose result is an Auth value, which is required at construction.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.Auth

data class AuthApiResponse(
    override val reason: Reason?,
    override val result: Auth,
    override val success: Boolean
): ApiResponse
