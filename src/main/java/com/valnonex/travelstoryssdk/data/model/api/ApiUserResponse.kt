/*
 * ApiResponse whose result is an ApiUser, which is non-null and required at construction.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.ApiUser

data class ApiUserResponse(
    override val reason: Reason?,
    override val result: ApiUser,
    override val success: Boolean
): ApiResponse
