/*
 * Geographic point that measures distances and bearings to other points and decides whether it
 * falls inside a Geotag's trigger area. isInside picks a circle or polygon test from triggerMode.
 * For directional geotags, the circle test also builds a sector polygon and writes the geotag's
 * disabled flag, so calls with successive positions share state through that geotag.
 */
package com.valnonex.travelstoryssdk.data.model

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.valnonex.travelstoryssdk.services.PositionService
import java.io.Serializable
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

data class Position(var latitude: Double, var longitude: Double) : Serializable {
    @Suppress("unused")
    constructor(latLng: LatLng) : this(latLng.latitude, latLng.longitude)

    //distance in meters
    operator fun minus(otherLocation: Position): Double {
        return distanceTo(otherLocation)
    }

    /**
     * Haversine formula on a sphere of RADIUS_OF_EARTH_METERS: a is the squared half-chord and c
     * the central angle in radians, so the result is in meters.
     */
    fun distanceTo(otherLocation: Position): Double {
        val dLat = toRadians(otherLocation.latitude - this.latitude)
        val dLon = toRadians(otherLocation.longitude - this.longitude)
        val a =
            sin(dLat / 2) * sin(dLat / 2) + sin(dLon / 2) * sin(dLon / 2) * cos(toRadians(this.latitude)) * cos(
                toRadians(
                    otherLocation.latitude
                )
            )
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return RADIUS_OF_EARTH_METERS * c
    }

    /**
     * Treats degree differences as flat x/y, so 0 is due east and 90 due north, measured
     * counterclockwise and shifted into [0, 360).
     */
    fun angle2(otherLocation: Position): Double {
        var v = toDegrees(
            atan2(
                otherLocation.latitude - this.latitude,
                otherLocation.longitude - this.longitude
            )
        )
        if (v < 0.0) v += 360.0
        return v
    }

    /**
     * Initial great-circle bearing, clockwise from north, so 0 is north and 90 east, normalized
     * into [0, 360).
     */
    fun angle(otherLocation: Position): Double {
        val longitudeDifference = toRadians(otherLocation.longitude - this.longitude)
        val lat1 = toRadians(this.latitude)
        val lat2 = toRadians(otherLocation.latitude)
        val v = toDegrees(
            atan2(
                sin(longitudeDifference) * cos(lat2),
                cos(lat1) * sin(lat2) -
                        sin(lat1) * cos(lat2) * cos(longitudeDifference)
            )
        )
        return if (v < 0.0) v + 360.0 else v
    }

    private fun toRadians(v: Double): Double {
        return v * (PI / 180.0)
    }

    /**
     * Prints longitude before latitude.
     */
    override fun toString(): String {
        return "($longitude,$latitude)"
    }

    private fun toDegrees(v: Double): Double {
        return v * (180.0 / PI)
    }

    fun isInside(p: Geotag?): Boolean {
        if (p == null || p.triggerMode == null) return false

        return if (p.triggerMode == "RADIAL") {
            isInsideRadial(p)
        } else if (p.triggerMode == "POLYGON") {
            isInsidePolygon(p)
        } else {
            // Any other triggerMode value falls back to the circle test.
            isInsideRadial(p)
        }
    }

    private fun isInsideRadial(geotag: Geotag): Boolean {
        // A point inside the circle but outside the sector sets disabled, and the geotag then
        // stays off until a later position leaves the circle; both of these transitions return
        // false.
        if (geotag.directional) {
            return when {
                geotag.disabled && !isInsideCircle(geotag) -> {
                    geotag.disabled = false
                    PositionService.debugLog("Re-enabling geotag: ${geotag.title}")
                    false
                }
                !geotag.disabled && isInsideCircle(geotag) && !isInsideSector(geotag) -> {
                    PositionService.debugLog("Disabling geotag: ${geotag.title}")
                    geotag.disabled = true
                    false
                }
                !geotag.disabled && isInsideSector(geotag) -> true
                else -> false
            }
        } else {
            return isInsideCircle(geotag)
        }
    }

    private fun isInsideCircle(geotag: Geotag): Boolean {
        return Position(geotag.lat, geotag.lng).distanceTo(this) < geotag.radius
    }

    // approximates the sector as a polygon: the center plus 33 points along the arc
    private fun isInsideSector(geotag: Geotag): Boolean {
        val center = LatLng(geotag.lat, geotag.lng)
        // 450 - angleCenter turns a counterclockwise-from-east angle into a clockwise-from-north
        // heading, then half the width is subtracted. For example, angleCenter 90 with width 60
        // gives 0 - 30 + 360 = 330, so the arc runs from 330 to 390 degrees.
        val angleStart =
            (360 + ((450 - geotag.angleCenter).rem(360) - geotag.angleWidth / 2)).rem(360)
        val list: MutableList<LatLng> = mutableListOf(center)
        // i / 32 steps from angleStart to angleStart + angleWidth, both ends included.
        for (i in 0..32)
            list.add(center.getLatLong(geotag.radius.toDouble(), angleStart + 1.0 * i / 32 * geotag.angleWidth))

        return PolyUtil.containsLocation(LatLng(this.latitude, this.longitude), list, true)
    }

    private fun isInsidePolygon(geotag: Geotag): Boolean {
        return PolyUtil.containsLocation(
            LatLng(this.latitude, this.longitude),
            geotag.polygon_2,
            true
        )
    }

    /**
     * Offsets by radiusMeters along a compass heading using a flat local approximation, with the
     * east offset scaled by 1 / cos(latitude) to turn meters into degrees of longitude.
     */
    private fun LatLng.getLatLong(radiusMeters: Double, heading: Double): LatLng {
        val headingRad = Math.toRadians(heading)
        val deltaEast = radiusMeters * sin(headingRad)
        val deltaNorth = radiusMeters * cos(headingRad)
        return LatLng(
            this.latitude + deltaNorth / RADIUS_OF_EARTH_METERS * (180 / Math.PI),
            this.longitude + (deltaEast / RADIUS_OF_EARTH_METERS) * (180 / Math.PI) / cos(
                this.latitude * (Math.PI / 180)
            )
        )
    }

    companion object {
        private const val RADIUS_OF_EARTH_METERS = 6371009.0
    }
}
