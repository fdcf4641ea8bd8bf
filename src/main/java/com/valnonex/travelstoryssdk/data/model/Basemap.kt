/*
 * Basemap image record with its position, size, scale and Constraints, whose local file name is
 * the md5 of url plus .file.
 */
package com.valnonex.travelstoryssdk.data.model

import com.valnonex.travelstoryssdk.extensions.md5
import java.io.Serializable

data class Basemap(
    val id: Int,
    val route: Int,
    val url: String,
    val lat: Double,
    val lng: Double,
    val width: Int,
    val height: Int,
    val scale: Double,
    val constraints: Constraints,
    val flags: String
) : Serializable {

    val filename:String
        get() {
            return "${url.md5()}.file"
        }
}
