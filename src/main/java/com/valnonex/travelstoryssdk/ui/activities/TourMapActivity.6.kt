package com.valnonex.travelstoryssdk.ui.activities

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.android.gms.maps.GoogleMap
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.AudioManager
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.services.PositionService
import com.valnonex.travelstoryssdk.ui.controllers.RouteMapController
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Region

/**
 * Tour map screen: all tappable views route through iconClick, and beacon and sensor callbacks
 * drive playback and floor changes.
 */
open class TourMapActivity : BaseActivity(), CoroutineScope, BeaconConsumer, SensorEventListener {

    lateinit var audioManager: AudioManager
    lateinit var beaconManager: BeaconManager
    lateinit var route: Route

    private val adTimer = Timer()

    private lateinit var routeMapController: RouteMapController

    private var autoPlay: Boolean = false

    private var dark: Boolean = false

    private var centerMap: Boolean = false

    private var lastBeaconTriggered: Geotag? = null

    private var shownBeaconPopup: Geotag? = null

    /**
     * Set in epoch seconds; the close-tour duration subtracts it from the current time in seconds.
     */
    private var startTime: Long = 0

    companion object

    /**
     * Non-null only while beacon ranging is set up for a route with a uuid.
     */
    private var region: Region? = null

    private lateinit var sensorManager: SensorManager

    private var currentGeotag: String? = null

    private var showingIndoor = false

    /**
     * One full turn every 2000 ms, restarted forever with a linear interpolator, gives a constant
     * 180 degrees per second.
     */
    private fun animateCircle() {
        val rotation = ObjectAnimator.ofFloat(binding.rotatingCircle, "rotation", 0f, 360f)
        rotation.duration = 2000

        rotation.repeatCount = ObjectAnimator.INFINITE
        rotation.repeatMode = ObjectAnimator.RESTART
        rotation.interpolator = LinearInterpolator()
        rotation.start()
    }

    private fun setupMapView(savedInstanceState: Bundle?) {
        // The two branches differ only in the dark flag passed to the controller.
        routeMapController = if (dark) {
            RouteMapController(this, route, track, dataManager.developerMode, showGeotags = true, dark = true, liteTags = liteTags)
        } else {
            RouteMapController(this, route, track, dataManager.developerMode, showGeotags = true, dark = false, liteTags = liteTags)
        }
        // MapView needs its lifecycle forwarded, so onCreate runs before the map is requested
        // asynchronously.
        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.getMapAsync(routeMapController)
    }

    @Throws(RemoteException::class)
    fun iconClick(view: View) {
        when (view.id) {
            R.id.buttonCarview -> {
                binding.carView.visibility = View.GONE
                // Closing car view re-anchors the map above the description view and the satellite
                // and info buttons above view2, then restores the normal controls.
                val mapParams = binding.layoutMapLayoutPreview.layoutParams as ConstraintLayout.LayoutParams
                mapParams.bottomToTop = binding.descriptionView.id
                binding.layoutMapLayoutPreview.layoutParams = mapParams
                val satelliteParams = binding.buttonSatellite.layoutParams as ConstraintLayout.LayoutParams
                satelliteParams.bottomToTop = binding.view2.id
                binding.buttonSatellite.layoutParams = satelliteParams
                val infoParams = binding.infoButton.layoutParams as ConstraintLayout.LayoutParams
                infoParams.bottomToTop = binding.view2.id
                binding.infoButton.layoutParams = infoParams
                binding.moreOptionsButton.isVisible = true
                binding.buttonSponsors.isVisible = true
                binding.buttonList.isVisible = true
                binding.buttonCarview.isVisible = false
            }
            // Seek distances are in milliseconds: 10000 is ten seconds.
            R.id.carviewBackTen -> audioManager.seekBack(10000)
            R.id.carviewForwardTen -> audioManager.seekAhead(10000)
            R.id.shadedMoreOptions -> closeMoreOptions()
            R.id.beaconFound -> {
                val animSlideDown = AnimationUtils.loadAnimation(this, R.anim.fade_out)
                binding.beaconFound.startAnimation(animSlideDown)
                shownBeaconPopup?.let {
                    // The floor selector is moved to the beacon's floor before the indoor or
                    // outdoor map is refreshed, so the refresh draws that floor.
                    if (binding.floorSelectorView.level != it.beaconFloor.toInt()) {
                        PositionService.debugLog("Switched to ${it.beaconFloor}")
                        debugLog()
                        binding.floorSelectorView.level = it.beaconFloor.toInt()
                        if (showingIndoor) {
                            showMap(false)
                        } else {
                            switchLocation()
                        }
                    } else if (binding.floorSelectorView.level == it.beaconFloor.toInt()) {
                        // On the same floor only the outdoor view needs switching; the indoor view
                        // already shows this level.
                        if (!showingIndoor) switchLocation()
                    }
                    audioManager.setMedia(it.audioFilename, it.title, it.subtitle)
                    audioManager.playBeacon()
                    // Remembered after playback starts so later beacon events can compare against
                    // the last one played.
                    lastBeaconTriggered = it
                }
            }

            R.id.closeBanner -> {
                // The banner is disabled as well as hidden so it cannot take the click shared with
                // buttonConnect.
                binding.banner.isEnabled = false
                binding.banner.visibility = View.GONE
                binding.closeBanner.visibility = View.GONE
            }
            R.id.progressBtn -> handleProgressButtonClick()
            R.id.buttonBack, R.id.buyNowBtn -> {
                // A first press only closes the geotag list when it is open; the tour is left only
                // when the list is already hidden.
                if (binding.view14.visibility != View.GONE) {
                    binding.view14.visibility = View.GONE
                    binding.scrollViewList.visibility = View.GONE
                    binding.mapView.visibility = View.VISIBLE
                    binding.buttonList.setImageResource(R.drawable.ic_view_list)
                } else {
                    // With autoplay only the queued stories are dropped; otherwise all playback
                    // stops.
                    if (autoPlay) {
                        audioManager.clearPodcastQueue()
                    } else {
                        audioManager.stopAll()
                    }

                    editor.putBoolean("backgroundNotification", false).apply()
                    // The lambda makes this Kotlin's scope function, so commit() writes
                    // synchronously before the service is stopped below.
                    editor.putBoolean("backgroundNotificationBack", true).apply { commit() }
                    // Ranging runs only for routes with a beacon uuid, so region must be non-null
                    // whenever the uuid is non-empty, or the !! throws here.
                    if (route.route.uuid.isNotEmpty()) beaconManager.stopRangingBeaconsInRegion(
                        region!!
                    )
                    val endTime: Long =
                        System.currentTimeMillis() / 1000
                    // Both values are in whole seconds: startTime must hold epoch seconds too. For
                    // example, start 1000 and end 1750 give 750, which convertSecondsToString
                    // formats.
                    val totalTimeSec = endTime - startTime
                    val totalTime = convertSecondsToString(totalTimeSec)

                    println("[ANLYTICS] Total tour session in seconds: " + totalTimeSec.toString())
                    println("[ANALYTICS] Total tour session length: " + totalTime.toString())

                    // GlobalScope is not tied to this activity, so the report can still finish
                    // after back(4) closes the screen.
                    GlobalScope.launch(Dispatchers.IO) {
                        val travelStorysInstance = TravelStorys.getInstance()
                        travelStorysInstance.reportEventWithLocation(
                            "close_tour",
                            route,
                            this@TourMapActivity,
                            "tour_id",
                            route.route.id.toString(),
                            "tour_name",
                            route.route.title,
                            "tour_organization",
                            route.route.org,
                            "track_name",
                            track.title,
                            intKey = "session_duration_seconds",
                            intValue = totalTimeSec.toInt()
                        )
                    }

                    PositionService.stopService(this@TourMapActivity)
                    // Reset so the next tour does not start with a paused-music flag.
                    editor.putInt("musicPaused", 0).apply { commit() }
                    sensorManager.unregisterListener(this@TourMapActivity)
                    // A cancelled java.util.Timer cannot schedule again, so this must stay on the
                    // path that leaves the tour.
                    adTimer.cancel()
                    back(4)
                }
            }
            R.id.buttonList -> {
                sendScreen("TourGeotagList")
                if (binding.view14.visibility == View.GONE) {
                    binding.view14.visibility = View.VISIBLE
                    binding.scrollViewList.visibility = View.VISIBLE
                    binding.mapView.visibility = View.GONE
                    binding.buttonList.setImageResource(R.drawable.ic_map_filled_list)
                } else {
                    binding.view14.visibility = View.GONE
                    binding.scrollViewList.visibility = View.GONE
                    binding.mapView.visibility = View.VISIBLE
                    binding.buttonList.setImageResource(R.drawable.ic_view_list)
                }
            }
            R.id.buttonSatellite -> {
                // The event names the view being switched to, so it reads the current type before
                // toggleMapType runs below; moving the toggle above this would report the opposite
                // view.
                if (routeMapController.currentMapType == GoogleMap.MAP_TYPE_SATELLITE) GlobalScope.launch(Dispatchers.IO) {
                    val travelStorysSDK = TravelStorys.getInstance()
                    travelStorysSDK.reportEventWithLocation(
                        "switch_to_standard_view",
                        route,
                        this@TourMapActivity,
                        "tour_name",
                        route.route.title,
                        "tour_organization",
                        route.route.org
                    )
                } else GlobalScope.launch(Dispatchers.IO) {
                    val travelStorysSDK = TravelStorys.getInstance()
                    travelStorysSDK.reportEventWithLocation(
                        "switch_to_satellite_view",
                        route,
                        this@TourMapActivity,
                        "tour_name",
                        route.route.title,
                        "tour_organization",
                        route.route.org
                    )
                }

                routeMapController.toggleMapType(dark)
            }
            // The banner and the connect button share this branch, so both hide the banner and log
            // the click.
            R.id.buttonConnect, R.id.banner -> {
                binding.banner.visibility = View.GONE
                GlobalScope.launch(Dispatchers.IO) {
                    val travelStorysInstance = TravelStorys.getInstance()
                    travelStorysInstance.reportEventWithLocation(
                        "click_connect",
                        route,
                        this@TourMapActivity,
                        "tour_name",
                        route.route.title,
                        "tour_organization",
                        route.route.org
                    )
                }

                openActivity(
                    TourConnectActivity::class.java,
                    true,
                    0,
                    mapOf("routeKey" to route.routeKey,
                        "trackId" to trackId)
                )
            }
            R.id.buttonSponsors -> {
                openActivity(
                    TourConnectActivity::class.java,
                    true,
                    0,
                    mapOf("routeKey" to route.routeKey,
                        "trackId" to trackId)
                )
            }
            R.id.directions -> {
                GlobalScope.launch(Dispatchers.IO) {
                    val travelStorysInstance = TravelStorys.getInstance()
                    travelStorysInstance.reportEventWithLocation(
                        "view_directions",
                        route,
                        this@TourMapActivity,
                        "tour_id",
                        route.route.id.toString(),
                        "tour_name",
                        route.route.title,
                        "tour_organization",
                        route.route.org
                    )
                }
                println("Opening google maps...")
                // Create a Uri from an intent string. Use the result to create an Intent.
                val gmmIntentUri: Uri =
                    Uri.parse("google.navigation:q=$currentGeotag")
                // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                // Make the Intent explicit by setting the Google Maps package
                mapIntent.setPackage("com.google.android.apps.maps")
                // Attempt to start an activity that can handle the Intent
                startActivity(mapIntent)
            }
            R.id.findMe -> {
                GlobalScope.launch(Dispatchers.IO) {
                    val travelStorysInstance = TravelStorys.getInstance()
                    travelStorysInstance.reportEventWithLocation(
                        "click_locate_me_button",
                        route,
                        this@TourMapActivity,
                        "tour_name",
                        route.route.title,
                        "tour_organization",
                        route.route.org
                    )
                }
                // Either fine or coarse location is enough; the request only happens when both are
                // missing.
                if (ContextCompat.checkSelfPermission(
                        this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    requestBackgroundLocation()
                } else {
                    // Each tap flips centerMap, so taps alternate between following and not
                    // following the user.
                    if (!centerMap) {
                        routeMapController.myLocation
                        centerMap = true
                    } else {
                        centerMap = false
                    }
                }
            }
            R.id.moreOptionsButton -> {
                binding.moreOptions.isVisible = true
                binding.shadedMoreOptions.isVisible = true
                binding.moreOptions.isClickable = true
                binding.shadedMoreOptions.isClickable = true
                // With no favorited routes the loop never runs and the favorite icon keeps its
                // current image.
                for (favRoute in Data.getInstance().getFavoritedRoutes(this)) {
                    if (route.routeKey == favRoute.key) {
                        binding.root.findViewById<ImageView>(R.id.favorite)?.setImageResource(R.drawable.ic_favorite_shadow_fill)
                        binding.root.findViewById<TextView>(R.id.favoriteText)?.text = "Remove from Favorites"
                    } else {
                        if (dark) {
                            binding.root.findViewById<ImageView>(R.id.favorite)?.setImageResource(R.drawable.ic_favorite_outline_w)
                        } else {
                            binding.root.findViewById<ImageView>(R.id.favorite)?.setImageResource(R.drawable.ic_favorite_outline)
                        }
                    }
                }
                // Ratings are stored under the route id plus "Rating", e.g. id 42 reads
                // "42Rating". 5 shows thumbs up, 0 shows thumbs down, and the -1 default leaves
                // both views unchanged.
                if (sharedPrefs().getInt(route.route.id.toString() + "Rating", -1) == 5) {
                    binding.root.findViewById<ImageView>(R.id.tourRating)?.setImageResource(R.drawable.ic_thumbs_up_green)
                    binding.root.findViewById<TextView>(R.id.tourRatingLabel)?.text = "Thanks for rating!"
                } else if (sharedPrefs().getInt(route.route.id.toString() + "Rating", -1) == 0) {
                    binding.root.findViewById<ImageView>(R.id.tourRating)?.setImageResource(R.drawable.ic_thumb_down_red)
                    binding.root.findViewById<TextView>(R.id.tourRatingLabel)?.text = "Thanks for rating!"
                }


                if (autoPlay) {
                    binding.root.findViewById<TextView>(R.id.playAllText)?.text = "Stop Playing All Stories"
                } else {
                    binding.root.findViewById<TextView>(R.id.playAllText)?.text = "Play All Stories"
                }

            }


            R.id.closeKML -> {
                binding.banner2.visibility = View.GONE
                binding.closeKML.visibility = View.GONE
            }
        }
    }

}
