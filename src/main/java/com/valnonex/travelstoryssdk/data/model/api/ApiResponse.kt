/*
 * Common shape for every typed response: a nullable reason, a non-null result and a success flag;
 * subtypes narrow result from Any to a concrete type.
 */
package com.valnonex.travelstoryssdk.data.model.api

interface ApiResponse {
    val reason: Reason?
    val result: Any
    val success: Boolean
}
