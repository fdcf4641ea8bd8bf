/*
 * Serializable indoor floor map for a route, with floor name, size and URL.
 */
package com.valnonex.travelstoryssdk.data.model

import com.valnonex.travelstoryssdk.extensions.md5
import java.io.Serializable

data class IndoorMap(
    val id: Int,
    val route: Int,
    val floor: Int,
    val floorName: String,
    val url: String,
    val width: Int,
    val height: Int
) : Serializable {

    /**
     * Rebuilt on every read from the md5 extension of url, plus a .file suffix.
     */
    val filename: String
        get() = "${url.md5()}.file"
}
