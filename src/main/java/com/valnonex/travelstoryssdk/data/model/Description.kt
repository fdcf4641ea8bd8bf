/*
 * Serializable wrapper around one description string, equal when the text matches.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class Description(val description: String) : Serializable
