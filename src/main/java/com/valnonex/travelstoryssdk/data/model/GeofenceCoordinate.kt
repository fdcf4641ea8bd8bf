/*
 * Bundles an Android Location with a radius into one mutable value.
 */
package com.valnonex.travelstoryssdk.data.model

import android.location.Location

data class GeofenceCoordinate(
        var location: Location,
        var radius: Double)
