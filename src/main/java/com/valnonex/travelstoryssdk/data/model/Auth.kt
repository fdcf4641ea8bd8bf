/*
 * Serializable auth reply pairing a boolean result with a token string.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class Auth(
    val result: Boolean,
    val token: String
) : Serializable
