package com.valnonex.travelstoryssdk.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.CountDownTimer
import android.view.View
import androidx.core.view.children
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.manager.AudioManager
import com.valnonex.travelstoryssdk.data.model.Advertisement
import com.valnonex.travelstoryssdk.data.model.Asset
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.IndoorMap
import com.valnonex.travelstoryssdk.data.model.Organization
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.Track
import com.valnonex.travelstoryssdk.databinding.ActivityTourMapBinding
import com.valnonex.travelstoryssdk.services.PositionService
import com.valnonex.travelstoryssdk.ui.controllers.RouteMapController
import com.valnonex.travelstoryssdk.ui.listeners.ProgressListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Region
import java.util.Timer

class TourMapActivity : BaseActivity(), CoroutineScope, BeaconConsumer, SensorEventListener {

    private lateinit var routeMapController: RouteMapController

    lateinit var liteTags: List<String>
    lateinit var beaconTags: List<Geotag>
    private lateinit var outdoorTags: List<Geotag>
    lateinit var route: Route
    lateinit var track: Track
    private var organization: Organization? = null
    private var sortedGeotagList: List<Geotag> = emptyList()

    private var switched = false
    private var switchedViews = false
    var autoPlay = false
    private var liteTour = false
    private var beaconTour = false
    private var centerMap = false
    private var showAd = false
    private var dark = false
    lateinit var advertisements: List<Asset>
    private lateinit var indoorSorted: List<IndoorMap>
    lateinit var beaconManager: BeaconManager
    private var startTime: Long = 0
    var intro: Asset? = null
    var tieredIntro: Asset? = null
    private var curatedIntro: Asset? = null
    private var listTags: List<View> = emptyList()
    lateinit var currentTag: View
    private var masterJob: Job? = null
    private var sensorManager: SensorManager? = null
    private var sensors: Sensor? = null
    private var compassDegrees: Int = 0
    private var directionStr: String? = "0° N"

    lateinit var mMessageReceiver: BroadcastReceiver
    private var showingIndoor = false
    private var mapType = MapType.OUTDOOR
    lateinit var audioManager: AudioManager
    private var bannerAds: List<Advertisement> = emptyList()
    private var hotelId: String = ""
    private var hotelExpired: Boolean = false
    private var interstitialAds: List<Advertisement> = emptyList()
    private var currentBannerAd: Advertisement? = null
    private var factsIndex: Int = 0
    /**
     * Intents without a "url" extra are ignored.
     */
    private val feedbackWebViewReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.getStringExtra("url")?.let { showFeedbackWebView(it) }
        }
    }
    private var lastBeaconTriggered: Geotag? = null
    private var region: Region? = null
    /**
     * Hides the beacon-found banner 5 seconds after start. The 1-second ticks do nothing.
     */
    private val beaconFoundTimer = object : CountDownTimer(5000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            
        }

        override fun onFinish() {
            binding.beaconFound.visibility = View.GONE
        }
    }
    private val adTimer = Timer()
    private var currentGeotag: String? = null
    lateinit var funFacts: List<Asset>
    private var shownBeaconPopup: Geotag? = null
    private var accuracyShown: Boolean = false

    lateinit var trackId: String
    internal lateinit var binding: ActivityTourMapBinding

    enum class MapType {
        HYBRID,
        OUTDOOR,
        INDOOR
    }

    companion object {
        const val TRACK_ID = "trackId"  // Define a constant for the key
        const val ROUTE_KEY = "routeKey"
        const val LITE_TAGS = "liteTags"

    }

    var trackTourTitleOverride: String = ""
    var trackIntroTitleOverride: String = ""

    private val progressListener = object : ProgressListener {

        override val id: String
            get() = "TourMapActivity"

        override fun onStarted() {
            binding.mediaProgressBar.progress = 0
            binding.mediaProgressBar2.progress = 0
            // Shows "elapsed / total" built from the player's position and duration.
            binding.mediaCounter.text =
                milliSecondsToTimer(audioManager.position) + " / " + milliSecondsToTimer(
                    audioManager.duration)

            if (dark) {
                binding.actionButton.setImageResource(R.drawable.ic_pause_w)
            } else {
                binding.actionButton.setImageResource(R.drawable.ic_pause)
            }
            binding.actionButtonCarView.setImageResource(R.drawable.ic_pause_car_view)

            // Titles are looked up only when the player has none yet. Later matches overwrite
            // earlier ones: a music match beats a geotag match, and an intro match beats both.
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

                // Requires intro to be set before any playback starts, because it is dereferenced
                // with !! here.
                if (intro!!.filename == this@TourMapActivity.audioManager.audioFileName) {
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

        override fun onProgress(progress: Int) {
            binding.mediaProgressBar.progress = progress
            binding.mediaProgressBar2.progress = progress
            binding.mediaCounter.text =
                milliSecondsToTimer(audioManager.position) + " / " + milliSecondsToTimer(
                    audioManager.duration)
        }

        override fun onPause(progress: Int) {
            binding.mediaProgressBar.progress = progress
            binding.mediaProgressBar2.progress = progress
            if (dark) {
                binding.actionButton.setImageResource(R.drawable.ic_play_w)
            } else {
                binding.actionButton.setImageResource(R.drawable.ic_play)
            }
            binding.actionButtonCarView.setImageResource(R.drawable.ic_play_car_view)

            // Counts pauses of between-stop music in prefs, so the count survives restarts. The
            // prompt first appears on the third such pause (paused > 2) and again on every later
            // pause until the count is reset.
            if (audioManager.playingMusic && sharedPrefs().getString("music", "") == "on") {
                val paused = sharedPrefs().getInt("musicPaused", 0) + 1
                getEditor().putInt("musicPaused", paused).commit()
                if (paused > 2) {
                    showError(
                        "Don't Like The Music?",
                        "Would you like to turn off the music between story sites?",
                        "No",
                        "Yes",
                        {
                            // Turning music off stops it now, disables it for later stops and
                            // stores "off", so the check above stays false from then on.
                            audioManager.setPlayMusic(false)
                            audioManager.stopPlayingMusic()
                            getEditor().putString("music", "off").commit()
                            binding.musicImage.setImageResource(R.drawable.ic_music_off)
                            binding.musicLabel.text = "Music Off"
                            setClipTitle()
                        },
                        {
                            getEditor().putInt("musicPaused", 0)
                        }

                    )
                }
            }
        }

        // Runs when a clip ends. It first restores the pin and hides the playing marker on the row
        // for the finished clip.
        override fun onFinished() {

            println("PANEL TOTAL: ${binding.contentPanel.childCount}")
            var count = 1
            for (view in binding.contentPanel.children) {
                count++
                println("COUNT: $count")
                // In autoplay, rows are matched by equality of their tag with the playing geotag.
                // Otherwise they are matched by Geotag id. Only the first matching row is changed.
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

            // Marks every row tagged with the next autoplay geotag as playing, then opens that
            // geotag's screen with autoplay on.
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
                // The flag is cleared before the dialog opens, so the offer is made once per route
                // whatever the user answers.
                this@TourMapActivity.getEditor()
                    .putBoolean("auto_track_" + route.routeKey, false).commit()
                var trackList: List<Track> = route.tracks
                // Only tracks that are live and pass their date check count as choices.
                trackList = trackList.filter {
                    it.checkDates() && it.live
                }
                // With more than two choices, the user can only leave to pick a track. Otherwise
                // the first live track whose id differs from trackId is offered by name.
                if (trackList.size > 2) {
                    this@TourMapActivity.showError(
                        "Alert",
                        "Do you want to leave the current track to explore others?",
                        "No",
                        "Yes",
                        {
                            PositionService.detachListener(positionListener)
                            this@TourMapActivity.back(1)
                        },
                        {}
                    )
                } else {
                    val other = trackList.filter {
                        // trackId holds the track's integer id as a string.
                        it.id != trackId.toInt()
                    }
                    val integratedTrack = other[0]
                    this@TourMapActivity.showError(
                        "Alert",
                        "Which track would you like to take?",
                        "Stay on current track",
                        "Explore ${integratedTrack.title}",
                        {
                            // The position listener is detached before going back, so location
                            // updates stop reaching this screen.
                            PositionService.detachListener(positionListener)
                            // Stores the chosen track id and a per-route curatedIntro flag in
                            // prefs before going back.
                            this@TourMapActivity.getEditor()
                                .putString("open_track", integratedTrack.id.toString()).commit()
                            this@TourMapActivity.getEditor()
                                .putBoolean("curatedIntro_" + route.routeKey, true).commit()
                            this@TourMapActivity.back(1)
                        },
                        {}
                    )
                }
            }
        }

        // Listeners are equal by id alone. Any ProgressListener whose id is "TourMapActivity"
        // counts as this one, whichever instance it is.
        override fun equals(other: Any?): Boolean {
            return if (other is ProgressListener)
                id == other.id
            else false
        }

        override fun onMSProgress(progress: Double) {}
    }

}
