/*
 * Carries one validity flag, false unless set, and is Serializable.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class ValidateAccount(
    val valid: Boolean = false
):Serializable
