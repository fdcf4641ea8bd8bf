/*
 * Holds one serializable geotag record in which only disabled can change after construction.
 * Getters derive values from its strings: md5-based filenames for text, audio and video,
 * comma-split lists of previous and next sets, and a parsed list of polygon vertices.
 */
package com.valnonex.travelstoryssdk.data.model

import com.google.android.gms.maps.model.LatLng
import com.valnonex.travelstoryssdk.extensions.md5
import java.io.Serializable

data class Geotag(

    val id: Int,
    val live: Boolean,
    val geotagkey: String,
    val track: Int,
    val tagIndex: Int,
    val prevSet: String,
    val nextSet: String,
    val triggerOnce: Boolean,
    val pin: Int,
    val touchable: Boolean,
    val title: String,
    val subtitle: String,
    val lat: Double,
    val lng: Double,
    val triggerMode: String,
    val radius: Float,
    val polygon: String,
    val directional: Boolean,
    val angleCenter: Int,
    val angleWidth: Int,
    val text: String,
    val audioURL: String,
    val videoURL: String,
    val hidden: Boolean,
    var disabled: Boolean = false,
    val coupon: String,
    val couponDescription: String,
    val beaconFloor: String,
    val beacon: String,
    val flags: String,
    val dynamicLink: String,
    val beaconRadius: Int,
    val trackOrder: Int = 0
) : Serializable {

    companion object {
        const val TRIGGER_RADIAL = "RADIAL"
        const val TRIGGER_POLYGON = "POLYGON"
        const val TRIGGER_BEACON = "BEACON"
    }

    /**
     * The name is the md5 of the text content itself plus ".file", so equal text gives the same
     * name.
     */
    val textFilename: String
        get() = text.md5() + ".file"

    val audioFilename: String
        get() = audioURL.md5() + ".file"

    fun getVideoFilename(): String {
        return videoURL.md5() + ".file"
    }

    /**
     * Blank entries are dropped but entries are not trimmed, so "a,,b" gives [a, b] and "a, b"
     * gives [a, " b"].
     */
    val prevSetList: List<String> get() = prevSet.split(",").filter { it.isNotBlank() }

    val nextSetList: List<String> get() = nextSet.split(",").filter { it.isNotBlank() }



    // Parses "lat lng" pairs separated by commas; malformed pairs are skipped
    val polygon_2: MutableList<LatLng> get() {
        val coords = mutableListOf<LatLng>()
        // A number that fails to parse ends the loop, so only pairs before it are returned.
        try {
            polygon.split(",").forEach {
                // A pair with extra spaces splits into more than two parts and is left out.
                val elements = it.split(" ")
                if (elements.size == 2)
                    coords.add(LatLng(elements[0].toDouble(), elements[1].toDouble()))
            }
        } catch (e: Exception) {
            println("Error on data format: [$polygon]")
        }
        return coords
    }
}
