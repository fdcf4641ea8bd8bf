/*
 * Serializable value holding a single email string, with data-class equality.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class ApiEmail(val email: String) : Serializable
