package com.valnonex.travelstoryssdk.ui.activities

import android.content.BroadcastReceiver
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.os.CountDownTimer
import android.text.method.ScrollingMovementMethod
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.valnonex.travelstoryssdk.data.manager.AudioManager
import com.valnonex.travelstoryssdk.data.model.Advertisement
import com.valnonex.travelstoryssdk.data.model.Asset
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.IndoorMap
import com.valnonex.travelstoryssdk.data.model.Organization
import com.valnonex.travelstoryssdk.data.model.Position
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.Track
import com.valnonex.travelstoryssdk.databinding.ActivityTourMapBinding
import com.valnonex.travelstoryssdk.services.PositionService
import com.valnonex.travelstoryssdk.ui.controllers.RouteMapController
import com.valnonex.travelstoryssdk.ui.listeners.PositionListener
import java.util.Timer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Region

class TourMapActivity : BaseActivity(), CoroutineScope, BeaconConsumer, SensorEventListener {


    private lateinit var masterJob: Job

    /**
     * Coroutines run on the main thread under masterJob, so masterJob must be initialised before
     * any launch.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob


    val adTimer = Timer()

    lateinit var route: Route
    lateinit var track: Track
    lateinit var trackId: String

    var startTime = 0L

    internal lateinit var binding: ActivityTourMapBinding

    lateinit var liteTags: List<String>

    lateinit var beaconTags: List<Geotag>

    var org: Organization? = null

    var autoPlay = false
    var beaconTour = false
    lateinit var advertisements: List<Asset>
    var bannerAds: List<Advertisement> = listOf()

    var interstitialAds: List<Advertisement> = listOf()

    lateinit var funFacts: List<Asset>
    var intro: Asset? = null
    var tieredIntro: Asset? = null
    var curatedIntro: Asset? = null

    lateinit var audioManager: AudioManager

    var shownBeaconPopup: Geotag? = null
    var lastBeaconTriggered: Geotag? = null

    var sortedGeotagList: List<Geotag> = listOf()

    lateinit var mMessageReceiver: BroadcastReceiver

    var showAd = false

    enum class MapType {
        HYBRID,
        OUTDOOR,
        INDOOR
    }

    /**
     * Hides the beacon banner 5 seconds after start(); ticks are ignored.
     */
    val beaconFoundTimer = object : CountDownTimer(5000, 1000) {
        override fun onFinish() {
            binding.beaconFound.visibility = View.GONE
        }

        override fun onTick(millisUntilFinished: Long) {
        }
    }

    var mapType: MapType = MapType.OUTDOOR

    var region: Region? = null
    lateinit var beaconManager: BeaconManager
    var showingIndoor = false

    var indoorSorted: List<IndoorMap>? = null

    var listTags = listOf<View>()
    lateinit var currentTag: View
    var factsIndex = 0
    var hotelId = ""
    var hotelExpired = false
    private var compassDegrees = 0
    private var directionStr = "0° N"
    var switched = false
    var trackTourTitleOverride = ""
    var trackIntroTitleOverride = ""

    /**
     * A [RouteMapController] that handles most of the logic
     * for displaying geotags, their relationships, etc...
     *
     */
    private lateinit var routeMapController: RouteMapController

    var currentBannerAd: Advertisement? = null

    var currentGeotag: String? = null

    // Set once the location accuracy alert has been shown, so it appears only once
    private var accuracyShown = false

    /**
     * A listener to be notified when the [Position] of the user changes so that we can update the map.
     *
     */
    private val positionListener = object : PositionListener {
        override fun onLocationAccuracyTimerEnd() {
            // The flag keeps the accuracy alert to one showing per activity instance.
            if (!accuracyShown) {
                accuracyShown = true
                showError("Alert", "Your device is having trouble locating you. You may experience a degraded tour experience.")
            }
        }

        override fun getId(): String {
            return "TourMapActivity"
        }

        override fun onError(message: String) {
            Snackbar.make(binding.rootView, message, Snackbar.LENGTH_LONG).show()
        }


        override fun onTrackSet(track: Track) {

        }

        override fun onTrackClear() {

        }

        override fun onGeotagEntered(geotag: Geotag) {
            updateProgressButton()
        }

        override fun onGeotagChange(geotag: Geotag) {
            routeMapController.paint(geotag)
        }

        override fun onMove(position: Position) {
            routeMapController.paintTrip(dataManager.developerMode)

            // When the map follows the user, the find-me button is hidden because recentring is
            // not needed.
            if (centerMap) {
                binding.findMe.visibility = View.GONE
                routeMapController.myLocation
            }
        }

        override fun onLogChange() {
            debugLog()
        }
    }

    private var centerMap = false

    override fun onSensorChanged(event: SensorEvent?) {
        // The event must not be null here. values[0] is treated as the heading in degrees and
        // rounded to a whole number for display.
        compassDegrees = Math.round(event!!.values[0])

        val directions =
            arrayOf("N", "NE", "E", "SE", "S", "SW", "W", "NW", "N")

        directionStr =
            "$compassDegrees° ${directions[(((compassDegrees + 22.5) % 360) / 45).toInt()]}"

        binding.compass.text = directionStr
    }

    private fun debugLog() {
        if (dataManager.developerMode) {
            // The console is made visible only once and only when the "switchConsole" preference
            // is on, which defaults to true. Later calls just refresh the text.
            if (binding.debugWindow.visibility != View.VISIBLE && sharedPrefs().getBoolean(
                    "switchConsole", true
                )
            ) {
                binding.debugWindow.movementMethod = ScrollingMovementMethod()
                binding.debugWindow.visibility = View.VISIBLE
            }
            val activity = this
            // The text update runs in a posted Runnable, so layout may still be null before the
            // first layout pass; in that case scrolling is skipped.
            binding.debugWindow.post(Runnable {
                activity.binding.debugWindow.text = PositionService.log
                val layout = activity.binding.debugWindow.layout
                if (layout != null) {
                    // The scroll amount is the top of the line after the last one minus the view
                    // height, which brings the newest log line to the bottom. For example, 20
                    // lines of 30px give 600 − 400 = 200 in a 400px view.
                    val scrollAmount = layout
                        .getLineTop(
                            activity.binding.debugWindow.lineCount
                        ) - activity.binding.debugWindow.height
                    // if there is no need to scroll, scrollAmount will be <=0
                    if (scrollAmount > 0) activity.binding.debugWindow.scrollTo(
                        0,
                        scrollAmount
                    )
                    else activity.binding.debugWindow.scrollTo(0, 0)
                }
            })
        }
    }

}
