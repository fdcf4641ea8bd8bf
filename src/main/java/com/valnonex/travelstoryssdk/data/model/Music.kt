/*
 * Serializable track record holding its URL, title and artist.
 */
package com.valnonex.travelstoryssdk.data.model

import com.valnonex.travelstoryssdk.extensions.md5
import java.io.Serializable

data class Music(
        val id: Int,
        val live: Boolean,
        val title: String,
        val artist: Int,
        val artistName: String,
        val url: String
) : Serializable {
    /**
     * Derived from the URL on each read, so equal URLs share one file name.
     */
    val filename: String
        get() = url.md5() + ".file"
}
