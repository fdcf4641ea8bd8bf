/*
 * Links a geotag number to a URL with a threshold, Serializable.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class WebGeotag(
        val id: Int,
        val geotag: Int,
        val url: String,
        val threshold: Int
):Serializable
