/*
 * Tracks the device position and measures distances from it, chiefly to a straight segment given
 * by a Reg's two end points. The position lives in a delegated property keyed "location" whose
 * default of 0,0 means unset. init seeds it from the fused provider's last known location, and
 * getLocation can refine it with a one-shot GPS fix. The segment methods build a triangle from the
 * user and the two end points using the distance helpers. They then use the law of cosines to pick
 * either the nearer end point or the perpendicular foot on the segment. The distance helpers
 * return 0 when a point they check is 0,0.
 */
package com.valnonex.travelstoryssdk.data

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.valnonex.travelstoryssdk.data.model.Position
import com.valnonex.travelstoryssdk.data.model.Reg
import com.valnonex.travelstoryssdk.extensions.DelegatesExt
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.sqrt

class Location(val context: Context) {
    private var locationManager: LocationManager? = null
    /**
     * Reads and writes go through DelegatesExt.preference under the key "location". Position(0.0,
     * 0.0) is the default, and the code compares against it to mean no position yet.
     */
    var location: Position by DelegatesExt.preference(context, "location", Position(0.0, 0.0))

    init {
        // Seeding happens only while the stored value is still the default, so a position written
        // earlier is kept. The success callback arrives asynchronously, so reads right after
        // construction may still see 0,0, and a null last location leaves the value unchanged.
        if (location == Position(0.0, 0.0)) {
            println("[POS] Initializing location")
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
            fusedLocationProviderClient.lastLocation.also {
                it.addOnSuccessListener { loc ->
                    if (loc != null) {
                        location = Position(loc.latitude, loc.longitude)
                        println("[POS] Location init: (${location.latitude},${location.longitude})")
                    }
                }
            }
        }
    }

    /**
     * One-shot listener: the first GPS fix is stored and the listener unregisters itself, so each
     * getLocation call yields at most one update.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(newLocation: android.location.Location) {
            location = Position(newLocation.latitude, newLocation.longitude)
            println("[POS] Location set (${location.latitude},${location.longitude})")
            locationManager?.removeUpdates(this)
        }

        override fun onProviderDisabled(provider: String) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
    }

    fun getLocation() {
        println("[POS] getLocation")
        // Without fine-location permission nothing is requested and the stored position stays as
        // it was.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            // Permission not granted
            println("[POS] getLocation failed - No permission")
            return
        }
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (hasGPSDevice(context)) {
            // A minimum time of 0 and a minimum distance of 0 take the first fix as soon as it
            // arrives, and the listener then removes itself.
            locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                0L,
                0f,
                locationListener
            )
        }
    }

    /**
     * Depends on locationManager, which getLocation assigns first; while it is null this returns
     * false.
     */
    fun hasGPSDevice(context: Context): Boolean {
        return locationManager?.allProviders?.contains(LocationManager.GPS_PROVIDER) ?: return false
    }

    /**
     * Returns the point of the reg segment nearest to the stored position. That is an end point
     * when the perpendicular foot falls outside the segment, and the foot itself otherwise.
     */
    fun calcDistanceWithRegReturningLocation(reg: Reg): android.location.Location {
        val locStart = android.location.Location("")
        locStart.latitude = reg.lat1
        locStart.longitude = reg.lng1
        val locEnd = android.location.Location("")
        locEnd.latitude = reg.lat2
        locEnd.longitude = reg.lng2

        val distStartLoc = getDistanceInMeters(locStart.latitude, locStart.longitude)
        val distEndLoc = getDistanceInMeters(locEnd.latitude, locEnd.longitude)
        val distStartEnd = getDistanceInMetersFromPoint(locStart.latitude, locStart.longitude,
            locEnd.latitude, locEnd.longitude)

        // Here the triangle is degenerate, with start lying on the way from the user to end, so
        // the ratio fed to acos below would sit at the edge of its domain. The nearer end point is
        // returned directly instead.
        if (distStartLoc + distStartEnd <= distEndLoc) {
            return if (distStartLoc < distEndLoc) {
                locStart
            } else {
                locEnd
            }
        }

        // The law of cosines gives the triangle's angles at start and end. Example: with the user
        // 3000 m from start, 5000 m from end and a 4000 m segment, cos(angStart) = (9e6 + 16e6 −
        // 25e6) / (2·3000·4000) = 0, so angStart = 90°.
        val angStart = acos((distStartLoc.pow(2) + distStartEnd.pow(2) - distEndLoc.pow(2)) / (2 * distStartLoc * distStartEnd))
        val angEnd = acos((distEndLoc.pow(2) + distStartEnd.pow(2) - distStartLoc.pow(2)) / (2 * distEndLoc * distStartEnd))

        // An obtuse angle at an end point means the perpendicular foot lies beyond that end, so
        // that end is the nearest point of the segment.
        if (angEnd > PI / 2) {
            return locEnd
        }
        if (angStart > PI / 2) {
            return locStart
        }

        // distWithLine is the perpendicular distance from the user to the line, and distStart is
        // the distance along the segment from start to the foot. In the example above, angStart =
        // 90° gives distWithLine = 3000 and distStart = 0.
        val distWithLine = distStartLoc * sin(angStart)
        val distStart = sqrt(distStartLoc.pow(2) - distWithLine.pow(2))
        // locLat1 is the corner with start's latitude and end's longitude. It forms a right
        // triangle whose east-west leg runs from start to locLat1 and whose north-south leg runs
        // from locLat1 to end, and the atan of their ratio is the segment's angle from the
        // east-west axis.
        val locLat1 = android.location.Location("")
        locLat1.latitude = locStart.latitude
        locLat1.longitude = locEnd.longitude
        val distStartToPerpend = getDistanceInMetersFromPoint(locLat1.latitude,
            locLat1.longitude, locStart.latitude, locStart.longitude)
        val angLat1ToStart = atan(getDistanceInMetersFromPoint(
            locLat1.latitude, locLat1.longitude, locEnd.latitude,locEnd.longitude
        ) / distStartToPerpend)
        // The along-segment distance is split into east and north parts, each signed by the
        // direction from start to end.
        val detLng = distStart * cos(angLat1ToStart) * (locEnd.longitude - locStart.longitude).sign
        val detLat = distStart * sin(angLat1ToStart) * (locEnd.latitude - locStart.latitude).sign
        val perpdLocation = android.location.Location("")
        // Meter offsets become degrees by dividing by 6378137 and multiplying by 180/PI. The
        // longitude offset is also divided by cos(latitude), because a degree of longitude shrinks
        // away from the equator.
        perpdLocation.latitude = locStart.latitude + (180/ PI) * (detLat / 6378137)
        perpdLocation.longitude = locStart.longitude +(180 / PI) * (detLng / (6378137 * cos(locStart.latitude * PI / 180)))
        return perpdLocation
    }

    /**
     * Uses the same triangle logic as calcDistanceWithRegReturningLocation but returns the
     * distance rather than the point, truncated to whole miles: 2500 m is 2500 / 1609.344 ≈ 1.55,
     * reported as 1.
     */
    fun getRegDisctanceInMiles(reg: Reg) : Int {
        val locStart = android.location.Location("")
        locStart.latitude = reg.lat1
        locStart.longitude = reg.lng1

        val locEnd = android.location.Location("")
        locEnd.latitude = reg.lat2
        locEnd.longitude = reg.lng2

        val distStartLoc = getDistanceInMeters(locStart.latitude, locStart.longitude)
        val distEndLoc = getDistanceInMeters(locEnd.latitude, locEnd.longitude)
        val distStartEnd = getDistanceInMetersFromPoint(locStart.latitude, locStart.longitude,
            locEnd.latitude, locEnd.longitude)
        val metersDistance: Double

        if (distStartLoc + distStartEnd <= distEndLoc) {
            metersDistance = if (distStartLoc < distEndLoc) {
                distStartLoc
            } else {
                distEndLoc
            }
            return (metersDistance / 1609.344).toInt()
        }

        val angStart = acos((distStartLoc.pow(2) + distStartEnd.pow(2) - distEndLoc.pow(2)) / (2 * distStartLoc * distStartEnd))
        val angEnd = acos((distEndLoc.pow(2) + distStartEnd.pow(2) - distStartLoc.pow(2)) / (2 * distEndLoc * distStartEnd))

        if (angEnd > PI / 2) {
            return (distEndLoc / 1609.344).toInt()
        }
        if (angStart > PI / 2) {
            return (distStartLoc / 1609.344).toInt()
        }

        // Inside the segment's span the answer is the perpendicular distance to the line.
        val distWithLine = distStartLoc * sin(angStart)
        metersDistance = distWithLine
        return (metersDistance / 1609.344).toInt()
    }

    /*
    Checks if the user is within a certain distance of the regression line of the location data points.

    Parameters:
        reg: The regression line object.
        maxDistanceMiles: The maximum distance in miles for the user to be considered within proximity.

    Returns:
        Pair<Boolean, Pair<Double, Double>?>: A pair where the first element indicates if the user is within the
        maximum distance, and the second element is an optional pair of latitude and longitude coordinates (Double, Double),
        or null if the user is not in the near proximity.
    */
    fun isWithinDistanceOfReg(reg: Reg, maxDistanceMiles: Double = 100.0): Pair<Boolean, Pair<Double, Double>?> {
        // Log the user's current location
        Log.d("Analytics", "isWithinDistanceOfReg: Checking distance to regression line")
        Log.d("Analytics", "Current location: lat=${location.latitude}, lng=${location.longitude}")
        Log.d("Analytics", "Regression line: lat1=${reg.lat1}, lng1=${reg.lng1}, lat2=${reg.lat2}, lng2=${reg.lng2}")
        // Calculate the distance in miles between the user's location and the regression line
        val distanceInMiles = getRegDisctanceInMiles(reg)
        // distanceInMiles is already truncated, so a true distance of 100.9 miles counts as 100
        // and passes the default limit of 100.0.
        val isWithinDistance = distanceInMiles <= maxDistanceMiles

        // Log the calculated distance and whether the user is within the maximum distance
        Log.d("Analytics", "Distance to regression line: $distanceInMiles miles, maxDistance: $maxDistanceMiles miles, isWithinDistance: $isWithinDistance")

        // Return true if the user is within the maximum distance, along with the latitude and longitude of the closest point on the regression line
        return if (isWithinDistance) {
            // The nearest point is computed only when the check passes; otherwise the second
            // element is null.
            val closestPoint = calcDistanceWithRegReturningLocation(reg)
            Log.d("Analytics", "User is within distance. Closest point: lat=${closestPoint.latitude}, lng=${closestPoint.longitude}")
            Pair(true, Pair(closestPoint.latitude, closestPoint.longitude))
        } else {
            // Return false if the user is not within the maximum distance
            Log.d("Analytics", "User is not within distance")
            Pair(false, null)
        }
    }

    /**
     * Gives the straight distance between two given points, independent of the stored position. It
     * returns 0 when the first point is 0,0, without checking the second.
     */
    fun getDistanceInMetersFromPoint(lat1: Double, lng1: Double, lat2: Double, lng2: Double) : Double {
        if (lat1 == 0.0 && lng1 == 0.0) {
            return 0.0
        }

        val locStart = android.location.Location("")
        locStart.latitude = lat1
        locStart.longitude = lng1
        val locEnd = android.location.Location("")
        locEnd.latitude = lat2
        locEnd.longitude = lng2

        return locStart.distanceTo(locEnd).toDouble()
    }

    fun getDistanceInMiles(targetLat: Double, targetLon: Double): Double {
        if (targetLat == 0.0 && targetLon == 0.0) {
            return 0.0
        }

        val locStart = android.location.Location("")
        // A new Location starts at 0,0, so the start always takes the stored position. If that is
        // still the default 0,0, the result is 0 rather than a distance from the origin.
        if (locStart.latitude == 0.0 && locStart.longitude == 0.0) {
            locStart.latitude = location.latitude
            locStart.longitude = location.longitude
        }
        if (locStart.latitude == 0.0 && locStart.longitude == 0.0) {
            return 0.0
        }

        val locTarget = android.location.Location("")
        locTarget.longitude = targetLon
        locTarget.latitude = targetLat
        locStart.longitude = location.longitude
        locStart.latitude = location.latitude

        // distanceTo returns meters as a Float, and dividing by 1609.344 meters per mile gives
        // miles, e.g. 16093.44 m → 10.0.
        return locStart.distanceTo(locTarget) / 1609.344
    }

    /**
     * Works like getDistanceInMiles but returns meters. The segment calculations use it, so an
     * unset position makes both user distances 0.
     */
    fun getDistanceInMeters(targetLat: Double, targetLon: Double): Double {
        if (targetLat == 0.0 && targetLon == 0.0) {
            return 0.0
        }

        val locStart = android.location.Location("")
        if (locStart.latitude == 0.0 && locStart.longitude == 0.0) {
            locStart.latitude = location.latitude
            locStart.longitude = location.longitude
        }
        if (locStart.latitude == 0.0 && locStart.longitude == 0.0) {
            return 0.0
        }

        val locTarget = android.location.Location("")
        locTarget.longitude = targetLon
        locTarget.latitude = targetLat
        locStart.longitude = location.longitude
        locStart.latitude = location.latitude

        return locStart.distanceTo(locTarget).toDouble()
    }

    /**
     * Gives the miles between two given points, or 0 when the first point is 0,0.
     */
    fun getDistanceBetweenInMiles(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        if (lat1 == 0.0 && lng1 == 0.0) {
            return 0.0
        }

        val locStart = android.location.Location("")
        val locEnd = android.location.Location("")
        locStart.latitude = lat1
        locStart.longitude = lng1
        locEnd.latitude = lat2
        locEnd.longitude = lng2
        return locStart.distanceTo(locEnd) / 1609.344
    }
}
