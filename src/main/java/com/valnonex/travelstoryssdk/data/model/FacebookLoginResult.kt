/*
 * Carries the outcome of a Facebook login: a success flag and an email string.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class FacebookLoginResult(
    val success: Boolean,
    val email: String
) : Serializable
