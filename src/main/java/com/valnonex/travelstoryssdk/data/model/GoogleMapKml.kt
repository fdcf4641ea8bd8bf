/*
 * Serializable pairing of a KML string with its LatLngBounds.
 */
package com.valnonex.travelstoryssdk.data.model

import com.google.android.gms.maps.model.LatLngBounds
import java.io.Serializable

data class GoogleMapKml(
    val kml: String,
    val bounds: LatLngBounds
) : Serializable
