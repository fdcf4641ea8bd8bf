/*
 * Pairs a numeric response code with a description and, unlike its siblings, is not Serializable.
 */
package com.valnonex.travelstoryssdk.data.model

data class CodeDesc(
    val responseCode: Int,
    val desc: String
)
