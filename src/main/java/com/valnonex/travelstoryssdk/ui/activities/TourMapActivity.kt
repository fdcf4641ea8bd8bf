/*
 * Runs the tour map screen for one route and track. It picks the track, splits its geotags into
 * beacon (indoor) and outdoor sets, and sets up the map controller, the list, the ads and the
 * intro audio. After that it reacts to several event sources: the audio manager reports playback
 * through progressListener, PositionService reports movement and geotag entry through
 * positionListener, local broadcasts reach mMessageReceiver, and beacon ranging feeds
 * triggerBeaconTag. onCreate must run first, because it sets the route, track, audioManager and
 * routeMapController that every listener, the workFlow coroutine and the click handlers read.
 * onResume attaches the listeners and onPause detaches them. Shared preferences carry flags across
 * launches and to other screens, such as intro_played, open_track and favorites.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.Manifest
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Point
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.maps.GoogleMap
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.AudioManager
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.FileManager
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
import com.valnonex.travelstoryssdk.ui.listeners.ProgressListener
import com.valnonex.travelstoryssdk.ui.views.FloorSelectorView
import kotlin.coroutines.CoroutineContext
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.service.RunningAverageRssiFilter
import java.io.Serializable
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/**
 * Tour map screen: all tappable views route through iconClick, and beacon and sensor callbacks
 * drive playback and floor changes.
 *
 * Coroutines launched on this activity run on the main thread under masterJob, and are cancelled
 * together when onDestroy cancels it.
 */
open class TourMapActivity : BaseActivity(), CoroutineScope, BeaconConsumer, SensorEventListener {

    /**
     * A [RouteMapController] that handles most of the logic
     * for displaying geotags, their relationships, etc...
     *
     */
    private lateinit var routeMapController: RouteMapController

    /**
     * Geotag identifiers split from the comma-separated liteTags extra, for example "3,8" gives
     * ["3","8"]. An empty list means a full tour. A non-empty list marks a lite tour, which
     * streams its intro, shows a buy button and trims the toolbar.
     */
    lateinit var liteTags: List<String>
    /**
     * Live tags of the current track whose triggerMode is BEACON. triggerBeaconTag matches each
     * ranged beacon against these, using beaconFloor for the major value and beacon for the minor
     * value.
     */
    lateinit var beaconTags: List<Geotag>
    /**
     * Live tags of the current track that are not beacon tags, minus the about tag. Together with
     * beaconTags this list decides the MapType. The broadcast receiver also uses it to decide when
     * the directions button slides in.
     */
    private lateinit var outdoorTags: List<Geotag>
    lateinit var route: Route
    lateinit var track: Track
    /**
     * Organization of the track, or of the route's firstOrg when track.org is 0 or less. It stays
     * null when no org has a matching id; the donate prompt is then skipped.
     */
    var org: Organization? = null
    /**
     * Autoplay order as startAutoplay built it: visible tags with audio on this track, sorted by
     * trackOrder. It is the same list object that later gets the about tag moved to its front.
     */
    private var sortedGeotagList: List<Geotag> = emptyList()

    /**
     * Guards the switchLocation broadcast. The receiver calls switchLocation, which resets this to
     * false, and then sets it to true. Further switchLocation broadcasts are ignored until a
     * button, a floor or a beacon calls switchLocation again.
     */
    private var switched = false
    private var switchedViews = false
    /**
     * True while Play All is running. It changes how the back button stops audio, how onFinished
     * chains to the next story, and the label in More Options.
     */
    var autoPlay = false
    /**
     * Set in onCreate from the liteTags extra and also saved under the liteTour preference.
     * updateProgressButton reads it to show the buy button instead of the progress button.
     */
    private var liteTour = false
    /**
     * Set only when the route has beacon tags and no outdoor tags. showMap then keeps the floor
     * selector visible and the inside/outside button hidden.
     */
    private var beaconTour = false
    /**
     * When true, each position update hides the find-me button and reads
     * routeMapController.myLocation. The find-me button toggles it, and a mapClicked or mapPanned
     * broadcast clears it.
     */
    private var centerMap = false
    /**
     * Set when a hotel interstitial image was requested in onCreate. workFlow shows the
     * interstitial overlay once the loading delay ends.
     */
    private var showAd = false
    /**
     * Copied from currentNightMode in onCreate. It chooses between the light and white icon
     * variants for play, pause and the favorite outline.
     */
    private var dark = false
    lateinit var advertisements: List<Asset>
    // Indoor maps support
    private var indoorSorted: List<IndoorMap>? = null
    /**
     * Created only in workFlow, and only when the route UUID is non-empty. Close paths call it
     * only after checking that UUID, and onDestroy checks isInitialized first.
     */
    lateinit var beaconManager: BeaconManager
    /**
     * Epoch seconds at the most recent onStart. The close paths subtract it from the current time
     * to get the session length, so it measures time since the screen last came to the foreground.
     */
    private var startTime: Long = 0
    /**
     * Intro assets resolved in workFlow. onStarted compares their filenames with the file now
     * playing, so that intro clips are labelled with the override titles.
     */
    var intro: Asset? = null
    var tieredIntro: Asset? = null
    private var curatedIntro: Asset? = null
    private var listTags: List<View> = emptyList()
    lateinit var currentTag: View
    /**
     * Parent job for this activity's coroutine scope. It is assigned in onCreate right after the
     * layout is set and cancelled in onDestroy.
     */
    private lateinit var masterJob: Job

    /**
     * workFlow's launch is the one coroutine in this class that uses this scope. If masterJob is
     * cancelled during its three-second delay, none of its setup runs. Every other background call
     * in the class uses GlobalScope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob


    // Sensors
    private lateinit var sensorManager: SensorManager
    /**
     * The orientation sensor, or null when the device lacks one. workFlow hides the compass label
     * when it is null.
     */
    private var sensors: Sensor? = null
    /**
     * Heading in whole degrees, rounded from the first value of each sensor event. onSensorChanged
     * turns it into directionStr.
     */
    private var compassDegrees: Int = 0
    private var directionStr: String? = "0° N"

    lateinit var mMessageReceiver: BroadcastReceiver
    /**
     * Which map the controller is showing. switchLocation flips it and showMap redraws to match.
     * Beacon triggers read it to decide whether to flip or just redraw the floor.
     */
    private var showingIndoor = false
    /**
     * Decided once in onCreate from the beacon and outdoor tag sets. It controls whether the
     * inside/outside button is shown and whether an initial indoor floor is set.
     */
    private var mapType = MapType.OUTDOOR
    lateinit var audioManager: AudioManager
    /**
     * Live ads of type banner from route.advertisements. The ad timer picks one at random every 30
     * seconds.
     */
    private var bannerAds: List<Advertisement> = emptyList()
    /**
     * Read from preferences in onCreate. When it is non-empty and hotelExpired is false, ad clicks
     * report the hotel id instead of advertiser details.
     */
    private var hotelId: String = ""
    private var hotelExpired: Boolean = false
    private var interstitialAds: List<Advertisement> = emptyList()
    /**
     * Written on the adTimer thread each time the banner rotates. It is read by the rotation
     * itself, which avoids repeating the same ad, and by the banner click handler, which opens its
     * url.
     */
    private var currentBannerAd: Advertisement? = null
    /**
     * Index of the next fun fact to play. buttonClick advances it and wraps it to 0 after the last
     * fact.
     */
    private var factsIndex: Int = 0
    /**
     * Registered in onResume and unregistered in onPause. It handles showFeedbackWebView
     * broadcasts by opening the url extra in a web view.
     */
    private val feedbackWebViewReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.getStringExtra("url")?.let { showFeedbackWebView(it) }
        }
    }
    /**
     * The beacon tag most recently played. triggerBeaconTag does not play the same tag twice in a
     * row, even while the visitor stays in its radius.
     */
    private var lastBeaconTriggered: Geotag? = null
    /**
     * Ranging region for the route UUID with any major and minor value. It is built in workFlow;
     * onStart and onStop start and stop ranging with it once it exists.
     */
    private var region: Region? = null
    /**
     * Once started, it hides the beacon popup after five seconds. Its tick callback does nothing.
     */
    private val beaconFoundTimer = object : CountDownTimer(5000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            
        }

        override fun onFinish() {
            binding.beaconFound.visibility = View.GONE
        }
    }
    /**
     * Runs the banner ad rotation on its own thread. Every close path and onDestroy cancel it.
     */
    private val adTimer = Timer()
    /**
     * Last coordinates string received in a broadcast, in the form "lat,lng". The directions
     * button uses it as the navigation destination.
     */
    private var currentGeotag: String? = null
    /**
     * Live fun_fact assets of the route, shuffled once each time the screen is created.
     */
    lateinit var funFacts: List<Asset>
    /**
     * Beacon tag whose "found" popup was last shown. Tapping the popup plays this tag, and
     * triggerBeaconTag does not show the popup again for it.
     */
    private var shownBeaconPopup: Geotag? = null
    // Set once the location accuracy alert has been shown, so it appears only once
    private var accuracyShown = false

    /**
     * Starts as the trackId extra. onCreate replaces it with the id of the track actually chosen,
     * which the connect screens then receive.
     */
    lateinit var trackId: String
    internal lateinit var binding: ActivityTourMapBinding

    /**
     * HYBRID means the track has both beacon and outdoor tags, and an inside/outside button
     * switches between them. INDOOR means beacon tags only. OUTDOOR means no beacon tags.
     */
    enum class MapType {
        HYBRID,
        OUTDOOR,
        INDOOR
    }

    /**
     * Keys for intent extras. onCreate and the click handlers mostly pass the same keys as string
     * literals.
     */
    companion object {
        const val TRACK_ID = "trackId"  // Define a constant for the key
        const val ROUTE_KEY = "routeKey"
        const val LITE_TAGS = "liteTags"

    }

    /**
     * Tour and intro titles after track overrides. A null or empty override falls back to the
     * route title or to "Introduction". Intro clips, the toolbar and the loading screen all show
     * these.
     */
    var trackTourTitleOverride: String = ""
    var trackIntroTitleOverride: String = ""

    /**
     * Gets playback events from the audio manager. It is attached in onResume and workFlow and
     * detached in onPause. equals compares only ids, so any ProgressListener whose id is
     * TourMapActivity counts as equal to this one.
     */
    private val progressListener = object : ProgressListener {

        override fun getId(): String =
            "TourMapActivity"

        // Resets both seek bars and the counter, then shows pause icons. When the audio manager
        // has no title, one is derived. A geotag with the same audio file is checked first, then a
        // music entry; the music loop runs later, so a music match wins. An intro, a tiered intro
        // or an empty filename then overrides both with trackIntroTitleOverride over
        // trackTourTitleOverride.
        override fun onStarted() {
            binding.mediaProgressBar.progress = 0
            binding.mediaProgressBar2.progress = 0
            binding.mediaCounter.text =
                milliSecondsToTimer(audioManager.position) + " / " + milliSecondsToTimer(
                    audioManager.duration)

            if (dark) {
                binding.actionButton.setImageResource(R.drawable.ic_pause_w)
            } else {
                binding.actionButton.setImageResource(R.drawable.ic_pause)
            }
            binding.actionButtonCarView.setImageResource(R.drawable.ic_pause_car_view)

            if (audioManager.title == "") {

                for (g in route.geotags) {
                    if (g.audioFilename == audioManager.audioFileName) {
                        audioManager.title = g.title
                        audioManager.subtitle = g.subtitle
                        break
                    }
                }

                for (m in route.music) {
                    if (m.filename == audioManager.audioFileName) {
                        audioManager.title = m.title
                        audioManager.subtitle = m.artistName
                        break
                    }
                }

                // A missing intro never matches here.
                if (intro != null && intro!!.filename == this@TourMapActivity.audioManager.audioFileName) {
                    this@TourMapActivity.audioManager.title = trackIntroTitleOverride
                    this@TourMapActivity.audioManager.subtitle = trackTourTitleOverride
                } else if (tieredIntro != null && tieredIntro!!.filename == audioManager.audioFileName) {
                    this@TourMapActivity.audioManager.title = trackIntroTitleOverride
                    this@TourMapActivity.audioManager.subtitle = trackTourTitleOverride
                } else if (this@TourMapActivity.audioManager.audioFileName == "") {
                    this@TourMapActivity.audioManager.title = trackIntroTitleOverride
                    this@TourMapActivity.audioManager.subtitle = trackTourTitleOverride
                }
            }
            setClipTitle()
        }

        // Applies the progress to both seek bars so they stay in step. The counter text is rebuilt
        // from the manager's position and duration rather than from the argument.
        override fun onProgress(progress: Int) {
            binding.mediaProgressBar.progress = progress
            binding.mediaProgressBar2.progress = progress
            binding.mediaCounter.text =
                milliSecondsToTimer(audioManager.position) + " / " + milliSecondsToTimer(
                    audioManager.duration)
        }

        // Shows play icons. While music is playing and the music preference is on, each pause adds
        // one to musicPaused.
        override fun onPause(progress: Int) {
            binding.mediaProgressBar.progress = progress
            binding.mediaProgressBar2.progress = progress
            if (dark) {
                binding.actionButton.setImageResource(R.drawable.ic_play_w)
            } else {
                binding.actionButton.setImageResource(R.drawable.ic_play)
            }
            binding.actionButtonCarView.setImageResource(R.drawable.ic_play_car_view)

            if (audioManager.playingMusic && sharedPrefs().getString("music", "") == "on") {
                val paused = sharedPrefs().getInt("musicPaused", 0) + 1
                editor.putInt("musicPaused", paused).commit()
                // The prompt appears on the third counted pause, when paused reaches 3. Its first
                // action turns music off and stores "off". Its second action resets the counter,
                // so three more pauses are needed before it appears again. Dismissing it without a
                // choice leaves the counter growing, so every later pause prompts again.
                if (paused > 2) {
                    showError(
                        "Don't Like The Music?",
                        "Would you like to turn off the music between story sites?",
                        "No",
                        "Yes",
                        {
                            audioManager.setPlayMusic(false)
                            audioManager.stopPlayingMusic()
                            editor.putString("music", "off").commit()
                            binding.musicImage.setImageResource(R.drawable.ic_music_off)
                            binding.musicLabel.text = "Music Off"
                            setClipTitle()
                        },
                        {
                            editor.putInt("musicPaused", 0).commit()
                        }

                    )
                }
            }
        }

        // Restores the pin on the row of the clip that just ended and resets both bars. In
        // autoplay it marks the next queued row as playing and opens that story. Finally, on
        // auto_track routes, it may offer a switch to another track.
        override fun onFinished() {

            println("PANEL TOTAL: ${binding.contentPanel.childCount}")
            // count is only printed; it has no effect on the loop.
            var count = 1
            for (view in binding.contentPanel.children) {
                count++
                println("COUNT: $count")
                // In autoplay the row is found by comparing the view tag with the playingGeotag
                // object. Otherwise it is found by matching the Geotag id with currentGeotagID.
                // Only the first match is changed.
                if (autoPlay) {
                    val playingGeotag = audioManager.playingGeotag
                    if (playingGeotag != null && view.tag == playingGeotag) {
                        view.findViewById<View?>(R.id.geotagPin)?.visibility = View.VISIBLE
                        view.findViewById<View?>(R.id.playing)?.visibility = View.GONE
                        break
                    }
                } else {
                    if (view.tag is Geotag && (view.tag as Geotag).id == audioManager.currentGeotagID) {
                        view.findViewById<View?>(R.id.geotagPin)?.visibility = View.VISIBLE
                        view.findViewById<View?>(R.id.playing)?.visibility = View.GONE
                        break
                    }
                }
            }

            binding.mediaProgressBar.progress = 0
            binding.mediaProgressBar2.progress = 0

            print("FINISHED AUDIO PLAYBACK")

            // Opening the next story with autoplay set to "true" is what continues the Play All
            // chain after each clip ends.
            if (autoPlay) {
                //Find view in list with tag
                for (view in binding.contentPanel.children) {
                    if (view.tag == audioManager.nextAutoplayGeotag) {
                        view.findViewById<View?>(R.id.geotagPin)?.visibility = View.GONE
                        view.findViewById<View?>(R.id.playing)?.visibility = View.VISIBLE
                    }
                }
                openActivity(TourGeotagActivity::class.java, true, extras = mapOf(ROUTE_KEY to route.routeKey, "geotag" to audioManager.nextAutoplayGeotag, "autoplay" to "true"))
            }

            if (dark) {
                binding.actionButton.setImageResource(R.drawable.ic_play_w)
            } else {
                binding.actionButton.setImageResource(R.drawable.ic_play)
            }
            binding.actionButtonCarView.setImageResource(R.drawable.ic_play_car_view)

            // On auto-tracking routes, offer a track switch once per route
            val bg =
                this@TourMapActivity.sharedPrefs().getBoolean("auto_track_" + route.routeKey, true)
            if ((route.route.flags == "auto_track") && bg) {
                this@TourMapActivity.editor
                    .putBoolean("auto_track_" + route.routeKey, false).commit()
                var trackList: List<Track> = route.tracks
                trackList = trackList.filter {
                    it.checkDates() && it.live
                }
                // trackList holds the live tracks that pass checkDates. With more than two, the
                // prompt only offers to leave the track. With two or fewer it names the other
                // track: for example, live tracks 5 and 7 while on 5 offer track 7. If there is no
                // other track, the method returns without prompting.
                if (trackList.size > 2) {
                    this@TourMapActivity.showError(
                        "Alert",
                        "Do you want to leave the current track to explore others?",
                        "No",
                        "Yes",
                        {
                            PositionService.detachListener(positionListener)
                            this@TourMapActivity.back(DOWN)
                        },
                        {}
                    )
                } else {
                    val other = trackList.filter {
                        it.id != trackId.toInt()
                    }
                    val integratedTrack = other.firstOrNull() ?: return
                    this@TourMapActivity.showError(
                        "Alert",
                        "Which track would you like to take?",
                        "Stay on current track",
                        "Explore ${integratedTrack.title}",
                        {
                            // Choosing the other track saves its id under open_track and sets
                            // curatedIntro_<routeKey>. workFlow reads that flag to play the
                            // curated intro the next time this screen opens.
                            PositionService.detachListener(positionListener)
                            this@TourMapActivity.editor
                                .putString("open_track", integratedTrack.id.toString()).commit()
                            this@TourMapActivity.editor
                                .putBoolean("curatedIntro_" + route.routeKey, true).commit()
                            this@TourMapActivity.back(DOWN)
                        },
                        {}
                    )
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            return if (other is ProgressListener)
                id == other.id
            else false
        }

        override fun onMSProgress(progress: Double) {}
    }


    /**
     * A listener to be notified when the [Position] of the user changes so that we can update the map.
     *
     */
    private val positionListener = object : PositionListener {
        override fun onLocationAccuracyTimerEnd() {
            // accuracyShown keeps this alert to one showing for the life of the activity, however
            // often the accuracy timer ends.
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
            // Entering a geotag can change the visited count, so the progress button text is
            // refreshed.
            updateProgressButton()
        }

        override fun onGeotagChange(geotag: Geotag) {
            routeMapController.paint(geotag)
        }

        override fun onMove(position: Position) {
            // Every move repaints the trip line. Developer mode is passed along so the controller
            // can draw its extra detail.
            routeMapController.paintTrip(dataManager.developerMode)

            // While centering is on, the find-me button stays hidden and the controller's
            // myLocation getter is read on each move.
            if (centerMap) {
                binding.findMe.visibility = View.GONE
                routeMapController.myLocation
            }
        }

        override fun onLogChange() {
            // PositionService calls this when its log text changes, so the debug window can mirror
            // it.
            debugLog()
        }
    }


    /**
     * Turns the orientation sensor's azimuth into a label such as "30° NE" and shows it on the
     * compass.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        compassDegrees = Math.round(event!!.values[0])

        val directions =
            arrayOf("N", "NE", "E", "SE", "S", "SW", "W", "NW", "N")

        // Adding 22.5 centers each 45-degree sector on its heading. For 30: (52.5 % 360) / 45 =
        // 1.16, which gives index 1, NE. For 350: 12.5 / 45 = 0.27, which gives index 0, N. For
        // 337: 359.5 / 45 = 7.99, which gives index 7, NW.
        directionStr =
            "$compassDegrees° ${directions[(((compassDegrees + 22.5) % 360) / 45).toInt()]}"

        binding.compass.text = directionStr
    }

    /**
     * Only in developer mode, this copies PositionService.log into the debug window and scrolls to
     * the bottom. The window first appears only if the switchConsole preference is on, which is
     * its default.
     */
    private fun debugLog() {
        if (dataManager.developerMode) {
            if (binding.debugWindow.visibility != View.VISIBLE && sharedPrefs().getBoolean(
                    "switchConsole", true
                )
            ) {
                binding.debugWindow.movementMethod = ScrollingMovementMethod()
                binding.debugWindow.visibility = View.VISIBLE
            }
            val activity = this
            // The update is posted so that it runs after the text view has been laid out. Until
            // then its layout is null and the scroll step is skipped.
            binding.debugWindow.post(Runnable {
                activity.binding.debugWindow.text = PositionService.log
                val layout = activity.binding.debugWindow.layout
                if (layout != null) {
                    // The scroll amount is the top of the line after the last one, minus the view
                    // height. For example, 40 lines of 20 px give 800; with a height of 300 the
                    // view scrolls to 500. A short log gives zero or less and scrolls back to the
                    // top.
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


    /**
     * Reads the extras, resolves the route and track, and configures banners, buttons, the map
     * type, the floor selector, ads and the list. It then starts workFlow and the map. If the
     * route is not cached yet, it loads it and restarts this screen instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so the window uses it. It is set again below
        // from the night mode.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        // Passing this requires the class, through BaseActivity, to implement
        // Application.ActivityLifecycleCallbacks.
        application.registerActivityLifecycleCallbacks(this)

        if (currentNightMode) {
            setTheme(R.style.AppThemeDark)
            dark = true
        } else {
            setTheme(R.style.AppTheme)
            dark = false
        }

        // Clearing backgroundNotificationBack on entry; the close paths set it to true when the
        // visitor leaves the tour.
        editor.putBoolean("backgroundNotificationBack",false).commit()

        hotelId = sharedPrefs().getString("hotelId", "")!!
        hotelExpired = sharedPrefs().getBoolean("hotelExpired", false)

        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // Uses the deprecated orientation sensor type, whose first value is the azimuth that
        // onSensorChanged reads. getDefaultSensor returns null when the sensor is missing.
        sensors = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)

        // One receiver serves several messages in the "message" extra: switchLocation, map taps
        // and pans, openGeotag, openRating and visitorTrackingCompletion. Intents without a
        // message carry a playing geotag id or a coordinates string instead. Each branch is
        // checked on its own, so one intent can match more than one.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                val message = intent.getStringExtra("message")
                val geotagLocation = intent.getStringExtra("coordinates")
                val geotag = intent.getIntExtra("geotag", 0)
                if (message != null) {
                    if (message == "switchLocation" && !switched) {
                        switchLocation()
                        switched = true
                    }
                    // A tap or pan means the visitor moved the map by hand. Centering stops so
                    // position updates stop pulling the view back, and find-me is shown again.
                    if (message == "mapClicked" || message == "mapPanned") {
                        centerMap = false
                        binding.findMe.setVisibility(View.VISIBLE)
                    }
                    if (message == "mapClicked") {
                        binding.directions.setVisibility(View.GONE)
                    }
                    // Looks the geotag up by comparing its id as a string with the geotagId extra.
                    // An unknown id does nothing.
                    if (message == "openGeotag") {
                        val geoTagId = intent.getStringExtra("geotagId")
                        val geotag =
                            route.geotags.firstOrNull { geotag: Geotag -> geotag.id.toString() == geoTagId }
                        if (geotag != null) {
                            dismissDialogs()
                            openActivity(
                                TourGeotagActivity::class.java,
                                true,
                                UP,
                                mapOf("routeKey" to route.routeKey, "geotag" to geotag)
                            )
                        }
                    }
                    // The prompt appears only until a rating is stored under
                    // <routeId>_ratingGiven. Either choice sets <routeId>_ratingsTriggered to
                    // true; onCreate clears that flag on every open.
                    if (message == "openRating") {
                        if (!sharedPrefs().getBoolean("${route.route.id}_ratingGiven", false)) {
                            showError("Enjoying the tour?",
                                "Please take a moment to rate your experience.","Not yet","Rate Now", {
                                    editor.putBoolean("${route.route.id}_ratingsTriggered", true).commit()
                                    openActivity(
                                        TourFeedbackActivity::class.java,
                                        true,
                                        UP,
                                        mapOf("routeId" to route.route.id, "stars" to true)
                                    )
                                }, {
                                    editor.putBoolean("${route.route.id}_ratingsTriggered", true).commit()
                                })
                        }
                    }
                    // Title and content fall back to default texts when the extras are missing.
                    // hasCompletionist defaults to true, which shows only an OK button.
                    if (message == "visitorTrackingCompletion") {
                        updateProgressButton()
                        val title = intent.getStringExtra("title") ?: "Congratulations!"
                        val content =
                            intent.getStringExtra("content") ?: "You've reached the completion threshold!"
                        val hasCompletionist = intent.getBooleanExtra("hasCompletionist", true)


                        if(hasCompletionist){
                            showError(title, content, null, "OK", { updateProgressButton() })
                        }else{
                            // The remote config value visitor_tracking_skip decides whether a
                            // "Maybe Later" choice is offered next to Register.
                            if(remoteConfig.getBoolean("visitor_tracking_skip")){
                                showError(title,content,"Maybe Later","Register",{
                                    openActivity(
                                        TourCompletionActivity::class.java,
                                        true,
                                        UP,
                                        mapOf("routeId" to route.route.id)
                                    )
                                })
                            }else{
                                showError(title,content,null,"Register",{
                                    openActivity(
                                        TourCompletionActivity::class.java,
                                        true,
                                        UP,
                                        mapOf("routeId" to route.route.id)
                                    )
                                })
                            }
                        }
                    }
                }
                // With a non-zero geotag extra and no message, the playing indicator moves from
                // the current geotag's row to the given geotag's row. This happens only while
                // audio is playing, and only once audioManager exists.
                if (geotag != 0 && message == null) {
                    // Handle playing status
                    if(this@TourMapActivity::audioManager.isInitialized) {
                        if (audioManager.playing) {
                            for (child in binding.contentPanel.children) {
                                if (child.tag is Geotag &&
                                    (child.tag as Geotag).id == audioManager.currentGeotagID
                                ) {
                                    child.findViewById<View>(R.id.playing)?.visibility = View.GONE
                                    child.findViewById<View>(R.id.geotagPin)?.visibility = View.VISIBLE
                                    break
                                }
                            }
                            for (child in binding.contentPanel.children) {
                                if (child.tag is Geotag && (child.tag as Geotag).id == geotag) {
                                    child.findViewById<View>(R.id.playing)?.visibility = View.VISIBLE
                                    child.findViewById<View>(R.id.geotagPin)?.visibility = View.GONE
                                    break
                                }
                            }
                        }
                    }
                }
                // Stores the coordinates as the directions destination. The directions button is
                // hidden when they belong to a beacon tag and slides in for an outdoor tag, unless
                // the route is text_only.
                if (message == null && geotagLocation != null && geotagLocation.isNotEmpty()) {
                    currentGeotag = geotagLocation
                    if (this@TourMapActivity::beaconTags.isInitialized && beaconTags.isNotEmpty()) {
                        for (tag in beaconTags) {
                            // Match by string, so the broadcast must format the pair the same way
                            // as lat.toString() + "," + lng.toString(), for example "44.1,-73.2".
                            val tagGeoLoc = tag.lat.toString() + "," + tag.lng.toString()
                            if (tagGeoLoc == currentGeotag) {
                                binding.directions.visibility = View.GONE
                            }
                        }
                    }
                    if (this@TourMapActivity::outdoorTags.isInitialized && outdoorTags.isNotEmpty()) {
                        for (tag in outdoorTags) {
                            val tagGeoLoc = tag.lat.toString() + "," + tag.lng.toString()
                            if (tagGeoLoc == currentGeotag && route.route.flags != "text_only") {
                                binding.directions.visibility = View.VISIBLE
                                val slideLeft = AnimationUtils.loadAnimation(
                                    this@TourMapActivity, R.anim.slide_left
                                )
                                binding.directions.startAnimation(slideLeft)
                            }
                        }
                    }
                }
            }
        }

        // Only intents whose action is switchLocation or visitorTrackingCompletion reach the
        // receiver. The message extra, not the action, picks the branch inside it.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mMessageReceiver, IntentFilter("switchLocation"))

        LocalBroadcastManager.getInstance(this).registerReceiver(
            mMessageReceiver,
            IntentFilter("visitorTrackingCompletion")
        )

        // Create and set the view into the interface
        binding = ActivityTourMapBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)

        // Created before workFlow launches its coroutine. coroutineContext reads it, so any launch
        // before this point would fail.
        masterJob = Job()

        val b = binding
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Route key and lite tags come from the intent as strings. An absent liteTags extra leads
        // to the full-tour branch.
        val routeId = getStringParam("routeKey")
        val liteTag = getStringParam("liteTags")

        Log.d("TourMapActivity", "liteTag: $liteTag")

        if (liteTag.isNotEmpty()) {
            liteTags = getStringParam("liteTags").split(",")
            liteTour = true
            editor.putBoolean("liteTour", true).commit()
        } else {
            liteTags = emptyList()
            binding.buyNowBtn.visibility = View.GONE
            editor.putBoolean("liteTour", false).commit()
        }

        // When the route is not already cached, this screen closes before any of the setup below
        // runs, and opens again once the route has loaded.
        val selectedRoute = Data.getInstance().routes[routeId]
        // GlobalScope lets the load outlive the finished activity. Once loaded, the same intent is
        // started again, so onCreate reruns with the cached route. If loading leaves no route,
        // nothing reopens.
        if (selectedRoute == null) {
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    loadRouteImpl(routeId)
                }
                if (Data.getInstance().routes[routeId] != null) startActivity(intent)
            }
            finish()
            return
        }
        route = selectedRoute

        // The rating trigger and the geotag-trigger counter for this route are reset every time
        // the screen opens.
        editor.putBoolean("${route.route.id}_ratingsTriggered", false).commit()
        editor.putInt("${route.route.id}_numGeotagTriggered", 0).commit()
        trackId = getStringParam("trackId")
        val liveTracks: MutableList<Track> = ArrayList()
        for (track in route.tracks) {
            if (track.live && track.checkDates()) {
                liveTracks.add(track)
            }
        }
        // Chooses the track in this order: the first live dated track when trackId is empty;
        // otherwise the live track with that id; otherwise the first live track; otherwise
        // route.tracks[0]. For example, trackId "9" with live tracks 5 and 7 gives track 5.
        track = if (trackId == "" && liveTracks.size > 0) {
            liveTracks[0]
        } else {
            liveTracks.firstOrNull { track: Track -> track.id.toString() == trackId }
                ?: if (liveTracks.size > 0) liveTracks[0] else route.tracks[0]
        }
        if (track == null) {
            track = if (liveTracks.size > 0) {
                liveTracks[0]
            } else {
                route.tracks[0]
            }
        }
        // trackId now always names the chosen track, even when the extra was empty or pointed to a
        // track that is not live.
        trackId = track.id.toString()
        org = if (track.org > 0) {
            route.orgs.firstOrNull { it.id ==  track.org }
        } else {
            route.orgs.firstOrNull{ it.id == route.route.firstOrg }
        }
        // A kmlBanner of a single space hides only banner2. An empty string hides both banner2 and
        // its close button. Any other text is shown as selected single-line text with a close
        // button.
        if(track.kmlBanner != " ") {
            if (track.kmlBanner != "") {
                b.banner2.visibility = View.VISIBLE
                b.closeKML.visibility = View.VISIBLE
                b.banner2.text = track.kmlBanner
                b.banner2.isSingleLine = true
                b.banner2.isSelected = true
            } else {
                b.closeKML.visibility = View.GONE
                b.banner2.visibility = View.GONE
            }
        } else {
            b.banner2.visibility = View.GONE
        }
        // A lite tour replaces the banner text with a purchase hint and hides the options,
        // compass, list, connect banner and sponsors.
        if (liteTour) {
            b.banner2.text = "Tap any colored geotag to listen for free.\nTap the button below to purchase the full experience."
            b.banner2.visibility = View.VISIBLE
            b.moreOptionsButton.visibility = View.GONE
            b.compass.visibility = View.GONE
            b.buttonList.visibility = View.GONE
            b.banner.visibility = View.GONE
            b.buttonSponsors.visibility = View.GONE
            b.closeKML.visibility = View.VISIBLE
        }
        // Preview image of the tour
        var imageUrl: String? = null
        // Uses the first ondemand asset of type preview_image. The image is cropped to the screen
        // size, and the current drawable stays as the placeholder while it loads.
        for (asset in route.assets.ondemand) {
            if (asset.type == "preview_image") {
                imageUrl = asset.url
                break
            }
        }
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        val height = size.y
        if (imageUrl != null) {
            Picasso.get()
                .load(imageUrl)
                .resize(width, height)
                .centerCrop()
                .placeholder(b.previewImage1.drawable)
                .into(b.previewImage1)
        }
        audioManager = AudioManager.getInstance(this)

        // Set the Position Service Track
        PositionService.setTrack(route, track)
        if (liteTour)
            PositionService.setLiteTags(liteTags)

        PositionService.setLiteTags(liteTags)


        // handle the tour titles
        trackTourTitleOverride = if (track.overrideTourTitle != null) {
            if (track.overrideTourTitle!!.length == 0) {
                route.route.title
            } else {
                track.overrideTourTitle!!
            }
        } else {
            route.route.title
        }
        trackIntroTitleOverride = if (track.overrideIntroTitle != null) {
            if (track.overrideIntroTitle!!.length == 0) {
                "Introduction"
            } else {
                track.overrideIntroTitle!!
            }
        } else {
            "Introduction"
        }
        b.toolbarTitle.text = trackTourTitleOverride
        b.toolbarSubtitle.text = track.title

        // Donate prompt of the organization
        if (org != null) {
            if (org!!.donatePrompt != null && org!!.donatePrompt.length > 0) {
                b.banner.setText(org!!.donatePrompt)
            }
        }

        if (track.overrideConnect) {
            if (track.connectBanner != null && track.connectBanner!!.length > 0) {
                b.banner.text = track.connectBanner
            }
        }




        // Copy and shuffle all fun facts
        val funFactAssets: MutableList<Asset> = ArrayList()
        // Only live fun_fact assets are kept. The shuffle happens once here, so the order repeats
        // until the screen is recreated.
        for (asset in route.assets.route) {
            if (asset.type == "fun_fact" && asset.live) {
                funFactAssets.add(asset)
            }
        }
        funFacts = funFactAssets.shuffled()
        b.funFactsButton.visibility = if (funFacts.isEmpty()) View.GONE else View.VISIBLE

        b.infoButton.visibility = View.GONE
        // Hide info button if no geotag is set as aboutTag
        if(track.aboutTag != 0){
            b.infoButton.visibility = View.VISIBLE
        }else{
            if(route.route.aboutTagId != 0){
                b.infoButton.visibility = View.VISIBLE
            }
        }
        // Check if we have beacons...
        beaconTags = route.geotags.filter { it.triggerMode == "BEACON" && it.live && it.track == track.id }
        beaconTags.sortedBy { it.id }
        for (b1 in beaconTags) {
            println("Beacon ID: " + b1.beacon)
        }
        // tagIfAbout is the track's about tag. Outdoor tags sharing its title are left out; when
        // the track has none, tags titled "More Information" are left out instead.
        val tagIfAbout = route.geotags.firstOrNull { it.id == track.aboutTag }
        // Indoor maps sorted by floor, so the first and last entries give the floor selector's
        // minimum and maximum.
        indoorSorted = route.indoorMaps.sortedBy { it.floor }
        outdoorTags = if(tagIfAbout != null) {
            route.geotags.filter { it.triggerMode != "BEACON" && it.live && it.track == track.id && it.title != tagIfAbout?.title }
        }else{
            route.geotags.filter { it.triggerMode != "BEACON" && it.live && it.track == track.id && it.title != "More Information" }
        }


        // For example, 3 beacon tags and 10 outdoor tags give HYBRID, 3 and 0 give INDOOR, and 0
        // and 10 give OUTDOOR. Only the INDOOR branch starts on the indoor map and flags a beacon
        // tour.
        mapType = if ((!beaconTags.isEmpty() && !outdoorTags.isEmpty())) {
            showingIndoor = false
            MapType.HYBRID
        } else if (!beaconTags.isEmpty() && outdoorTags.isEmpty()) {
            mapType = MapType.INDOOR
            showingIndoor = true
            beaconTour = true
            b.insideButton.visibility = View.GONE
            b.floorSelectorView.visibility = View.GONE
            // Writes the floor name of the selector's current level into its label; a level with
            // no matching map keeps its old label.
            if (indoorSorted!!.size > 0) {
                b.floorSelectorView.visibility = View.VISIBLE
                for (map in indoorSorted!!) {
                    if (b.floorSelectorView.level == map.floor) {
                        b.floorSelectorView.findViewById<View>(R.id.floorSelector)
                            ?.findViewById<TextView>(R.id.floorText)?.text = map.floorName
                    }
                }
            }
            MapType.INDOOR
        } else {
            showingIndoor = false
            MapType.OUTDOOR
        }



        PositionService.debugLog("There are ${beaconTags.size} beacon tags on this tour.")
        // debugging
        debugLog()
        // The inside/outside toggle is offered only for HYBRID maps, and tapping it flips between
        // the indoor and outdoor map.
        b.insideButton.visibility = if (mapType == MapType.HYBRID) View.VISIBLE else View.GONE
        b.insideButton.setOnClickListener {
            switchLocation()
        }

        b.floorSelectorView.setOnFloorChangeListener(object :
            FloorSelectorView.OnFloorChangeListener {
            // A floor change redraws the indoor map for the new level without flipping between
            // indoor and outdoor.
            override fun onFloorChange(floor: Int) {
                if(floor!= b.floorSelectorView.minLevel )
                    showMap(false)
                 else
                    showMap(false)
            }
        })
        b.mediaProgressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Seeking is applied only when the visitor lifts the finger, by passing the bar's
            // progress to the audio manager.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    audioManager.setPosition(seekBar.progress)
                }
            }
        })
        b.mediaProgressBar2.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    audioManager.setPosition(seekBar.progress)
                }
            }
        })
        // 20 - 5 gives 15 px of side padding on the main seek bar only.
        b.mediaProgressBar.setPadding(20 - 5, 0, 20 - 5, 0)

        // set the loading title
        b.loadingTitle.text = trackTourTitleOverride
        b.subtitleLoading.text = route.route.subtitle

        // Animation Stuff...
        animateCircle()
        b.loadingView.visibility = View.VISIBLE

        updateProgressButton()

        // workFlow only launches a coroutine here; its body runs after the delay, once
        // setupMapView and the rest of onCreate have finished.
        workFlow()

        // Setup MAP Stuff
        setupMapView(savedInstanceState)
        sendScreen("TourMap")
        analyticsTrack("tour_selected", mapOf("route_name" to route.route.title))

        GlobalScope.launch(Dispatchers.IO) {
            TOUR_MAP_ON_CREATE_EMPTY()
        }

        if (route.mapOverlays.size > 0) {
            println("[INDOOR] CONSTRAINTS: " + route.mapOverlays[0].constraints)
        }

        // The floor selector gets all sorted floors and their bounds, for example floors 0, 1 and
        // 3 give a minimum of 0 and a maximum of 3. An INDOOR map starts on the first unsorted
        // entry's floor.
        if (route.indoorMaps.size > 0) {
            println("[INDOOR] There are ${route.indoorMaps.size} indoor maps on this tour.")
            binding.floorSelectorView.floors = indoorSorted
            println("[INDOOR]: {${indoorSorted}}")
            binding.floorSelectorView.minLevel = indoorSorted!!.first().floor
            binding.floorSelectorView.maxLevel = indoorSorted!!.last().floor
            if (mapType == MapType.INDOOR)
                routeMapController.setInitIndoorFloor(route.indoorMaps[0].floor)
        }
        binding.findMe.visibility = View.VISIBLE

        // Do Not Interrupt is enabled for organization 74 and for text-only tours
        if (route.route.firstOrg == 74 || route.route.flags == "text_only") {
            PositionService.debugLog(
                "Do Not Interrupt is enabled."
            )
            // Only the Play All control is hidden here.
            binding.root.findViewById<View>(R.id.playAll)?.visibility = View.GONE
        } else
            PositionService.debugLog(
                "Do Not Interrupt is disabled."
            )


        // Light mode uses the dark icons and night mode the white ones. The directions icon is set
        // in both branches, at different positions.
        if (!currentNightMode) {
            b.buttonBack.setImageResource(R.drawable.ic_back)
            b.buttonSponsors.setImageResource(R.drawable.ic_people)
            b.funFactsButton.setImageResource(R.drawable.ica_funfacts)
            b.infoButton.setImageResource(R.drawable.ica_info)
            b.findMe.setImageResource(R.drawable.ica_findme)
            b.buttonSatellite.setImageResource(R.drawable.ica_satellite)
            b.moreOptionsButton.setImageResource(R.drawable.ic_more)
            b.root.findViewById<ImageView>(R.id.closeMoreOptions)?.setImageResource(R.drawable.ic_close_arrow_more_options)
            b.root.findViewById<ImageView>(R.id.playAll)?.setImageResource(R.drawable.ic_playall_b)
            b.root.findViewById<ImageView>(R.id.favorite)?.setImageResource(R.drawable.ic_favorite_outline)
            b.directions.setImageResource(R.drawable.ic_directions)
        } else {
            b.directions.setImageResource(R.drawable.ic_directions_w)
            b.buttonBack.setImageResource(R.drawable.ic_back_w)
            b.buttonSponsors.setImageResource(R.drawable.ic_people_w)
            b.funFactsButton.setImageResource(R.drawable.ica_funfacts_dark)
            b.infoButton.setImageResource(R.drawable.ica_info_w)
            b.findMe.setImageResource(R.drawable.ica_findme_w)
            b.buttonSatellite.setImageResource(R.drawable.ica_satellite_w)
            b.moreOptionsButton.setImageResource(R.drawable.ic_more_w)
            b.root.findViewById<ImageView>(R.id.closeMoreOptions)?.setImageResource(R.drawable.ic_close_arrow_more_options_w)
            b.root.findViewById<ImageView>(R.id.playAll)?.setImageResource(R.drawable.ic_play_all)
            b.root.findViewById<ImageView>(R.id.favorite)?.setImageResource(R.drawable.ic_favorite_outline_w)
        }

        // Get all advertisements and randomly show on map
        advertisements = route.assets.route.filter { it.type == "ad_image" }

        // Splits the route's ads into live banner and live interstitial lists; a null or empty
        // list leaves both empty.
        route.advertisements.let { adList ->
            if (adList.isNullOrEmpty()) {
                when {
                    adList == null -> {
                        Log.d("Advertisements", "No advertisements found (route.advertisements is null).")
                    }

                    adList.isEmpty() -> {
                        Log.d("Advertisements", "No advertisements found (route.advertisements is empty).")
                    }
                }
                bannerAds = emptyList()
                interstitialAds = emptyList()
            } else {
                Log.d("Advertisements", "Route contains advertisements.")
                bannerAds = adList.filter { t: Advertisement -> t.type == "banner" && t.live }
                interstitialAds = adList.filter { t: Advertisement -> t.type == "interstitial" && t.live }
            }
            Log.d("Advertisements", "Banner Ads: ${bannerAds.size}")
        }

        var adBannerAsset: Asset? = null;
        if (bannerAds.isNotEmpty()) {
            binding.bannerAd.visibility = View.VISIBLE
            binding.adView.visibility = View.GONE
            binding.adBanner.visibility = View.VISIBLE
            for (ad in bannerAds) {
                Log.d("Advertisements", "Banner Ad: $ad")
            }
            // Starts at once and then runs every 30000 ms on the timer's thread, not the main
            // thread.
            adTimer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    if (bannerAds.isNotEmpty()) {
                        var tempAd: Advertisement
                        // With more than one banner, redraws until the pick differs from the
                        // current ad. With a single banner, it accepts the first pick, so that ad
                        // stays.
                        do {
                            tempAd = bannerAds.random()
                        } while (bannerAds.size > 1 && tempAd == currentBannerAd)
                        currentBannerAd = tempAd
                        // The banner image is found as a route asset whose url equals the ad's
                        // image. It is then loaded from the local file that FileManager returns,
                        // and skipped when there is no path.
                        adBannerAsset = route.assets.route.firstOrNull { it.url == currentBannerAd?.image }
                        adBannerAsset?.let { asset ->
                            runOnUiThread {
                                FileManager.getInstance(this@TourMapActivity)
                                    .getPathOrNull(asset)?.let { path ->
                                        Picasso.get().load("file://" + path)
                                            .placeholder(binding.bannerAd.drawable)
                                            .into(binding.bannerAd)
                                    }
                            }
                        }
                    }
                }
            }, 0, 30000) // Change ad every 30 seconds
        } else {
            binding.bannerAd.visibility = View.GONE
        }

        val sdbannerAsset = adBannerAsset
        val bAd = sharedPrefs().getString("hotelAdBanner","")
        val fAd = sharedPrefs().getString("hotelAdIntFg","")
        val bgAd = sharedPrefs().getString("hotelAdIntBg","")
        // hotelRoutes is a comma-separated list of route keys from preferences. When this route is
        // listed, hotel ads replace the route's own ad setup.
        val hotelRoutes = (sharedPrefs().getString("hotelRoutes","")) ?.split(",")

        if(hotelRoutes?.contains(route.routeKey) == true){
            if (bAd != "") {
                Picasso.get()
                    .load(bAd)
                    .placeholder(binding.bannerAd.drawable)
                    .into(binding.bannerAd)
                binding.adBanner.visibility = View.VISIBLE
            }
            // A non-empty foreground image also loads the background image and sets showAd, so the
            // interstitial appears after loading.
            if (fAd != "") {
                Picasso.get()
                    .load(bgAd)
                    .placeholder(binding.adBg.drawable)
                    .into(binding.adBg)

                Picasso.get()
                    .load(fAd)
                    .placeholder(binding.adFg.drawable)
                    .into(binding.adFg)
                showAd = true
            }
        } else {
            // Routes not listed for a hotel load a Google Mobile Ads banner only when enableAds is
            // set.
            if (route.route.enableAds) {
                val adRequest: AdRequest = AdRequest.Builder().build()
                binding.adView.loadAd(adRequest)
                binding.bannerAd.visibility = View.GONE
                binding.adBanner.visibility = View.VISIBLE
            }
        }

        b.directions.visibility = View.GONE

        b.root.findViewById<View>(R.id.closeMoreOptions)?.setOnClickListener {
           closeMoreOptions()
        }

        // Builds the list only after route and track are set, because setupList filters by
        // track.id.
        setupList()

        // With touch exploration on, the list replaces the map at start because the list is easier
        // to navigate by screen reader. The else branch restores the map if the list was already
        // open.
        if ((accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled)) {
            if (b.view14.visibility == View.GONE) {
                b.view14.setVisibility(View.VISIBLE)
                b.scrollViewList.setVisibility(View.VISIBLE)
                b.mapView.setVisibility(View.GONE)
                b.buttonList.setImageResource(R.drawable.ic_map_filled_list)
                b.buttonList.setContentDescription("Map button")
            } else {
                b.view14.setVisibility(View.GONE)
                b.scrollViewList.setVisibility(View.GONE)
                b.mapView.setVisibility(View.VISIBLE)
                b.buttonList.setImageResource(R.drawable.ic_view_list)
            }
        }


        // Any tag with a previous or next set makes PositionService enforce tag dependencies for
        // this tour.
        val dependentTags = route.geotags.filter { it.prevSet != "" || it.nextSet != "" }
        if(dependentTags.isNotEmpty()) {
            PositionService.debugLog("Tour has tag dependencies.", true)
            PositionService.setDependencies(true)
        }
    }

    /**
     * Fills the geotag list with visible, live tags of the current track, sorted by title, leaving
     * out the route's about tag. Rows are added through addGeotagItem, which tags each row view
     * for the playing-state lookups.
     */
    private fun setupList() {
        val linearLayout = binding.contentPanel
        linearLayout.removeAllViews()
        val allTags = route.geotags

        val external = allTags.filter { shouldShowGeotagOnMap(it) }.toMutableList()
        val currentTrackTags = external.filter { it.track == track.id }.toMutableList()
        val liveTags = currentTrackTags.filter { it.live }.toMutableList()
        val finalTags = liveTags.sortedWith(compareBy { it.title }).toMutableList()

        // The about tag here comes from the route's aboutTagId, not the track's. The tag is
        // removed by title match, and findLast removes only the last tag with that title.
        val aboutTag = allTags.find { it.id == route.route.aboutTagId }

        // When there are no tags, or the route's first org has id 74, no rows are built and the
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

    /**
     * Lets other code open the map info window of a geotag through the controller.
     */
    fun openInfoWindowGeotag(geotag: Geotag) {
        routeMapController.openInfoWindowOfGeotag(geotag)
    }

    /**
     * Flips between the indoor and outdoor map and redraws with switching on. Resetting switched
     * lets the next switchLocation broadcast act again.
     */
    private fun switchLocation() {
        showingIndoor = !showingIndoor
        showMap(true)
        switched = false
    }

    /**
     * Draws the map that showingIndoor selects, using the selector's current floor. switching is
     * passed to the controller for both sides, and the floor change listener passes false.
     */
    private fun showMap(switching: Boolean = true) {
        if (showingIndoor) {
            binding.insideButton.text = getString(R.string.go_outside)
            binding.buttonSatellite.visibility = View.GONE
            routeMapController.setIndoorUI(binding.floorSelectorView.level, switching)

            // Updates the floor label for the current level, for example level 1 shows the
            // floorName of the map whose floor is 1.
            for (indoorMap in indoorSorted!!) {
                if (binding.floorSelectorView.level == indoorMap.floor) {
                    val floorSelectorView = binding.floorSelectorView.findViewById<View>(R.id.floorSelector)
                    if (floorSelectorView != null) {
                        val floorNameTextView = floorSelectorView.findViewById<TextView>(R.id.floorText) // TextView for displaying floor name
                        floorNameTextView?.text = indoorMap.floorName // Set the floor name in the TextView
                    }
                }
            }

            // The floor selector shows only when indoor maps exist. A beacon tour then forces it
            // visible and keeps the toggle hidden.
            if (route.indoorMaps.size > 0) {
                binding.floorSelectorView.visibility = View.VISIBLE
            } else {
                binding.floorSelectorView.visibility = View.GONE
            }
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


    // Estimates the distance from the RSSI with a log-distance path loss model
    fun getDistance(rssi : Int): Double {
        // With power -77 and n 10 the formula is 10^((−77 − rssi) / 20). An rssi of −77 gives 1.0,
        // −97 gives 10.0 and −87 gives about 3.16.
        val power = -77
        val n = 10.0
        val ratio_log = (power - rssi) / (2 * n)
        return 10.0.pow(ratio_log)
    }

    /**
     * Called once BeaconManager is bound. Old notifiers are removed first, so a rebind does not
     * add a second one.
     */
    override fun onBeaconServiceConnect() {
        beaconManager.removeAllRangeNotifiers()

        beaconManager.addRangeNotifier(object : RangeNotifier {
            // For each ranged beacon it either sends a non-closest trigger, which triggerBeaconTag
            // ignores, or scores it. After the loop, the lowest-scoring beacon is triggered when
            // its UUID equals the route UUID in lower case.
            override fun didRangeBeaconsInRegion(beacons: MutableCollection<Beacon>, region: Region?) {
                if (beacons.isNotEmpty()) {
                    if (beacons.size >= 1) {
                        var closestUUID = ""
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

                            // A negative library distance means no estimate was available; such
                            // route beacons are not scored.
                            if (distance < 0 && closestUUID == route.route.uuid.lowercase(Locale.getDefault())) {
                                println(closestUUID)
                                triggerBeaconTag(dist, major.toInt(), minor.toInt(), false)
                            } else {
                                // The score mixes the RSSI model with 0.9 of the library's
                                // estimate. For example, an rssi of −87 (3.16) and a distance of
                                // 2.0 give 3.16 + 1.8 = 4.96.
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

                        if (closestDistance >= 0 && closestMinor != -1 && closestUUID == route.route.uuid.lowercase(Locale.getDefault())) {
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


    /**
     * Non-closest calls return at once. For the closest beacon it finds tags with the same major
     * (beaconFloor) and minor (beacon). It logs them, hides a popup showing another title, and,
     * inside half the tag radius, plays the tag or offers it as a popup.
     */
    fun triggerBeaconTag(closestDistance : Double, closestMajor : Int, closestMinor : Int, closest : Boolean) {
        if (!closest) {
            return
        }

        val fadeIn : Animation = AnimationUtils.loadAnimation(this, R.anim.fade_in)

        for (beaconTag in beaconTags) {
            if (beaconTag.beaconFloor.toInt() == closestMajor) {
                if (beaconTag.beacon.toInt() == closestMinor) {
                    val title = beaconTag.title
                    val tagDistance = String.format("%.2f", closestDistance)

                    PositionService.debugLog("BEACON (TAG) " + closestMajor.toString() + ": " + title + " ---- " + closestMajor.toString() + " [" + closestMinor.toString() + "] DIST: " + tagDistance + " Tag Radius: "  + (beaconTag.beaconRadius / 2))
                    debugLog()

                    // A popup for a different title is hidden as soon as another matched beacon is
                    // ranged.
                    if (binding.beaconFound.text != beaconTag.title && binding.beaconFound.visibility == View.VISIBLE) { // Do not manipulate visibility when not necessary
                        binding.beaconFound.visibility = View.GONE
                    }
                }

                // A tag triggers only inside half its beaconRadius and above zero. For example, a
                // radius of 10 accepts scores between 0 and 5, so 4.96 triggers.
                if (closestDistance < beaconTag.beaconRadius / 2 && closestDistance > 0) {
                    // Plays when the tag was not the last one triggered and no beacon clip is
                    // already playing. The floor selector moves to the beacon's major first, and
                    // the indoor map is shown.
                    if (beaconTag.beacon.toInt() == closestMinor && beaconTag != lastBeaconTriggered && !audioManager.playingBeacon) {

                        if (binding.floorSelectorView.level != closestMajor) {
                            PositionService.debugLog("Switched to " + closestMajor.toString())
                            debugLog()

                            binding.floorSelectorView.level = closestMajor

                            if (showingIndoor) {
                                showMap(true)
                            } else {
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


    override fun onStart() {
        super.onStart()

        Handler().postDelayed({
        }, 3000)

        // Ranging restarts when the screen comes back, but only after workFlow has built the
        // region.
        region?.let { beaconManager.startRangingBeaconsInRegion(it) }

        // The session clock restarts on every onStart, so a return from the background resets it.
        startTime = System.currentTimeMillis() / 1000
    }

    override fun onStop() {
        // Stops ranging whenever the screen is no longer visible; onStart resumes it.
        if (route.route.uuid.isNotEmpty() && region != null) {
            // Ranging is stopped only once it has been set up for this route.
            beaconManager.stopRangingBeaconsInRegion(region!!)
        }

        super.onStop()
    }

    // Starts the tour once the map screen opens: waits briefly, then picks the intro and
    // curated or tiered audio, sets up music, location, GPS and visitor prompts,
    // and starts beacon ranging when the route has a UUID.
    private fun workFlow() {
        // Runs on the main thread under masterJob. After three seconds it hides the loading view,
        // shows a hotel interstitial if one loaded, and then sets up audio and services.
        launch {
            delay(3000)
            binding.loadingView.setVisibility(View.GONE)
            if (showAd) {
                binding.shadedMoreOptions.setVisibility(View.VISIBLE)
                binding.adInterstitial.setVisibility(View.VISIBLE)
                binding.root.findViewById<View>(R.id.adView)?.setVisibility(View.GONE)
            }
            // The intro is the track's intro asset by id, or else the first audio_intro asset. The
            // tiered and curated intros are resolved the same way from second_intro and
            // curatedIntro.
            if (track.intro != 0) intro = route.assets.route.firstOrNull { it.id == track.intro }
            if (intro == null) intro =
                route.assets.route.firstOrNull { it.type == "audio_intro" }

            if (tieredIntro == null && track.second_intro != 0) tieredIntro =
                route.assets.route.firstOrNull { it.id == track.second_intro }
            if (tieredIntro == null) tieredIntro =
                route.assets.route.firstOrNull { it.type == "tiered_audio_intro" }

            if (curatedIntro == null) curatedIntro =
                route.assets.route.firstOrNull { it.id == track.curatedIntro }



            // Setup music
            if (route.music.isNotEmpty()) audioManager.setMusic(route.music) else {
                binding.musicLabel.setVisibility(View.GONE)
                binding.musicImage.setVisibility(View.GONE)
            }

            // Get data about music playing
            if (sharedPrefs().getString("music","") == "on" && route.music.isNotEmpty()) {
                audioManager.setPlayMusic(true)
                binding.musicImage.setImageResource(R.drawable.ic_music_on)
                binding.musicLabel.setText("Music On")
                editor.putInt("musicPaused", 0).commit()
            } else {
                audioManager.setPlayMusic(false)
                binding.musicImage.setImageResource(R.drawable.ic_music_off)
                binding.musicLabel.setText("Music Off")
            }



            // Setup intro

            // We should play intro if it's not a lite tour and the intro exists
            if (intro != null && liteTags.isEmpty() && route.route.flags != "text_only") {
                // First open of a track plays the main intro and sets intro_played. A pending
                // curated flag plays the curated intro once and clears the flag. Later opens play
                // the tiered intro, or else the bundled second_intro clip, which clears
                // intro_played so that the next open plays the main intro again.
                if (!sharedPrefs().getBoolean("intro_played_${track.id}", false)
                    && !sharedPrefs().getBoolean("curatedIntro_${route.routeKey}", false)
                    ) {
                    audioManager.setMedia(intro!!.filename,
                        trackIntroTitleOverride,
                        trackTourTitleOverride
                    )
                    editor.putBoolean("intro_played_${track.id}", true).commit()
                } else {
                    if (curatedIntro != null && sharedPrefs().getBoolean(
                            "curatedIntro_${route.routeKey}",
                            false
                        )
                    ) {
                        audioManager.setMedia(curatedIntro!!.filename,
                            trackIntroTitleOverride,
                            trackTourTitleOverride
                        )
                        editor.putBoolean("curatedIntro_${route.routeKey}", false).commit()
                    } else if (tieredIntro != null && sharedPrefs().getBoolean(
                            "intro_played_${track.id}",
                            false
                        )
                    ) {
                        audioManager.setMedia(tieredIntro!!.filename,
                            trackIntroTitleOverride,
                            trackTourTitleOverride
                        )
                    } else {

                        audioManager.setMediaResource(
                            R.raw.second_intro,
                            trackIntroTitleOverride,
                            trackTourTitleOverride, this@TourMapActivity
                        )
                        editor.putBoolean("intro_played_${track.id}", false).commit()
                    }

                }
                // The listener is attached before playback starts, so onStarted sees the first
                // clip.
                audioManager.attachListener(progressListener)
                // With touch exploration on, playback waits until the visitor confirms the welcome
                // dialog.
                if (!accessibilityManager.isTouchExplorationEnabled)
                    audioManager.play()
                if (accessibilityManager.isTouchExplorationEnabled) {
                    showError(
                        "Welcome",
                        "You are now starting your TravelStorys tour.\nAudio will play automatically as you approach the sites.\nOr you can tap on the sites to listen to them from anywhere. Let's get started.",
                        null,
                        "Ok",
                        {
                            audioManager.play()
                        })
                }
                setClipTitle()
            }
            else if (liteTags.isNotEmpty() && intro != null) {
                // A lite tour streams the intro from its url instead of a downloaded file, with
                // the same titles.
                audioManager.setStreamingMedia(
                    intro!!.url,
                    trackIntroTitleOverride,
                    trackTourTitleOverride
                )
                audioManager.attachListener(progressListener)
                if (!accessibilityManager.isTouchExplorationEnabled)
                    audioManager.play()
            } else {
                // Text-only routes have no audio, so a missing intro is reported only for other
                // routes.
                if (route.route.flags != "text_only") {
                    showError(
                        "Audio Error",
                        "No audio found for title: Introduction, subtitle: ${route.route.title}"
                    )
                    PositionService.debugLog("Intro not found")
                }
            }

            // Without fine location, the rationale dialog asks for it; the service then starts in
            // onRequestPermissionsResult. With fine location granted, background location is
            // requested and the service starts right away.
            if (ContextCompat.checkSelfPermission(
                    this@TourMapActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                // Ask for location permissions right away and start location service if permission is successfully given
                requestFineLocationAndStartService()
                binding.findMe.setVisibility(View.GONE)
            } else {
                requestBackgroundLocation()
                PositionService.startService(this@TourMapActivity)
            }

            if (route.route.org == "74" && liteTags.isEmpty())
                showError(
                    "GaperGuide Tour",
                    "This tour contains stories that you won't see on the map. Drive the route highlighted on the map and the stories will play automatically.",
                    null,
                    "Ok"
                )
            if (route.route.flags == "text_only")  {
                binding.descriptionView.setVisibility(View.GONE)
                showError(
                    "Welcome To Your Tour",
                    "As you pass near each story site on the map, a text-only story will pop up automatically for you to read about the area you're traveling through. This tour does not have any audio like other TravelStorys tours.\n\nTap on the \"i\" button in the lower left hand corner of this screen to learn more about this specific tour and how it works.",
                    null,
                    "Ok"
                )
            }
            val service = getSystemService(LOCATION_SERVICE) as LocationManager?

            if (service?.allProviders?.contains("gps") == false && route.route.org == "74") {
                showError(
                    "No GPS Detected",
                    "We detected that this device does not support GPS. This tour is not compatible with this device. Please download this tour on a phone or a device with GPS.",
                    null,
                    "Ok", { back(DOWN) })
            }

            val manager = service

            if (manager != null) {
                if (manager.allProviders?.contains("gps") == false)
                    showError(
                        "No GPS Detected",
                        "We detected that this device does not support GPS. We won't be able to trigger stories automatically on this device. You can still listen by tapping them on the map.",
                        null,
                        "Ok"
                    )
            }

            /* Showing alerts on launch */
            val visitorTracking = route.visitorTracking
            // Shows the registration prompt from the first visitor-tracking entry when no
            // completionist id is stored, which is −1, or when it is 0.
            if (route.route.visitorTracking && visitorTracking != null && visitorTracking.isNotEmpty()) {
                val visData = visitorTracking.first()
                val completionist = sharedPrefs().getInt("${route.route.id}_completionist", -1)
                Log.d("VisitorSiteTracking", "$completionist")
                if (completionist == -1 || completionist == 0) {

                    val skippedInitialAlert = remoteConfig.getBoolean("visitor_tracking_skip")
                    Log.d(
                        "VisitorSiteTracking",
                        "visitor_tracking_skip from remoteConfig: $skippedInitialAlert"
                    )
                    if (skippedInitialAlert) {
                        this@TourMapActivity.showError(
                            visData.initialAlertTitle,
                            visData.initialAlertContent,
                            "Maybe Later",
                            "Register",
                            {
                                openActivity(
                                    TourCompletionActivity::class.java,
                                    true,
                                    UP,
                                    mapOf("routeId" to route.route.id)
                                )
                            },
                            {
                            }
                        )

                    } else {

                        this@TourMapActivity.showError(
                            visData.initialAlertTitle,
                            visData.initialAlertContent,
                            null,
                            "Register",
                            {
                                openActivity(
                                    TourCompletionActivity::class.java,
                                    true,
                                    UP,
                                    mapOf("routeId" to route.route.id)
                                )
                            })
                    }


                }
            }


            // Indoor positioning

            if (route.route.uuid.length > 0) {
                // The Bluetooth scan request uses request code 1, the same code as the fine
                // location request, so onRequestPermissionsResult starts PositionService when this
                // one is granted too.
                ActivityCompat.requestPermissions(
                    this@TourMapActivity,
                    arrayOf(Manifest.permission.BLUETOOTH_SCAN),
                    1
                )
                println("WILL search for beacons.")
                PositionService.debugLog("WILL search for beacons.")

                debugLog()

                println("UUID is: ${route.route.uuid}")

                // UUID.fromString throws IllegalArgumentException when the route UUID is not in
                // standard UUID form.
                val uuid: UUID = UUID.fromString(route.route.uuid)
                beaconManager = BeaconManager.getInstanceForApplication(this@TourMapActivity)
                beaconManager.beaconParsers.add(
                    BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24")
                )
                // bind connects to the beacon service, which then calls onBeaconServiceConnect to
                // install the range notifier.
                beaconManager.bind(this@TourMapActivity)

                val identifier: Identifier = Identifier.fromUuid(uuid)

                // Null second and third identifiers make the region match every major and minor
                // value under the route UUID.
                region = Region(route.route.uuid, identifier, null, null)
                beaconManager.startRangingBeaconsInRegion(region!!)

                // Averages RSSI over samples from the last 2000 ms, scans for 500 ms with no pause
                // in between, and applies the periods. updateScanPeriods can throw
                // RemoteException, which is ignored.
                try {
                    BeaconManager.setRssiFilterImplClass(RunningAverageRssiFilter::class.java)
                    RunningAverageRssiFilter.setSampleExpirationMilliseconds(2000)
                    beaconManager.setForegroundScanPeriod(500)
                    beaconManager.setForegroundBetweenScanPeriod(0)
                    beaconManager.updateScanPeriods()
                } catch (e: RemoteException) {
                }
            } else {
                println("[INDOOR] Will NOT search for beacons!")
                PositionService.debugLog("Will NOT search for beacons!")
            }


        }

            // This check runs right away inside workFlow, not after the coroutine's delay.
            if (sensors == null) binding.compass.setVisibility(View.GONE)

    }

    /**
     * Spins the loading circle one full turn every 2000 ms at a constant speed, without stopping.
     */
    private fun animateCircle() {
        val rotation = ObjectAnimator.ofFloat(binding.rotatingCircle, "rotation", 0f, 360f)
        rotation.duration = 2000

        rotation.repeatCount = ObjectAnimator.INFINITE
        rotation.repeatMode = ObjectAnimator.RESTART
        rotation.interpolator = LinearInterpolator()
        rotation.start()
    }

    /**
     * The controller receives the map through getMapAsync. MapView needs onCreate and the other
     * lifecycle calls forwarded, which this class does in its own lifecycle methods.
     */
    private fun setupMapView(savedInstanceState: Bundle?) {
        routeMapController = if (dark) {
            RouteMapController(this, route, track, dataManager.developerMode, showGeotags = true, dark = true, liteTags = liteTags)
        } else {
            RouteMapController(this, route, track, dataManager.developerMode, showGeotags = true, dark = false, liteTags = liteTags)
        }
        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.getMapAsync(routeMapController)
    }

    /**
     * Handles taps on most buttons of the map screen, choosing the action by view id.
     */
    @Throws(RemoteException::class)
    fun iconClick(view: View) {
        when (view.id) {
            // Leaving car view hides its panel and anchors the map above the description view and
            // the satellite and info buttons above view2. It then restores the toolbar buttons.
            R.id.buttonCarview -> {
                binding.carView.visibility = View.GONE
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
            // Car view buttons skip 10 000 ms back or forward.
            R.id.carviewBackTen -> audioManager.seekBack(10000)
            R.id.carviewForwardTen -> audioManager.seekAhead(10000)
            R.id.shadedMoreOptions -> closeMoreOptions()
            // Tapping the popup fades it out and plays the offered beacon tag. It first moves to
            // the tag's floor and shows the indoor map, as triggerBeaconTag does for an automatic
            // trigger.
            R.id.beaconFound -> {
                val animSlideDown = AnimationUtils.loadAnimation(this, R.anim.fade_out)
                binding.beaconFound.startAnimation(animSlideDown)
                shownBeaconPopup?.let {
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
                        if (!showingIndoor) switchLocation()
                    }
                    audioManager.setMedia(it.audioFilename, it.title, it.subtitle)
                    audioManager.playBeacon()
                    lastBeaconTriggered = it
                }
            }

            R.id.closeBanner -> {
                binding.banner.isEnabled = false
                binding.banner.visibility = View.GONE
                binding.closeBanner.visibility = View.GONE
            }
            R.id.progressBtn -> handleProgressButtonClick()
            // Back and Buy Now first close the list if it is open. Otherwise they stop audio, stop
            // ranging, report the session, stop the position service, the compass and the ad
            // timer, and leave with a flip.
            R.id.buttonBack, R.id.buyNowBtn -> {
                if (binding.view14.visibility != View.GONE) {
                    binding.view14.visibility = View.GONE
                    binding.scrollViewList.visibility = View.GONE
                    binding.mapView.visibility = View.VISIBLE
                    binding.buttonList.setImageResource(R.drawable.ic_view_list)
                } else {
                    // In autoplay only the podcast queue is cleared; otherwise all audio stops.
                    if (autoPlay) {
                        audioManager.clearPodcastQueue()
                    } else {
                        audioManager.stopAll()
                    }

                    editor.putBoolean("backgroundNotification", false).apply()
                    editor.putBoolean("backgroundNotificationBack", true).apply { commit() }
                    if (route.route.uuid.isNotEmpty()) beaconManager.stopRangingBeaconsInRegion(
                        region!!
                    )
                    val endTime: Long =
                        System.currentTimeMillis() / 1000
                    // Session length in seconds since the last onStart, for example a start of
                    // 1000 and an end of 1900 give 900. It is reported as an integer property
                    // here.
                    val totalTimeSec = endTime - startTime
                    val totalTime = convertSecondsToString(totalTimeSec)

                    println("[ANLYTICS] Total tour session in seconds: " + totalTimeSec.toString())
                    println("[ANALYTICS] Total tour session length: " + totalTime.toString())

                    // GlobalScope is not tied to this activity, so the report can still finish
                    // after back(FLIP) closes the screen.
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
                            intProperty = "session_duration_seconds",
                            intPoint = totalTimeSec.toInt()
                        )
                    }

                    PositionService.stopService(this@TourMapActivity)
                    editor.putInt("musicPaused", 0).apply { commit() }
                    sensorManager.unregisterListener(this@TourMapActivity)
                    adTimer.cancel()
                    back(FLIP)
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
                // The event name is chosen from the map type before toggling, so switching from
                // satellite reports the standard view.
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
            // Tapping the connect button or the banner hides the banner for this session and opens
            // the connect screen with the current track.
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
                    UP,
                    mapOf("routeKey" to route.routeKey,
                        "trackId" to trackId)
                )
            }
            R.id.buttonSponsors -> {
                openActivity(
                    TourConnectActivity::class.java,
                    true,
                    UP,
                    mapOf("routeKey" to route.routeKey,
                        "trackId" to trackId)
                )
            }
            // Builds a navigation URI with the last coordinates received, restricted to the Google
            // Maps app.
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
                // Asks for location when neither fine nor coarse location is granted. Otherwise it
                // toggles centering; turning it on reads myLocation at once.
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
                    if (!centerMap) {
                        routeMapController.myLocation
                        centerMap = true
                    } else {
                        centerMap = false
                    }
                }
            }
            // Opens the options sheet and fills in the favorite, rating and Play All labels from
            // the current state.
            R.id.moreOptionsButton -> {
                binding.moreOptions.isVisible = true
                binding.shadedMoreOptions.isVisible = true
                binding.moreOptions.isClickable = true
                binding.shadedMoreOptions.isClickable = true
                // A matching favorite shows the filled icon and stops the loop. Each non-matching
                // entry before it resets the outline icon. With no favorites at all, the icon
                // keeps the one set in onCreate.
                for (favRoute in Data.getInstance().getFavoritedRoutes(this)) {
                    if (route.routeKey == favRoute.key) {
                        binding.root.findViewById<ImageView>(R.id.favorite)?.setImageResource(R.drawable.ic_favorite_shadow_fill)
                        binding.root.findViewById<TextView>(R.id.favoriteText)?.text = "Remove from Favorites"
                        break
                    } else {
                        if (dark) {
                            binding.root.findViewById<ImageView>(R.id.favorite)?.setImageResource(R.drawable.ic_favorite_outline_w)
                        } else {
                            binding.root.findViewById<ImageView>(R.id.favorite)?.setImageResource(R.drawable.ic_favorite_outline)
                        }
                    }
                }
                // A stored rating of 5 shows a thumbs up and 0 a thumbs down. Any other value,
                // including the default −1, leaves the rating row as it is.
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


    // Toggles audio playback and swaps the playing indicator and pin on the current geotag's row.
    fun actionButtonClick(view: View) {
        // The disabled button is ignored. Otherwise playback is toggled first, so the row update
        // below reflects the new state.
        if(!binding.actionButton.isEnabled) return

        audioManager.toggle()

        if(audioManager.playing) {
            // forEach is inline, so return leaves actionButtonClick itself after the first
            // matching row.
            binding.contentPanel.children.forEach { v->
                if(v.tag is Geotag) {
                    if((v.tag as Geotag).id == audioManager.currentGeotagID) {
                        v.findViewById<View?>(R.id.playing)?.visibility = View.VISIBLE
                        v.findViewById<View?>(R.id.geotagPin)?.visibility = View.GONE
                        return
                    }
                }
            }
        } else {
            binding.contentPanel.children.forEach { v->
                if(v.tag is Geotag) {
                    if((v.tag as Geotag).id == audioManager.currentGeotagID) {
                        v.findViewById<View?>(R.id.playing)?.visibility = View.GONE
                        v.findViewById<View?>(R.id.geotagPin)?.visibility = View.VISIBLE
                        return
                    }
                }
            }
        }
    }

    // Handles taps on the buttons and option rows of the tour map screen.
    fun buttonClick(view: View) {
        when (view.id) {
            R.id.funFactsButton -> {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEventWithLocation("click_fun_button", route, this@TourMapActivity,  "tour_name", route.route.title, "tour_organization", route.route.org)
                }
                // Plays the next shuffled fact and advances the index. For example, with 3 facts
                // it plays 0, 1, 2 and then 0 again.
                if (funFacts.isNotEmpty()) {
                    audioManager.setMedia(
                        funFacts[factsIndex].filename,
                        getString(R.string.fun_fact),
                        route.route.title
                    )
                    audioManager.play()
                    PositionService.debugLog("Fun Fact #$factsIndex")

                    factsIndex++
                    if (factsIndex >= funFacts.size) factsIndex = 0
                }
            }
            R.id.infoButton -> {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEventWithLocation("click_more_info_button", route, this@TourMapActivity,  "tour_name", route.route.title, "tour_organization", route.route.org)
                }
                // Opens the track's about tag when it has one, or else the route's. An id with no
                // matching geotag does nothing.
                if (track.aboutTag != 0){
                    val geotag = route.geotags.firstOrNull { it.id == track.aboutTag }
                    geotag?.let {
                        GlobalScope.launch(Dispatchers.IO) {
                            TravelStorys.getInstance().reportEventWithLocation("open_geotag", route, this@TourMapActivity, "tour_name", route.route.title, "tour_organization", route.route.org, "geotag_id", it.id.toString(), "geotag_name", it.title)
                        }
                        openActivity(TourGeotagActivity::class.java, true, extras = mapOf(
                            "routeKey" to route.routeKey,
                            "geotag" to it
                        )
                        )
                }
                }else if (route.route.aboutTagId != 0){
                    val geotag = route.geotags.firstOrNull { it.id == route.route.aboutTagId }
                    geotag?.let {
                        GlobalScope.launch(Dispatchers.IO) {
                            TravelStorys.getInstance().reportEventWithLocation("open_geotag", route, this@TourMapActivity,  "tour_name", route.route.title, "tour_organization", route.route.org, "geotag_id", it.id.toString(), "geotag_name", it.title)
                        }
                        openActivity(TourGeotagActivity::class.java, true, extras = mapOf(
                            "routeKey" to route.routeKey,
                            "geotag" to it
                        )
                        )
                }
                }
            }
            R.id.moreOptionInfo, R.id.acknowledgements -> {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEventWithLocation("click_acknowledgements", route, this@TourMapActivity, "tour_name", route.route.title, "tour_organization", route.route.org)
                }
                openActivity(TourAboutActivity::class.java, true, extras = mapOf(
                    "routeKey" to route.routeKey
                ))
            }
            // When Play All is off, a dialog confirms before startAutoplay runs. When it is on,
            // the same control stops it at once.
            R.id.playAll, R.id.playAllText -> {
                if (!autoPlay){
                    var dialog: AlertDialog? = null
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage("Plays all audio sites continuously in a podcast format. Intended for offsite use.")
                        .setCancelable(true)
                        .setPositiveButton("Play All"
                        ) { _, _ -> startAutoplay() }
                        .setNegativeButton("Dismiss"
                        ) { di, _ -> di.cancel() }
                    dialog = builder.create()
                    dialog.setTitle("Play All")
                    dialog.show()
                }else stopAutoplay()
            }
            // Favorites are stored as a comma-separated list of route keys. An empty list becomes
            // just this key. For example, "a,b" plus route c gives "a,b,c", and removing route b
            // from "a,b" gives "a". Both adding and removing report the same favorite_tour event.
            R.id.favorite, R.id.favoriteText -> {
                var found = false
                val favs = sharedPrefs().getString("favorites", "")
                if (favs == "" ){
                    sharedPrefs().edit().putString("favorites", route.routeKey).apply()
                    val fav = binding.root.findViewById<ImageView>(R.id.favorite)
                    fav?.setImageResource(R.drawable.ic_favorite_shadow_fill)
                    GlobalScope.launch(Dispatchers.IO) {
                        TravelStorys.getInstance().reportEventWithLocation("favorite_tour", route, this@TourMapActivity, "tour_id", route.route.id.toString(), "tour_name", route.route.title, "tour_organization", route.route.org)
                    }
                }else {
                    val favsList = favs!!.split(",").toMutableList()
                    var remove = ""
                    for (favKey in favsList){
                        if (route.routeKey == favKey){
                            val fav = binding.root.findViewById<ImageView>(R.id.favorite)
                            fav?.setImageResource(R.drawable.ic_favorite_outline)
                            found = true
                            remove = favKey
                        }
                    }
                    if (!found){
                        val faves = favs + "," + route.routeKey
                        sharedPrefs().edit().putString("favorites", faves).apply()
                        val fav = binding.root.findViewById<ImageView>(R.id.favorite)
                        fav?.setImageResource(R.drawable.ic_favorite_shadow_fill)
                        val favText = binding.root.findViewById<TextView>(R.id.favoriteText)
                        favText?.setText("Remove from Favorites")
                        GlobalScope.launch(Dispatchers.IO) {
                            TravelStorys.getInstance().reportEventWithLocation("favorite_tour", route, this@TourMapActivity, "tour_id", route.route.id.toString(), "tour_name", route.route.title, "tour_organization", route.route.org)}
                    }else {
                        favsList.remove(remove)
                        val fav = binding.root.findViewById<ImageView>(R.id.favorite)
                        fav?.setImageResource(R.drawable.ic_favorite_outline)
                        val faves = favsList.joinToString(",")
                        sharedPrefs().edit().putString("favorites", faves).apply()
                        val favText = binding.root.findViewById<TextView>(R.id.favoriteText)
                        favText?.setText("Add to Favorites")
                        GlobalScope.launch(Dispatchers.IO) {
                            TravelStorys.getInstance().reportEventWithLocation("favorite_tour", route, this@TourMapActivity, "tour_id", route.route.id.toString(), "tour_name", route.route.title, "tour_organization", route.route.org)}
                    }
                }
            }
            // Feedback can be given only once per route, as recorded by <routeId>_ratingGiven.
            R.id.tourFeedback, R.id.tourFeedbackLabel, R.id.tourRating, R.id.tourRatingLabel -> {
                val feedbackGiven = sharedPrefs().getBoolean("${route.route.id}_ratingGiven", false)
                Log.d("TourMapActivity", "Feedback Given: $feedbackGiven")
                if (feedbackGiven){
                    showError("Feedback Already Given", "You have already given feedback for this tour. You can only give feedback once.", null, "Ok")
                }else {
                    openActivity(TourFeedbackActivity::class.java, true, extras = mapOf(
                        "routeId" to route.route.id,
                        "stars" to true
                    ))
                }
            }
            // Toggles the music preference and the audio manager's music flag. Turning music off
            // also stops music that is playing.
            R.id.musicImage, R.id.musicLabel -> {
                val playMusic = sharedPrefs().getString("music", "")
                if (playMusic == "on"){
                    binding.musicImage.setImageResource(R.drawable.ic_music_off)
                    binding.musicLabel.setText("Music Off")
                    editor.putString("music", "off").commit()
                    audioManager.setPlayMusic(false)
                    if (audioManager.playingMusic) audioManager.stopPlayingMusic()
                }else {
                    binding.musicImage.setImageResource(R.drawable.ic_music_on)
                    binding.musicLabel.setText("Music On")
                    editor.putString("music", "on").commit()
                    audioManager.setPlayMusic(true)
                }
            }
            R.id.shareRouteImg, R.id.shareRouteLabel -> {
                shareRoute(route)
            }
            R.id.closeMoreOptions -> {
                closeMoreOptions()
            }
            // A stored hotel ad link replaces the ad's own url. With no active hotel the
            // advertiser fields are reported; a missing ad turns them into the text "null".
            R.id.bannerAd -> {
                if (sharedPrefs().getString("hotelAdLink", "") != ""){
                    sharedPrefs().getString("hotelAdLink", "")?.let { openWebPage(it) }
                }else currentBannerAd?.let { openWebPage(it.url) }
                if (hotelId.isNotEmpty() && !hotelExpired){
                    GlobalScope.launch(Dispatchers.IO) {
                        TravelStorys.getInstance().reportEventWithLocation("click_banner", route, this@TourMapActivity, "tour_id", route.route.id.toString(), "hotel_id", hotelId)
                    }
                }else {
                    GlobalScope.launch(Dispatchers.IO) {
                        TravelStorys.getInstance().reportEventWithLocation("click_banner", route, this@TourMapActivity, "tour_id", route.route.id.toString(), "advertiser_id", currentBannerAd?.advertiser?.id.toString(), "advertiser_name", currentBannerAd?.advertiser?.name.toString(), "ad_id", currentBannerAd?.id.toString())
                    }
                }
            }
            // Opens the hotel link or, when there is none, the route's adURL, and reports the
            // click with or without the hotel id.
            R.id.adInterstitial -> {
                if (sharedPrefs().getString("hotelAdLink", "") != ""){
                    sharedPrefs().getString("hotelAdLink", "")?.let { openWebPage(it) }
                }else openWebPage(route.route.adURL)
                if (hotelId.isNotEmpty() && !hotelExpired){
                    GlobalScope.launch(Dispatchers.IO) {
                        TravelStorys.getInstance().reportEventWithLocation("click_interstitial", route, this@TourMapActivity, "tour_id", route.route.id.toString(), "hotel_id", hotelId)
                    }
                }else {
                    GlobalScope.launch(Dispatchers.IO) {
                        TravelStorys.getInstance().reportEventWithLocation("click_interstitial", route, this@TourMapActivity, "tour_id", route.route.id.toString())
                    }
                }
            }
            // Closing the interstitial also hides the shade behind it.
            R.id.close_interstitial -> {
                binding.adInterstitial.visibility = View.GONE
                binding.shadedMoreOptions.visibility = View.GONE
            }

        }
    }

    fun closeMoreOptions() {
        binding.moreOptions.visibility = View.GONE
        binding.shadedMoreOptions.visibility = View.GONE
    }

    /**
     * Reports the stop, clears the queue, rewinds and stops all audio. autoPlay is cleared first,
     * so onFinished no longer chains to the next story.
     */
    fun stopAutoplay() {
        GlobalScope.launch(Dispatchers.IO) {
            TravelStorys.instance.reportEventWithLocation("play_all_stop", route, this@TourMapActivity, "tour_id", route.route.id.toString(), "tour_name", route.route.title, "track_id", track.id.toString())
        }

        autoPlay = false
        audioManager.clearPodcastQueue()
        audioManager.setPosition(0)
        audioManager.stopAll()
    }

    /**
     * Explains why location is needed before asking. Either choice clears backgroundNotification.
     * When permission is already granted, the service starts directly.
     */
    private fun requestFineLocationAndStartService() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            showError(
                "Location",
                "To enable your tour to play properly, we need to use your location.\n\nTravelStorys will not use your location for any purposes other than playing tour content.",
                "No Thanks",
                "Open Settings",
                {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        1
                    )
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

    /**
     * Request code 1 starts PositionService when the first result is granted; other codes go to
     * the base class.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        PositionService.startService(this)
                    }
                }
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Builds the Play All queue from visible tags of this track that have an audio URL, sorted by
     * trackOrder. The about tag goes first, then playback starts.
     */
    fun startAutoplay() {
        closeMoreOptions()


        GlobalScope.launch(Dispatchers.IO) {
            TravelStorys.instance.reportEvent(
                "play_all_start",
                "tour_id",
                route.route.id.toString(),
                "tour_name",
                route.route.title,
                "track_id",
                track.id.toString(),
                context = this@TourMapActivity
            )
        }
        val geotagList = route.geotags.filter { shouldShowGeotagOnMap(it) }.toMutableList()
        val trackGeotagList = geotagList.filter { it.track == track.id }.toMutableList()
        val trackGeotagPodcastList = trackGeotagList.filter { it.audioURL != "" }.toMutableList()

        val sortedList = trackGeotagPodcastList.sortedWith(compareBy { it.trackOrder }).toMutableList()
        sortedGeotagList = sortedList

        // The about tag is taken from the track first and the route second. It is placed first
        // even when it is not itself in the filtered list.
        val aboutTag = if (track.aboutTag != 0) {
            route.geotags.find { it.id == track.aboutTag }
        } else if (route.route.aboutTagId != 0) {
            route.geotags.find { it.id == route.route.aboutTagId }
        } else {
            null
        }
        // The about tag is moved to the front of the queue
        val aboutTmp = sortedList.findLast { it.title == aboutTag?.title }
        // Any tag with the same title is removed, by findLast, before the about tag is inserted at
        // index 0, so it is not queued twice.
        if (aboutTmp != null) sortedList.remove(aboutTmp)
        if (aboutTag != null) sortedList.add(0, aboutTag)

        // Only when not already in autoplay, playback starts and the first row shows the playing
        // icon.
        if (!autoPlay) {
            audioManager.setGeotagQueue(sortedList)
            audioManager.setPosition(0)

            audioManager.playPodcast()
            audioManager.currentGeotagID = sortedList[0].id
            val contentPanel = binding.contentPanel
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

            // With more than one queued tag, the next story opens and autoPlay turns on. A queue
            // of one tag plays without entering autoplay.
            if (audioManager.geotagQueueCount > 1) {
                openActivity(
                    TourGeotagActivity::class.java, true, params = mapOf(
                        "routeKey" to route.routeKey,
                        "geotag" to audioManager.nextAutoplayGeotag,
                        "autoplay" to "true"
                    )
                )
                autoPlay = true
            }
        }
    }


    /**
     * Also refreshes the developer console on every refresh.
     */
    override fun refresh() {
        super.refresh()
        debugLog()
    }

    /**
     * Re-attaches the audio and position listeners, registers the feedback receiver and the
     * compass, and syncs the icons and progress. It then follows any navigation request left in
     * preferences.
     */
    override fun onResume() {
        super.onResume()
        refresh()
        if (sharedPrefs().getBoolean("backgroundNotification", false)) {
            requestBackgroundLocation()

        }
        if(binding.mapView != null) {
            binding.mapView.onResume()
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(feedbackWebViewReceiver, IntentFilter("showFeedbackWebView"))

        audioManager.attachListener(progressListener)
        PositionService.attachListener(positionListener)
        // The game delay rate gives frequent compass updates while the screen is in the
        // foreground.
        sensorManager.registerListener(this, sensors, SensorManager.SENSOR_DELAY_GAME)

        // Handles a feedback url saved while this screen was not listening.
        checkForPendingFeedbackUrl()

        updateProgressButton()
        // When audio is idle, the current row shows its pin and the buttons show play; otherwise
        // they show pause.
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

        // A pending open_tour leaves this screen. With a single track it also clears the key and
        // opens that tour's preview. With several tracks the key is left for the screen below.
        if (sharedPrefs().getString("open_tour", "") != "")
            if (route.tracks.size == 1) {
                back(DOWN)
                val tourKey = sharedPrefs().getString("open_tour", "")
                editor.putString("open_tour", "").commit()
                openActivity(
                    PreviewActivity::class.java,
                    false,
                    UP,
                    mapOf("routeKey" to tourKey, "distance" to "--") as Map<String, Serializable>
                )
            } else
                back(DOWN)

        // open_tracks leaves this screen only when more than one live dated track exists; the flag
        // is cleared in both cases.
        if (sharedPrefs().getBoolean("open_tracks", false)) {

            val tracks = route.tracks.filter { it.live && it.checkDates() }
            if (tracks.size > 1) {
                back(DOWN)
                editor.putBoolean("open_tracks", false).commit()

            } else {
                editor.putBoolean("open_tracks", false).commit()
            }
        }

        // A pending open_track also leaves this screen. The key is not cleared here.
        val track = sharedPrefs().getString("open_track", "")
        if (track != "")
            back(DOWN)


    }


    /**
     * Dismisses dialogs, pauses the map and detaches the listeners, so no callback reaches the
     * screen while it is paused.
     */
    override fun onPause() {
        dismissDialogs()
        println("TESTING")
        if(binding.mapView != null) {
            binding.mapView.onPause()
        }
        audioManager?.detachListener(progressListener)
        PositionService.detachListener(positionListener)
        // A failed unregister is ignored, so pausing carries on.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(feedbackWebViewReceiver)
        } catch (ex: Exception) {
        }
        if (sharedPrefs().getBoolean("backgroundNotification", false)) {
            requestBackgroundLocation()
        }
        super.onPause()
    }





    override fun onAccuracyChanged(p0: Sensor?, p1: Int) {

    }


    /**
     * Releases what onCreate and workFlow set up: the receiver, the position service, the compass,
     * the ad timer, the beacon binding, audio, the map and masterJob.
     */
    override fun onDestroy() {
        // onCreate registered mMessageReceiver for the activity's life
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        PositionService.stopService(this)

        sensorManager.unregisterListener(this)
        adTimer.cancel()
        if (this::beaconManager.isInitialized) beaconManager.unbind(this)

        // Clearing the audio titles before stopping also blanks the on-screen title labels through
        // setClipTitle.
        if(this::audioManager.isInitialized){
            audioManager.audioFileName = ""
            audioManager.title = ""
            audioManager.subtitle = ""
            setClipTitle()
            audioManager.clearMusicQueue(); // reset list of clips
            audioManager.clearPodcastQueue(); // reset list of clips
            audioManager.stopAll()
        }
        if(binding.mapView != null) {
            // Any exception from MapView.onDestroy is caught and printed so the rest of teardown
            // still runs.
            try {
                binding.mapView.onDestroy()
            } catch (ex: Throwable) {
                println("Error while attempting MapView.onDestroy(), ignoring exception")
            }
        }
        // Cancelling masterJob stops workFlow's coroutine if it is still waiting on its delay.
        masterJob.cancel()
        super.onDestroy()
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // MapView needs its state saved alongside the activity's so it can be restored in
        // onCreate.
        binding.mapView?.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.mapView?.onLowMemory()
    }


    /**
     * The system back gesture first closes the list. Otherwise it closes the tour like the back
     * button. It also unbinds beacons, clears beaconTour, blanks the audio titles and queues, and
     * reports the session length as a string property.
     */
    override fun onBackPressed() {
        if (binding.view14.visibility != View.GONE) {
            binding.view14.visibility = View.GONE
            binding.scrollViewList.visibility = View.GONE
            binding.mapView.visibility = View.VISIBLE
            binding.buttonList.setImageResource(R.drawable.ic_view_list)
            return
        }else{
            editor.putBoolean("backgroundNotification", false).apply()
            editor.putBoolean("backgroundNotificationBack", true).commit()
            // Beacon cleanup runs only for routes with a UUID, the same condition workFlow uses to
            // create beaconManager.
            if (route.route.uuid.isNotEmpty()) {
                beaconManager.stopRangingBeaconsInRegion(region!!)
                beaconManager.unbind(this)

                audioManager.beaconTour = false
            }
            if (autoPlay) {
                audioManager.clearPodcastQueue()
            }else{
                audioManager.stopAll()
            }
            if(audioManager != null){
                audioManager.audioFileName = ""
                audioManager.title = ""
                audioManager.subtitle = ""
                setClipTitle()
                audioManager.clearMusicQueue(); // reset list of clips
                audioManager.clearPodcastQueue(); // reset list of clips
                audioManager.stopAll()
            }
            PositionService.stopService(this)
            val endTime = System.currentTimeMillis() / 1000
            val totalSessionLengthInSec= endTime - startTime
            val prettyTime = convertSecondsToString(totalSessionLengthInSec)
            println("[AANLYTICS] Total tour session in seconds: $totalSessionLengthInSec")
            println("[ANALYTICS] Total tour session pretty: $prettyTime")


            GlobalScope.launch(Dispatchers.IO) {
                TravelStorys.instance.reportEventWithLocation(
                    "close_tour",
                    route,
                    this@TourMapActivity,
                    "tour_id", route.route.id.toString(),
                    "tour_name", route.route.title,
                    "tour_organization", route.route.org,
                    "track_name", track.title,
                    "session_duration", totalSessionLengthInSec.toString()
                )
            }

            sensorManager.unregisterListener(this)
            adTimer.cancel()
            back(FLIP)
        }

    }


    /**
     * Shows either the visitor's progress toward the completion threshold or the completion and
     * registration prompt. Once a completion has been submitted it only confirms that.
     */
    private fun handleProgressButtonClick() {
        val routeId = route.route.id
        
        // Check if completion was already submitted - if so, don't show threshold again
        val completionStatus = sharedPrefs().getBoolean("completion_submitted_$routeId", false)
        if (completionStatus) {
            showError(
                "Completion Recorded",
                "Your tour completion has been recorded. Thank you!",
                positiveText = "OK"
            )
            return
        }
        
        // Get current progress information
        val trackProgress = PositionService.getTrackCompletionStatus(this)
        val visited = trackProgress["visited"] as? Int ?: 0
        val total = trackProgress["total"] as? Int ?: 0
        val percentage = trackProgress["percentage"] as? Int ?: 0
        
        // Fetch visitor tracking settings for threshold and content
        val visitorTrackingSettings = route.visitorTracking
        
        // Get threshold from settings - this is the required number of stops to complete
        // If no settings, fall back to total (but that would make 100% completion required)
        val requiredVisits = if (visitorTrackingSettings != null && visitorTrackingSettings.isNotEmpty()) {
            val settings = visitorTrackingSettings.first()
            val threshold = settings.threshold
            threshold
        } else {
            total
        }
        
        // −1 means no completionist id is stored; here any other value counts as registered.
        val completionistSeen = sharedPrefs().getInt("${routeId}_completionist", -1)
        
        // Developer mode skips the threshold check and goes straight to the completion alert
        if (dataManager.developerMode) {
            debugLog()
        } else if (visited < requiredVisits || total <= 0) {
            // Tour is not complete - show progress
            showError(
                "Tour Progress",
                "You have visited $visited out of $requiredVisits sites ($percentage% complete). Keep exploring to complete the tour!",
                positiveText = "OK"
            )
            return
        }

        val defaultTitle = "Tour Complete!"
        val defaultMessage = "Congratulations! You've completed the tour! Please register to record your completion."
        
        val alertTitle: String
        val alertMessage: String
        
        // Visitors with no stored id are asked to register. The title and text come from the first
        // visitor-tracking entry, or from the defaults.
        if (completionistSeen == -1) {
            // Registered="NO" case
            alertTitle = if (visitorTrackingSettings != null && visitorTrackingSettings.isNotEmpty()) {
                visitorTrackingSettings.first().completionAlertTitle
            } else {
                defaultTitle
            }
            
            alertMessage = if (visitorTrackingSettings != null && visitorTrackingSettings.isNotEmpty()) {
                visitorTrackingSettings.first().completionAlertContent
            } else {
                defaultMessage
            }
            val skipSetting = remoteConfig.getBoolean("visitor_tracking_skip")

            // Offer a "Maybe Later" button only when skipping is allowed
            if (skipSetting) {
                showError(
                    alertTitle,
                    alertMessage,
                    negativeText = "Maybe Later",
                    positiveText = "Register",
                    onPositive = {
                        editor.putBoolean("pending_threshold_notification_$routeId", true).commit()
                        openActivity(TourCompletionActivity::class.java, true, UP, mapOf("routeId" to routeId))
                    }
                )
            } else {
                showError(
                    alertTitle,
                    alertMessage,
                    positiveText = "Register",
                    onPositive = {
                        editor.putBoolean("pending_threshold_notification_$routeId", true).commit()
                        openActivity(TourCompletionActivity::class.java, true, UP, mapOf("routeId" to routeId))
                    }
                )
            }
        } else {
            // Registered="YES" case
            alertTitle = if (visitorTrackingSettings != null && visitorTrackingSettings.isNotEmpty()) {
                visitorTrackingSettings.first().completionAlertTitle
            } else {
                defaultTitle
            }
            
            alertMessage = if (visitorTrackingSettings != null && visitorTrackingSettings.isNotEmpty()) {
                visitorTrackingSettings.first().completionAlertContent
            } else {
                "Congratulations! You've completed the tour!"
            }
            
            showError(
                alertTitle,
                alertMessage,
                positiveText = "OK"
            )
        }
    }
    
    // Update the progress button visibility based on track completion setting and liteTour status
    fun updateProgressButton() {
        val hasVisitorTracking = route.route.visitorTracking
        // The button may be missing from the layout, so each use is null-safe.
        val progressBtn = binding.root.findViewById<TextView>(R.id.progressBtn)
        
        if (liteTour) {
            // Lite tour: Show Buy Now button, hide progress button
            binding.buyNowBtn.visibility = View.VISIBLE
            progressBtn?.visibility = View.GONE
        } else if (hasVisitorTracking) {
            // Non-lite tour with visitor tracking: Show progress button, hide Buy Now
            binding.buyNowBtn.visibility = View.GONE
            progressBtn?.visibility = View.VISIBLE
            
            // Update progress button text with completed/total format
            val routeId = route.route.id
            val completionStatus = sharedPrefs().getBoolean("completion_submitted_$routeId", false)
            
            if (completionStatus) {
                // If completion is submitted, show a completion message
                progressBtn?.text = "✓ Tour Complete"
            } else {
                // Otherwise, show progress
                val trackProgress = PositionService.getTrackCompletionStatus(this)
                val visited = trackProgress["visited"] as? Int ?: 0
                val total = trackProgress["total"] as? Int ?: 0
                
                // Shows visited over total, for example "3/10 Visited", until a completion is
                // submitted.
                progressBtn?.text = "$visited/$total Visited"
            }
            
            // Add long press handler for bypass option
            if (progressBtn != null) {
                // The long press acts only when completion_threshold_bypass is on. Then it
                // confirms an earlier submission, submits directly for a registered visitor, or
                // opens registration. It returns false otherwise, so the long press is not
                // consumed.
                progressBtn.setOnLongClickListener {
                    var handled = false
                    if (sharedPrefs().getBoolean("completion_threshold_bypass", false)) {
                        val bypassRouteId = route.route.id
                        val completionistId = sharedPrefs().getInt("${bypassRouteId}_completionist", -1)
                        if (sharedPrefs().getBoolean("completion_submitted_$bypassRouteId", false)) {
                            showError(
                                "Already Completed",
                                "You have already submitted your tour completion.",
                                positiveText = "OK"
                            )
                        } else if (completionistId != -1) {
                            // Already registered: submit the completion directly
                            GlobalScope.launch(Dispatchers.IO) {
                                registerCompletionImpl(this, completionistId, bypassRouteId)
                            }
                        } else {
                            editor.putBoolean("pending_threshold_notification_$bypassRouteId", true).commit()
                            openActivity(TourCompletionActivity::class.java, true, UP, mapOf("routeId" to bypassRouteId))
                        }
                        handled = true
                    }
                    handled
                }
            }
        } else {
            // Non-lite tour without visitor tracking: Hide both Buy Now and progress button
            binding.buyNowBtn.visibility = View.GONE
            progressBtn?.visibility = View.GONE
        }
    }

    private fun showFeedbackWebView(url: String) {
        // Opens the web view after 300 ms on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
            val extras = mapOf("url" to url)
            openActivity(WebViewActivity::class.java, true, UP, extras)
        }, 300)
    }

    /**
     * The key is removed before the url is shown, so a pending url opens only once.
     */
    private fun checkForPendingFeedbackUrl() {
        val pendingUrl = sharedPrefs().getString("pending_feedback_url", null)
        if (pendingUrl != null) {
            sharedPrefs().edit().remove("pending_feedback_url").apply()
            showFeedbackWebView(pendingUrl)
        }
    }

    /**
     * Tags flagged FEEDBACK appear only in developer mode; hidden tags never appear. setupList and
     * startAutoplay both use this filter.
     */
    private fun shouldShowGeotagOnMap(geotag: Geotag): Boolean {
        val isFeedback = geotag.flags == "FEEDBACK"
        
        // In non-dev mode, hide feedback waypoints from the map
        if (isFeedback && !dataManager.developerMode) {
            return false
        }
        
        return !geotag.hidden
    }


    /**
     * Copies the audio manager's title and subtitle to both the main and the car view labels.
     */
    private fun setClipTitle(){
        binding.titleLabel.text = audioManager.title
        binding.descLabel.text = audioManager.subtitle
        binding.carviewTitle.text = audioManager.title
        binding.carviewSubtitle.text = audioManager.subtitle
    }
}
