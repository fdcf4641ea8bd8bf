/*
 * Models one downloadable asset whose local file name is the md5 of its url plus a .file suffix.
 * Equality and hash both follow that name, so assets sharing a url match even when their other
 * fields differ.
 */
package com.valnonex.travelstoryssdk.data.model

import com.valnonex.travelstoryssdk.extensions.md5
import java.io.Serializable

data class Asset(
    val id: Int,
    val live: Boolean,
    val type: String,
    val url: String,
    val flags: String,
    var size: Long,
    var lastModifiedServer: Long,
    var progress: Long,
    var downloaded: Boolean,
    val order: Int = 0
) : Serializable {

    /**
     * Recomputed from url on every access.
     */
    val filename:String
        get() {
            return "${url.md5()}.file"
        }
    // Assets are considered the same when they map to the same local file
    override fun equals(other: Any?): Boolean {
        if(other is Asset) return this.filename == other.filename
        // Non-Asset values fall back to reference equality.
        return super.equals(other)
    }
    /**
     * Uses the same key as equals, so hashed sets and maps stay consistent.
     */
    override fun hashCode(): Int {
        return filename.hashCode()
    }
    companion object {
        const val TYPE_KML = "kml"
        const val PREVIEW_IMAGE = "preview_image"
        const val TYPE_AUDIO_INTRO = "audio_intro"
        const val TYPE_TIERED_AUDIO_INTRO = "tiered_audio_intro"
        const val TYPE_FLOOR_PLAN = "floorplan"
        const val TYPE_GEOTAG_TIMECODE = "geotag_timecode"
        const val TYPE_AD_IMAGE = "ad_image"
        const val TYPE_CONNECT_IMAGE = "connect_image"
        const val TYPE_CONNECT_LOGO = "connect_logo"
        const val TYPE_CUSTOM_PIN = "custom_pin"
        const val TYPE_FUN_FACT = "fun_fact"
        const val OTHER = "other"
    }
}
