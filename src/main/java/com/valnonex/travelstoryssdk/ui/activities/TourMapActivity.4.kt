package com.valnonex.travelstoryssdk.ui.activities

import android.hardware.SensorEventListener
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.core.view.children
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.IndoorMap
import com.valnonex.travelstoryssdk.services.PositionService
import com.valnonex.travelstoryssdk.ui.controllers.RouteMapController
import java.util.Locale
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region

open class TourMapActivity : BaseActivity(), CoroutineScope, BeaconConsumer, SensorEventListener {
    private lateinit var routeMapController: RouteMapController
    private var indoorSorted: List<IndoorMap>? = null
    private var showingIndoor = false
    private var switched = false

    private fun setupList() {
        val linearLayout = binding.contentPanel
        linearLayout.removeAllViews()
        val allTags = route.geotags

        // Geotags are narrowed in steps: shown on the map, then in the current track, then live,
        // then sorted by title.
        val external = allTags.filter { shouldShowGeotagOnMap(it) }.toMutableList()
        val currentTrackTags = external.filter { it.track == track.id }.toMutableList()
        val liveTags = currentTrackTags.filter { it.live }.toMutableList()
        val finalTags = liveTags.sortedWith(compareBy { it.title }).toMutableList()

        val aboutTag = allTags.find { it.id == route.route.aboutTagId }

        // The list is built only when tags remain and the first org's id is not 74; otherwise the
        // list button is hidden.
        if (finalTags.size != 0 && route.orgs[0].id != 74) {
            // The about tag is not listed among the other tags
            val aboutWrapper = finalTags.findLast { (it.title == aboutTag?.title) }
            if (aboutWrapper != null) {
                finalTags.remove(aboutWrapper)
            }

            for (tag in finalTags) {
                val identifier = ""
                addGeotagItem(linearLayout, tag, route, identifier, this)
            }

            val cp = binding.contentPanel
            for (child in cp.children) {
            }
        } else {
            binding.buttonList.visibility = View.GONE
        }
    }

    fun openInfoWindowGeotag(geotag: Geotag) {
        routeMapController.openInfoWindowOfGeotag(geotag)
    }

    private fun switchLocation() {
        showingIndoor = !showingIndoor
        showMap(true)
        switched = false
    }

    private fun showMap(switching: Boolean = true) {
        if (showingIndoor) {
            binding.insideButton.text = getString(R.string.go_outside)
            binding.buttonSatellite.visibility = View.GONE
            routeMapController.setIndoorUI(binding.floorSelectorView.level, switching)

            // indoorSorted must be set before the indoor view is shown, or this throws.
            for (indoorMap in indoorSorted!!) {
                if (binding.floorSelectorView.level == indoorMap.floor) {
                    val floorSelectorView = binding.floorSelectorView.findViewById<View>(R.id.floorSelector)
                    if (floorSelectorView != null) {
                        val floorNameTextView = floorSelectorView.findViewById<TextView>(R.id.floorText) // TextView for displaying floor name
                        floorNameTextView?.text = indoorMap.floorName // Set the floor name in the TextView
                    }
                }
            }

            if (route.indoorMaps.size > 0) {
                binding.floorSelectorView.visibility = View.VISIBLE
            } else {
                binding.floorSelectorView.visibility = View.GONE
            }
            // Beacon tours hide the inside/outside toggle and always show the floor selector,
            // overriding the indoor-map check above.
            if (beaconTour) {
                binding.insideButton.visibility = View.GONE
                binding.floorSelectorView.visibility = View.VISIBLE
            }
        } else {
            binding.insideButton.text = getString(R.string.go_inside)
            routeMapController.setOutdoorUI(switching)
            binding.floorSelectorView.visibility = View.GONE
            binding.buttonSatellite.visibility = View.VISIBLE
        }
    }

    ///////////
    // ALTBEACON

    lateinit var beaconManager : BeaconManager
    private var region : Region? = null
    private var beaconTour : Boolean = false
    private var lastBeaconTriggered : Geotag? = null

    // Estimates the distance from the RSSI with a log-distance path loss model
    fun getDistance(rssi : Int): Double {
        // Worked example: rssi -97 gives (-77 - -97) / 20 = 1.0, so 10^1 = 10; rssi -77 gives 1.0.
        val power = -77
        val n = 10.0
        val ratio_log = (power - rssi) / (2 * n)
        return 10.0.pow(ratio_log)
    }

    override fun onBeaconServiceConnect() {
        // Clears earlier notifiers so a reconnect does not register a second listener.
        beaconManager.removeAllRangeNotifiers()

        beaconManager.addRangeNotifier(object : RangeNotifier {
            override fun didRangeBeaconsInRegion(beacons: MutableCollection<Beacon>, region: Region?) {
                if (beacons.isNotEmpty()) {
                    if (beacons.size >= 1) {
                        var closestUUID = ""
                        // Start high so the first beacon with a finite score becomes the closest.
                        var closestDistance : Double = 9999999.0
                        var closestMajor = -1
                        var closestMinor = -1

                        for (beacon in beacons) {
                            closestUUID = beacon.id1.toString()
                            val distance = beacon.distance
                            val major = beacon.id2
                            val minor = beacon.id3
                            val rssi = beacon.rssi
                            val dist = getDistance(rssi)

                            if (distance < 0 && closestUUID == route.route.uuid.toLowerCase(Locale.getDefault())) {
                                println(closestUUID)
                                triggerBeaconTag(dist, major.toInt(), minor.toInt(), false)
                            } else {
                                // Blends both estimates: rssi -97 (10.0) with a reported distance
                                // of 2.0 gives 10 + 1.8 = 11.8.
                                val distance2 = dist + (distance * 0.9)
                                if (distance2 < closestDistance) {
                                    // Track the closest
                                    closestUUID = beacon.id1.toString()

                                    closestMajor = major.toInt()
                                    closestMinor = minor.toInt()
                                    closestDistance = distance2
                                }
                            }
                        }

                        // A minor of -1 means no beacon was chosen; the UUID must also equal the
                        // route UUID in lower case.
                        if (closestDistance >= 0 && closestMinor != -1 && closestUUID == route.route.uuid.toLowerCase(Locale.getDefault())) {
                            triggerBeaconTag(closestDistance, closestMajor, closestMinor, true)
                        }
                    }
                } else { // No beacons
                    println("I see 0 beacons")
                    debugLog()
                }
            }
        })
    }

    private var shownBeaconPopup : Geotag? = null

    /**
     * Acts only when closest is true; calls with false return at once.
     */
    fun triggerBeaconTag(closestDistance : Double, closestMajor : Int, closestMinor : Int, closest : Boolean) {
        if (!closest) {
            return
        }

        val fadeIn : Animation = AnimationUtils.loadAnimation(this, R.anim.fade_in)

        for (beaconTag in beaconTags) {
            // Major is matched against the tag's floor and minor against the tag's beacon number.
            if (beaconTag.beaconFloor.toInt() == closestMajor) {
                if (beaconTag.beacon.toInt() == closestMinor) {
                    val title = beaconTag.title
                    val tagDistance = String.format("%.2f", closestDistance)

                    PositionService.debugLog("BEACON (TAG) " + closestMajor.toString() + ": " + title + " ---- " + closestMajor.toString() + " [" + closestMinor.toString() + "] DIST: " + tagDistance + " Tag Radius: "  + (beaconTag.beaconRadius / 2))
                    debugLog()

                    // Hides the popup only when it is showing a different tag's title.
                    if (binding.beaconFound.text != beaconTag.title && binding.beaconFound.visibility == View.VISIBLE) { // Do not manipulate visibility when not necessary
                        binding.beaconFound.visibility = View.GONE
                    }
                }

                // A tag triggers only inside half its radius, and only for a positive distance.
                if (closestDistance < beaconTag.beaconRadius / 2 && closestDistance > 0) {
                    // The same tag is not retriggered twice in a row, and nothing triggers while
                    // beacon audio is playing.
                    if (beaconTag.beacon.toInt() == closestMinor && beaconTag != lastBeaconTriggered && !audioManager.playingBeacon) {

                        if (binding.floorSelectorView.level != closestMajor) {
                            PositionService.debugLog("Switched to " + closestMajor.toString())
                            debugLog()

                            // The level is set before showMap, which reads it to pick the floor.
                            binding.floorSelectorView.level = closestMajor

                            if (showingIndoor) {
                                showMap(true)
                            } else {
                                // switchLocation flips to indoor and redraws the map.
                                switchLocation()
                            }
                        } else if (binding.floorSelectorView.level == closestMajor) {
                            if (!showingIndoor) {
                                switchLocation()
                            }
                        }

                        PositionService.debugLog("Trigger ${beaconTag.title}")
                        debugLog()
                        audioManager.setMedia(beaconTag.audioFilename, beaconTag.title, beaconTag.subtitle)
                        audioManager.playBeacon()
                        lastBeaconTriggered = beaconTag
                    } else if (beaconTag.beacon.toInt() == closestMinor && beaconTag != lastBeaconTriggered && audioManager.playingBeacon && beaconTag != shownBeaconPopup) {

                        if (binding.beaconFound.visibility != View.VISIBLE) { // Do not try to animate when already showing it
                            binding.beaconFound.text = beaconTag.title.toString()
                            binding.beaconFound.visibility = View.VISIBLE
                            binding.beaconFound.startAnimation(fadeIn)
                            shownBeaconPopup = beaconTag
                        } else {
                        }
                    }
                }
            }
        }
    }

    ///////////////
    // TIMER

    private var startTime = 0L

    override fun onStart() {
        super.onStart()

        Handler().postDelayed({
        }, 3000)

        // Stored in seconds, not milliseconds.
        startTime = System.currentTimeMillis() / 1000
    }

    override fun onStop() {
        if (route.route.uuid.isNotEmpty()) {
            // region must be non-null whenever the route UUID is non-empty, or this throws.
            beaconManager.stopRangingBeaconsInRegion(region!!)
        }

        super.onStop()
    }
}
