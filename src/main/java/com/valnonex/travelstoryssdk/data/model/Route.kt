/*
 * Holds one route's full content in a serializable data class: its definition, tracks, geotags,
 * media, assets, organizations, maps, coupons and other lists, plus mutable per-device fields. The
 * distance field keeps its constructor value until consolidate is called with a Context, which
 * replaces it with the whole-mile distance from the device location to the route's coordinates.
 * The other methods only read route fields: filteringData builds search text, duration and
 * durationAbr format the length in minutes, and linkEnabled checks subtitle and status.
 */
package com.valnonex.travelstoryssdk.data.model

import android.content.Context
import com.valnonex.travelstoryssdk.data.Location
import com.valnonex.travelstoryssdk.extensions.getUsState
import java.io.Serializable
import kotlin.math.floor

data class Route(
    val route: RouteDefinition,
    val tracks: List<Track>,
    val geotags: List<Geotag>,
    val images: List<Image>,
    val music: List<Music>,
    val assets: AssetList,
    val orgs: List<Organization>,

    val mapOverlays: List<Basemap>,
    val indoorMaps: List<IndoorMap>,
    val ecoupons: List<Coupon>,
    val scavengers: List<Scavenger>,
    val advertisements : List<Advertisement>?,

    var distance : Int,
    var routeKey : String = "",

    var isDownloading:Boolean = false,

    val regression: Reg? = null,

    val visitorTracking: List<VisitorTrackingData>? = null,
    val webGeotags: List<WebGeotag>? = null
): Serializable {

    /**
     * Recomputed on every read: artist ids from music with duplicates dropped, in order of first
     * appearance.
     */
    val artists: List<Int> get() = music.map { it.artist }.distinct()

    // Builds string that is matched by search string
    fun filteringData(): String {


        // Commas become spaces so each keyword is its own token, and the state appears both as
        // stored and through getUsState, so a search can match either form.
        return if (route.keywords != null)
            route.keywords.replace(',', ' ') + " ${route.title}" + " ${route.state} ${getUsState(route.state)}  ${route.type}"
        else
            "${route.title} ${route.state} ${getUsState(route.state)}  ${route.type}"

    }

    fun descript(): String {
        val builder = StringBuilder()
        builder.append("${route.id} - ${route.subtitle}\n")
        builder.append("Tracks: ${tracks.size}\n")
        builder.append("Geotags: ${geotags.size}\n")
        builder.append("Images: ${images.size}\n")
        builder.append("Music : ${music.size}\n")
        builder.append("Assets:\n")
        builder.append("    onDemand: ${assets.ondemand.size}\n")
        builder.append("    required: ${assets.required.size}\n")
        builder.append("    route: ${assets.route.size}\n")
        builder.append("Orgs  : ${orgs.size}")
        builder.append("\nUUID: ${route.uuid}")
        builder.append("Keywords: ${route.keywords}")
        return builder.toString()
    }

    fun consolidate(context: Context) {
        // toInt truncates, so 12.9 miles is stored as 12.
        distance = Location(context).getDistanceInMiles(route.lat, route.lng).toInt()

    }

    fun duration(): String {
        // Under 60 minutes the count is shown as is; otherwise the length is cut to whole tenths
        // of an hour and rounded to half hours, e.g. 100 min gives 16 tenths, fraction 0.6, so
        // "1.5 hours".
        val totalMinuteLength = route.length

        return when {
            totalMinuteLength < 60 -> "$totalMinuteLength minutes"
            else -> {
                // Length in tenths of an hour
                val duration = ((totalMinuteLength.toFloat() / 60)*10).toInt()
                val diff : Float = duration/10.0f
                // A fraction of 0.75 or more rounds up, as 108 min gives 1.8 and "2 hours"; below
                // 0.5 rounds down, as 70 min gives 1.1 and "1 hour".
                if ((diff-floor(diff)) >= 0.75) {
                    val newDuration = (duration/10)+1
                    if (newDuration == 1) {
                        "${newDuration} hour"
                    } else {
                        "${newDuration} hours"
                    }
                } else if ((diff-floor(diff)) >= 0.5) {
                    "${(duration/10)}.5 hours"
                } else {
                    val newDuration = duration/10
                    if (newDuration == 1) {
                        "${newDuration} hour"
                    } else {
                        "${newDuration} hours"
                    }
                }

            }
        }
    }

    /**
     * Same rounding as duration with abbreviated units: 45 min stays "45 min" and 100 min becomes
     * "1.5 hrs".
     */
    fun durationAbr(): String {
        val totalMinuteLength = route.length

        return when {
            totalMinuteLength < 60 -> "$totalMinuteLength min"
            else -> {
                // Length in tenths of an hour
                val duration = ((totalMinuteLength.toFloat() / 60)*10).toInt()
                val diff : Float = duration/10.0f
                if ((diff-floor(diff)) >= 0.75) {
                    val newDuration = (duration/10)+1
                    if (newDuration == 1) {
                        "${newDuration} hr"
                    } else {
                        "${newDuration} hrs"
                    }
                } else if ((diff-floor(diff)) >= 0.5) {
                    "${(duration/10)}.5 hrs"
                } else {
                    val newDuration = duration/10
                    if (newDuration == 1) {
                        "${newDuration} hr"
                    } else {
                        "${newDuration} hrs"
                    }
                }

            }
        }
    }


    fun linkEnabled():Boolean {
        // The subtitle test is exact and case-sensitive, and any status other than "live" or
        // "unknown" returns false.
        return (!(route.subtitle == "COMING SOON") && (route.status == "live" || route.status == "unknown"))
    }

}
