/*
 * Serializable result that carries only a single integer id.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class CompletionResult(
    val id: Int,
) : Serializable
