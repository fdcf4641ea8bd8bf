package com.valnonex.travelstoryssdk.ui.activities

import android.Manifest
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.Track
import com.valnonex.travelstoryssdk.services.PositionService
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.altbeacon.beacon.BeaconConsumer

open class TourMapActivity : BaseActivity(), CoroutineScope, BeaconConsumer, SensorEventListener {

    lateinit var route: Route
    lateinit var track: Track
    private var sortedGeotagList = listOf<Geotag>()


    private lateinit var sensorManager: SensorManager
    private var sensors: Sensor? = null
    private var autoPlay = false
    private var dark = false

    /**
     * Hides both the options panel and its shaded overlay so neither stays visible without the
     * other.
     */
    fun closeMoreOptions() {
        binding.moreOptions.visibility = View.GONE
        binding.shadedMoreOptions.visibility = View.GONE
    }

    fun stopAutoplay() {
        // Reports the stop event on the IO dispatcher so the network call never blocks the UI
        // thread.
        GlobalScope.launch(Dispatchers.IO) {
            TravelStorys.instance.reportEventWithLocation("play_all_stop", route, this@TourMapActivity, "tour_id", route.route.id.toString(), "tour_name", route.route.title, "track_id", track.id.toString())
        }

        autoPlay = false
        // Clears the queue and resets the position before stopping, so a later startAutoplay
        // starts from a fresh queue at index 0.
        audioManager.clearPodcastQueue()
        audioManager.setPosition(0)
        audioManager.stopAll()
    }

    private fun requestFineLocationAndStartService() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            showError(
                "Location",
                "To enable your tour to play properly, we need to use your location.\n\nTravelStorys will not use your location for any purposes other than playing tour content.",
                "No Thanks",
                "Open Settings",
                {
                    // Request code 1 must match the branch in onRequestPermissionsResult that
                    // starts PositionService.
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        1
                    )
                    // Both dialog choices clear backgroundNotification; commit() writes it
                    // synchronously before the dialog closes.
                    editor.putBoolean("backgroundNotification", false).commit()
                },
                {
                    println("User Denied Fine Location")
                    editor.putBoolean("backgroundNotification", false).commit()
                }
            )
        } else {
            PositionService.startService(this)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                // grantResults is empty when the permission request is interrupted, so it must be
                // checked before indexing. Only index 0 matters because only one permission is
                // requested.
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        PositionService.startService(this)
                    }
                }
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    fun startAutoplay() {
        closeMoreOptions()


        GlobalScope.launch(Dispatchers.IO) {
            TravelStorys.instance.reportEvent(
                "play_all_start",
                "tour_id",
                route!!.route.id.toString(),
                "tour_name",
                route!!.route.title,
                "track_id",
                track!!.id.toString(),
                activity = this@TourMapActivity
            )
        }
        // The queue holds only geotags shown on the map, belonging to this track, with a non-empty
        // audioURL, ordered by trackOrder.
        val geotagList = route!!.geotags.filter { shouldShowGeotagOnMap(it) }.toMutableList()
        val trackGeotagList = geotagList.filter { it.track == track!!.id }.toMutableList()
        val trackGeotagPodcastList = trackGeotagList.filter { it.audioURL != "" }.toMutableList()

        val sortedList = trackGeotagPodcastList.sortedWith(compareBy { it.trackOrder }).toMutableList()
        sortedGeotagList = sortedList

        // The track's about tag takes precedence over the route's; an id of 0 means none is set.
        val aboutTag = if (track!!.aboutTag != 0) {
            route!!.geotags.find { it.id == track!!.aboutTag }
        } else if (route!!.route.aboutTagId != 0) {
            route!!.geotags.find { it.id == route!!.route.aboutTagId }
        } else {
            null
        }
        // The about tag is moved to the front of the queue
        val aboutTmp = sortedList.findLast { it.title == aboutTag?.title }
        if (aboutTmp != null) sortedList.remove(aboutTmp)
        if (aboutTag != null) sortedList.add(0, aboutTag)

        // Runs only when autoplay is not already active. autoPlay becomes true only for queues
        // longer than one, so a single-geotag queue can be started again.
        if (!autoPlay) {
            audioManager.geotagQueue = sortedList
            audioManager.setPosition(0)

            audioManager.playPodcast()
            // sortedList must hold at least one geotag here; indexing [0] on an empty list throws.
            audioManager.currentGeotagID = sortedList[0].id
            val contentPanel = binding.contentPanel
            // Swaps the pin for the playing indicator on the first child tagged with the current
            // geotag; children without a Geotag tag are skipped.
            for (geotag in contentPanel.children) {
                if (geotag.tag !is Geotag) continue
                if ((geotag.tag as Geotag).id == audioManager.currentGeotagID) {
                    val playingImage = geotag.findViewById<View>(R.id.playing)
                    playingImage?.visibility = View.VISIBLE
                    val pinImage = geotag.findViewById<View>(R.id.geotagPin)
                    pinImage?.visibility = View.GONE
                    break
                }
            }

            // The next geotag screen opens only when there is something after the first item.
            if (audioManager.geotagQueueCount > 1) {
                openActivity(
                    TourGeotagActivity::class.java, true, map = mapOf(
                        "routeKey" to route!!.routeKey,
                        "geotag" to audioManager.nextAutoplayGeotag,
                        "autoplay" to "true"
                    )
                )
                autoPlay = true
            }
        }
    }


    override fun refresh() {
        super.refresh()
        debugLog()
    }

    override fun onResume() {
        super.onResume()
        refresh()
        if (sharedPrefs().getBoolean("backgroundNotification", false)) {
            requestBackgroundLocation()

        }
        if(binding.mapView != null) {
            binding.mapView.onResume()
        }
        // mMessageReceiver is registered once per action, so it receives both switchLocation and
        // visitorTrackingCompletion.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mMessageReceiver,
            IntentFilter("switchLocation")
        )

        LocalBroadcastManager.getInstance(this).registerReceiver(
            mMessageReceiver,
            IntentFilter("visitorTrackingCompletion")
        )

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(feedbackWebViewReceiver, IntentFilter("showFeedbackWebView"))

        audioManager.attachListener(progressListener)
        PositionService.attachListener(positionListener)
        sensorManager.registerListener(this, sensors, SensorManager.SENSOR_DELAY_GAME)

        checkForPendingFeedbackUrl()

        updateProgressButton()
        if (!audioManager.playing) {
            val contentPanel = binding.contentPanel
            for (geotag in contentPanel.children) {
                if (geotag.tag !is Geotag) continue
                if ((geotag.tag as Geotag).id == audioManager.currentGeotagID) {
                    val pinImage = geotag.findViewById<View>(R.id.geotagPin)
                    pinImage?.visibility = View.VISIBLE
                    val playingImage = geotag.findViewById<View>(R.id.playing)
                    playingImage?.visibility = View.GONE
                    break
                }
            }
            // dark selects the white icon variants; the car-view button has a single variant.
            if (dark) {
                binding.actionButton.setImageResource(R.drawable.ic_play_w)
            } else {
                binding.actionButton.setImageResource(R.drawable.ic_play)
            }
            binding.actionButtonCarView.setImageResource(R.drawable.ic_play_car_view)
        } else {
            if (dark) {
                binding.actionButton.setImageResource(R.drawable.ic_pause_w)
            } else {
                binding.actionButton.setImageResource(R.drawable.ic_pause)
            }
            binding.actionButtonCarView.setImageResource(R.drawable.ic_pause_car_view)
        }

        setClipTitle()


        if (sharedPrefs().getInt(route.route.id.toString() + "Rating", -1) != 5) {

            sharedPrefs().getInt(route.route.id.toString() + "Rating", -1)


        }

        // This else pairs with the inner track-count check. For a single-track route, open_tour is
        // read and then cleared, so the preview opens only once.
        if (sharedPrefs().getString("open_tour", "") != "")
            if (route.tracks.size == 1) {
                back(1)
                val tourKey = sharedPrefs().getString("open_tour", "")
                editor.putString("open_tour", "").commit()
                openActivity(
                    PreviewActivity::class.java,
                    false,
                    0,
                    mapOf("routeKey" to tourKey, "distance" to "--") as Map<String, Serializable>
                )
            } else
                back(1)

        if (sharedPrefs().getBoolean("open_tracks", false)) {

            // Goes back only when more than one track is live and within its dates. The flag is
            // cleared either way.
            val tracks = route.tracks.filter { it.live && it.checkDates() }
            if (tracks.size > 1) {
                back(1)
                editor.putBoolean("open_tracks", false).commit()

            } else {
                editor.putBoolean("open_tracks", false).commit()
            }
        }

        val track = sharedPrefs().getString("open_track", "")
        // open_track is not cleared here, so every resume with it set goes back one screen.
        if (track != "")
            back(1)


    }


    override fun onPause() {
        dismissDialogs()
        println("TESTING")
        if(binding.mapView != null) {
            binding.mapView.onPause()
        }
        audioManager?.detachListener(progressListener)
        PositionService.detachListener(positionListener)
        // Any failure to unregister is ignored so the rest of onPause still runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(feedbackWebViewReceiver)
        } catch (ex: Exception) {
        }
        if (sharedPrefs().getBoolean("backgroundNotification", false)) {
            requestBackgroundLocation()
        }
        super.onPause()
    }




}
