/*
 * Serializable route record that sets its mutable distance in whole miles from the device
 * location, decides whether its link is enabled, and builds a search string. closestCoordinate is
 * transient, so it is not written when the object is serialized.
 */
package com.valnonex.travelstoryssdk.data.model

import android.content.Context
import android.location.Location

import com.valnonex.travelstoryssdk.extensions.getUsState

import java.io.Serializable

import kotlin.math.roundToInt

data class DRO(
        val id: Int,
        val key: String,
        val mod: String,
        val title: String,
        val subtitle: String,
        val state: String,
        val lat: Double,
        val lng: Double,
        val type: String,
        val status: String,
        val private: Boolean,
        val passcode: String,
        val premium: Boolean,
        val flag: String,
        val live: Boolean,
        val keywords: String,
        var distance: Int,
        val discoveryImage: String,
        val regression: Reg,
        val languages: String,
        val popovers: List<Popover>?,
        val tourAlerts: List<TourAlert>,
        @Transient var closestCoordinate: Location,
        val hidden: Boolean
) : Serializable {

    /**
     * Takes both distance and closest coordinate from the regression, then falls back to the
     * straight-line distance if the regression gives 0.
     */
    fun consolidate(context: Context) {
        val location = com.valnonex.travelstoryssdk.data.Location(context)

        if (regression != null) {
            distance = location.getRegDisctanceInMiles(regression)
            closestCoordinate = location.calcDistanceWithRegReturningLocation(regression)
        } else {
            distance = location.getDistanceInMiles(lat, lng).roundToInt()
        }

        // The fallback can still yield 0: a point 0.4 miles away rounds to 0.
        if (distance == 0) {
            distance = location.getDistanceInMiles(lat, lng).roundToInt()
        }
    }

    /**
     * Sets distance from lat/lng only, ignoring regression and leaving closestCoordinate
     * unchanged.
     */
    fun consolidateNoReg(context: Context) {
        val location = com.valnonex.travelstoryssdk.data.Location(context)

        distance = location.getDistanceInMiles(lat, lng).roundToInt()

    }

    /**
     * Case-sensitive: needs subtitle not exactly "COMING SOON" and status "live" or "unknown".
     */
    fun linkEnabled() = subtitle != "COMING SOON" && (status == "live" || status == "unknown")

    // Utility
    fun filteringData(): String {
        return if (keywords != null && title != null && state.getUsState() != null && state != null) {
            // Commas in keywords become spaces, so "lake,hike" yields "lake hike", then title,
            // state, the getUsState result and, after two spaces, type.
            keywords.replace(',', ' ') + " " + title + " " + state + " " + state.getUsState() + "  " + type
        } else {
            title + " " + type
        }
    }
}
