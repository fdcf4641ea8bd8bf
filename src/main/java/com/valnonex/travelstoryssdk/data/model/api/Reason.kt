/*
 * Pairs an integer code with a text description; the response types hold it as a nullable reason.
 */
package com.valnonex.travelstoryssdk.data.model.api

data class Reason(
    val code: Int,
    val description: String
)
