/*
 * Serializable geotag preview holding display text, audio URL and link, plus a derived filename.
 */
package com.valnonex.travelstoryssdk.data.model

import com.valnonex.travelstoryssdk.extensions.md5
import java.io.Serializable

data class GeotagPreview(
    val id: Int,
    val live: Boolean,
    val routeKey: String,
    val title: String,
    val subtitle: String,
    val text: String,
    val audioUrl: String,
    val dynamicLink: String
) : Serializable {

    /**
     * Rebuilt on every read from the md5 extension of text, with a .file suffix appended.
     */
    val textFilename: String
        get() = "${text.md5()}.file"
}
