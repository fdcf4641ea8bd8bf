/*
 * Holds a tour's settings and display texts and decides whether the tour is shown. checkDates uses
 * the live flag when no start date is set, and otherwise a month-and-day window that repeats each
 * year.
 */
package com.valnonex.travelstoryssdk.data.model

import android.util.Log
import java.io.Serializable
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime

data class Track(val id : Int,
                 val live : Boolean,
                 val title: String,
                 val description : String,
                 val icon : String,
                 val kmlBanner : String,
                 val kmlOverlay : String,
                 val intro : Int,
                 val second_intro : Int,
                 val curatedIntro : Int,
                 val aboutTag : Int,
                 val org : Int,
                 val overrideConnect : Boolean,
                 val connectBanner : String?,
                 val connectName: String?,
                 val connectBody: String?,
                 val connectAction : String?,
                 val overrideTourTitle : String?,
                 val overrideIntroTitle : String?,
                 val startDate: Long,
                 val endDate: Long,
                 val overridePresentedBy: String?,
                 val order: Int = 0): Serializable {

    fun checkDates() : Boolean {
        // A zero start date means no window is set, and endDate is then ignored.
        if (startDate == 0L) {
            return live
        }
        val now = LocalDate.now()
        // Timestamps become dates in the device's default time zone, so the day a value maps to
        // depends on that zone.
        val start = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startDate), ZoneId.systemDefault()).toLocalDate()
        val end = ZonedDateTime.ofInstant(Instant.ofEpochMilli(endDate), ZoneId.systemDefault()).toLocalDate()
        // One fixed year leaves only month and day to compare; 2000 is a leap year, so 29 February
        // survives the change.
        val nowWithoutYear = now.withYear(2000)
        val startWithoutYear = start.withYear(2000)
        val endWithoutYear = end.withYear(2000)
        // Both ends count as inside. Example: start 1 December, end 15 January; 10 January shows,
        // while 1 March, before the start and after the end, stays hidden.
        Log.d("Track", "Now: " + nowWithoutYear.toString() + ", Start: " + startWithoutYear.toString() + ", End: " + endWithoutYear.toString())
        // When the end falls before the start, the window wraps around the new year
        val show = if (endWithoutYear.isBefore(startWithoutYear)) !(nowWithoutYear.isBefore(startWithoutYear) && nowWithoutYear.isAfter(endWithoutYear)) else !(nowWithoutYear.isBefore(startWithoutYear) || nowWithoutYear.isAfter(endWithoutYear))
        Log.d("Track", "$title - Should show: $show")

        return show
    }
}
