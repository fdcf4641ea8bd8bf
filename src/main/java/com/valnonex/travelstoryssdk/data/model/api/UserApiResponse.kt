/*
 * ApiResponse holding one User result, a success flag and a nullable reason.
 */
package com.valnonex.travelstoryssdk.data.model.api

import com.valnonex.travelstoryssdk.data.model.User

data class UserApiResponse(
    override val reason: Reason?,
    override val result: User,
    override val success: Boolean
): ApiResponse
