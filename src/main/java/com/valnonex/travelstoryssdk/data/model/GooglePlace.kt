/*
 * Serializable place record: LatLng coordinates plus a display name and address.
 */
package com.valnonex.travelstoryssdk.data.model

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

data class GooglePlace(
    val coordinates: LatLng,
    val name: String,
    val address: String
) : Serializable
