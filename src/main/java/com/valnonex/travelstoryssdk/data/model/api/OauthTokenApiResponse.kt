/*
 * Response whose result is a string-to-string map, with a success flag and a nullable Reason.
 */
package com.valnonex.travelstoryssdk.data.model.api

data class OauthTokenApiResponse(
    override val reason: Reason?,
    override val result: Map<String, String>,
    override val success: Boolean
) : ApiResponse
