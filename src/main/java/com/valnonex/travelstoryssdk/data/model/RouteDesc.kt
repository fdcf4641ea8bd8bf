/*
 * Serializable record pairing a route id and key with a modified value.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class RouteDesc(
    val id: Int,
    val key: String,
    val modified: Long
) : Serializable
