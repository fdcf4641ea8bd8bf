/*
 * Serializable image entry with URL, caption, index and geotag id.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class Image(
    val id: Int,
    val geotag: Int,
    val url: String,
    val caption: String,
    val index: Int
) : Serializable
