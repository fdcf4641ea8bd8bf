/*
 * Shows one stop of a tour: the route is looked up by a string extra and the geotag is read as a
 * serialized extra, and the screen finishes when either is missing. onCreate decides how the
 * stop's audio starts through AudioManager and attaches progressListener, which then drives the
 * seek bar, the play and pause icon and the end-of-clip handling. It also renders the markdown
 * description with link handling and builds the image carousel, whose images advance on a timer
 * or, when a timecode file exists, at the times it lists. carouselImages and dotViews are parallel
 * lists read through carouselPointer modulo their size. onCreate fills them, onStart shows the
 * first image and starts rotation, and onStop cancels any pending rotation.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.AudioManager
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.Asset
import com.valnonex.travelstoryssdk.data.model.Coupon
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.Scavenger
import com.valnonex.travelstoryssdk.data.model.Timecode
import com.valnonex.travelstoryssdk.data.model.TimecodeInfo
import com.valnonex.travelstoryssdk.databinding.ActivityTourGeotagBinding
import com.valnonex.travelstoryssdk.extensions.handleUrlClicks
import com.valnonex.travelstoryssdk.extensions.setMarkdownText
import com.valnonex.travelstoryssdk.ui.listeners.OnSwipeTouchListener
import com.valnonex.travelstoryssdk.ui.listeners.ProgressListener
import java.io.Serializable
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The coroutine context combines the main dispatcher with masterJob, so coroutineContext must not
 * be read before onCreate assigns masterJob.
 */
class TourGeotagActivity : BaseActivity(), CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob
    /**
     * Created in onCreate before any early finish(), so the masterJob.cancel() call in onDestroy
     * always finds it initialized.
     */
    private lateinit var masterJob: Job

    lateinit var binding: ActivityTourGeotagBinding

    lateinit var audioManager: AudioManager

    /**
     * Filled only by addUrlToCarousel, which adds one URL and one dot together, so index i in
     * carouselImages and in dotViews refer to the same carousel entry.
     */
    private val carouselImages = ArrayList<String>()
    private val dotViews = ArrayList<ImageView>()

    /**
     * route and geotag are set in onCreate, and onCreate calls finish() before either is set when
     * it is missing, which is why onDestroy checks isInitialized.
     */
    lateinit var route: Route
    lateinit var geotag: Geotag
    /**
     * coupon gets the first ecoupon of the route whose geotag matches, or a placeholder when
     * couponDescription is empty, and otherwise stays unset.
     */
    lateinit var coupon: Coupon
    /**
     * scavenger is assigned inside a loop with no break, so when several scavengers match this
     * geotag the last one wins.
     */
    lateinit var scavenger: Scavenger

    /**
     * True only when the "autoplay" string parameter equals "true". It selects the autoplay audio
     * branch in onCreate and lets onFinished open the next queued geotag.
     */
    var autoplay = false

    // Timecodes parameters
    var usesTimecodes: Boolean = false
    /**
     * Holds the route assets of type "geotag_timecode" whose flags equal this geotag's id as a
     * string. Only the first entry is read.
     */
    lateinit var timedAsset: List<Asset>
    /**
     * Always assigned in onCreate, either parsed from the timecode file or as an empty Timecode,
     * before setupCarousel iterates its codes.
     */
    private lateinit var timecodes: Timecode
    private var audioProgress = 0.0

    /**
     * Runs on the main looper, so the rotation callbacks it posts can touch views directly.
     */
    private val carouselHandler = Handler(Looper.getMainLooper())
    /**
     * Grows or shrinks with each move and is never clamped above. Every read reduces it modulo
     * carouselImages.size.
     */
    private var carouselPointer = 0

    /**
     * Set together with video when the shown image's caption holds a "[#URL]" tag. Tapping the
     * play overlay opens this URL and then clears video.
     */
    private var videoURL = ""
    var video = false
    /**
     * True only when the system reports night mode. An undefined mode keeps the light theme and
     * light icons.
     */
    private var dark = false

    /**
     * Becomes "org" when the carousel falls back to an organization logo. initCarousel then hides
     * the full-screen button.
     */
    private var imageType = "default"

    lateinit var track: com.valnonex.travelstoryssdk.data.model.Track

    val anim: Animation = AlphaAnimation(0.0f, 1.0f)

    /**
     * Registered in onCreate for the "closeGeotag" action and unregistered in onDestroy.
     */
    lateinit var mMessageReceiver: BroadcastReceiver

    public override fun onCreate(savedInstanceState: Bundle?) {

        // The theme has to be chosen before the layout is inflated so the inflated views pick up
        // its styling.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                setTheme(R.style.AppThemeDark)
                dark = true
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                setTheme(R.style.AppTheme)
                dark = false
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> setTheme(R.style.AppTheme)
        }

        binding = ActivityTourGeotagBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.onCreate(savedInstanceState)

        // A broadcast closes the screen only when its "message" extra also equals "closeGeotag".
        // Any other message, or a missing one, is ignored.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                val message = intent.getStringExtra("message")
                if (message != null) {
                    if (message == "closeGeotag") {
                        back(DOWN)
                    }
                }
            }
        }
        // Keep track of the number of geotags triggered.
        var count = sharedPrefs().getInt("numGeotagTriggered", 0)
        // This global counter is incremented and committed on every creation, even when the screen
        // then finishes because the route or geotag is missing.
        count++
        editor.putInt("numGeotagTriggered", count).commit()



        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "closeGeotag".
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mMessageReceiver, IntentFilter("closeGeotag"))
        // Set up together with the receiver before any early return, so onDestroy can always
        // cancel the job and unregister the receiver.
        masterJob = Job()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val aRoute = getStringParam(ROUTE_KEY)
        // finish() returns Unit, so "return finish()" ends onCreate here. Android then goes
        // straight to onDestroy without calling onStart, which is why onDestroy guards route and
        // geotag.
        val theRoute = Data.getInstance().routes[aRoute] ?: return finish()
        route = theRoute

        // The as? cast yields null both when the extra is absent and when it holds something other
        // than a Geotag.
        val aGeotag = intent.getSerializableExtra(GEOTAG) as? Geotag
        autoplay = getStringParam("autoplay") == "true"

        if (aGeotag == null) {
            return finish()
        }

        geotag = aGeotag

        FirebaseCrashlytics.getInstance().log("-- GEOTAG ACTIVITY --")
        FirebaseCrashlytics.getInstance().log("Geotag Title: " + geotag.title)
        FirebaseCrashlytics.getInstance().log("Route: " + theRoute.route.title)

        audioManager = AudioManager.getInstance(this)
        // The first matching case wins. Text-only routes hide the audio controls. Autoplay only
        // attaches the listener. A clip whose audioFileName already equals this geotag's only
        // reattaches, so it is not restarted. Otherwise a downloaded file is played, then a
        // non-empty audioURL is streamed, and with neither the controls are hidden.
        if (theRoute.route.flags == "text_only") {
            binding.actionButton.visibility = View.GONE
            binding.mediaProgressBar.visibility = View.GONE
            binding.mediaCounter.visibility = View.GONE
        } else if (autoplay) {
            audioManager.attachListener(progressListener)
            setClipTitle()
        } else if (audioManager.audioFileName == geotag.audioFilename) {
            // Is this playing as audio?
            audioManager.attachListener(progressListener)
            setClipTitle()
        } else if (FileManager.getInstance(this).exists(geotag.audioFilename)) {
            // Has the Audio been already downloaded?
            audioManager.setMedia(geotag.audioFilename, geotag.title, geotag.subtitle)
            // currentGeotagID is set only on the two branches that start a new clip for this
            // geotag.
            audioManager.currentGeotagID = geotag.id
            audioManager.attachListener(progressListener)
            audioManager.play()
            setClipTitle()
        } else if (geotag.audioURL != "") {
            audioManager.setStreamingMedia(geotag.audioURL, geotag.title, geotag.subtitle)
            audioManager.currentGeotagID = geotag.id
            audioManager.attachListener(progressListener)
            audioManager.play()
            setClipTitle()
        } else {
            binding.actionButton.visibility = View.GONE
            binding.mediaProgressBar.visibility = View.GONE
            binding.mediaCounter.visibility = View.GONE
        }

        // Link handling is attached only when the text file exists. The else branch still calls
        // load with the same file name but passes no context and sets no link handling.
        if (FileManager.getInstance(this).exists(geotag.textFilename)) {
            binding.geotagDesc.setMarkdownText(
                FileManager.getInstance(this)
                    .load(geotag.textFilename), this
            )
            binding.geotagDesc.movementMethod = LinkMovementMethod.getInstance()
            binding.geotagDesc.handleUrlClicks {
                println("GEOTATG URL CLICKED: $it")
                // The checks use contains, not prefixes, and run in this order, so any link
                // containing "http" opens in the web view even if it also contains "mailto" or the
                // deep-link scheme.
                if (it.contains("http")) {
                    openActivity(WebViewActivity::class.java, true, UP, mapOf("url" to it))
                } else if (it.contains("mailto")) {
                    // MailTo.parse reads the address from the mailto link, and newEmailIntent
                    // builds the send intent from it.
                    val mailTo = MailTo.parse(it)
                    startActivity(
                        newEmailIntent(this, mailTo.to)
                    )
                } else if (it.contains(getString(R.string.deep_link_scheme))) {
                    val myUri = Uri.parse(it)
                    val host = myUri.host
                    // Deep links are dispatched by their host. Each handled host takes its id from
                    // the text after the last '/', and hosts not listed here do nothing.
                    when (host) {
                        // Asset ID of the audio file to play
                        "sound-effect" -> {
                            // For a link ending in "/42" the id is 42. A non-numeric last segment
                            // makes toInt throw.
                            val idString = it.substring(it.lastIndexOf("/") + 1, it.length)
                            val id = idString.toInt()
                            Log.d("TourGeotagActivity", "Asset Id: $id")

                            val assets = route.assets.route.filter { asset -> asset.id == id }

                            val asset = assets.firstOrNull()
                            Log.d("TourGeotagActivity", "Asset $asset")

                            // A downloaded copy of the asset is preferred and the asset URL is
                            // streamed otherwise. These calls neither set currentGeotagID nor
                            // attach a listener.
                            if (asset != null && FileManager.getInstance(this)
                                    .exists(asset.filename)
                            ) {
                                audioManager.setMedia(asset.filename, "Sound Effect", "")
                                audioManager.play()
                                setClipTitle()
                            } else if (asset != null) {
                                audioManager.setStreamingMedia(asset.url, "Sound Effect", "")
                                audioManager.play()
                                setClipTitle()
                            }
                        }
                        "route" -> {
                            val idString = it.substring(it.lastIndexOf("/") + 1, it.length)
                            // This local route shadows the route field inside this branch. It is
                            // looked up in discRoutes by the raw string id, and a missing id does
                            // nothing.
                            val route = Data.getInstance().discRoutes[idString]
                            route?.let { r ->
                                showError(
                                    "Alert",
                                    "Do you want to leave the current tour to explore ${r.title}?",
                                    "No",
                                    "Yes",
                                    {
                                        // The first callback closes this screen and stores the
                                        // requested tour id under "open_tour".
                                        back(DOWN)
                                        editor.putString("open_tour", idString).commit()
                                    },
                                    {
                                    }
                                )
                            }
                        }
                        "tracks" -> {
                            val idString = it.substring(it.lastIndexOf("/") + 1, it.length)
                            // The special id "select" stores a flag instead of a track id. Any
                            // other id must be numeric, or toInt throws.
                            if (idString == "select") {
                                showError(
                                    "Alert",
                                    "Do you want to leave the current track to explore others?",
                                    "No",
                                    "Yes",
                                    {
                                        back(DOWN)
                                        editor.putBoolean("open_tracks", true).commit()
                                    },
                                    {
                                    }
                                )
                            } else {
                                // Nothing happens when no track of this route has that id.
                                val lookedTrack =
                                    route.tracks.firstOrNull { track -> track.id == idString.toInt() }
                                        ?: return@handleUrlClicks
                                showError(
                                    "Alert",
                                    "Do you want to leave the current track to explore the ${lookedTrack.title} track?",
                                    "No",
                                    "Yes",
                                    {
                                        back(DOWN)
                                        editor.putString("open_track", idString).commit()
                                    },
                                    {
                                    }
                                )
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        } else {
            binding.geotagDesc.setMarkdownText(
                FileManager.getInstance(this)
                    .load(geotag.textFilename)
            )
        }
        binding.toolbarTitle.text = geotag.title
        binding.toolbarSubtitle.text = geotag.subtitle

        // A per-route counter stored under "<routeId>_numGeotagTriggered" is incremented and
        // committed on each open.
        var numGeotagTriggered =
            sharedPrefs().getInt(route.route.id.toString() + "_numGeotagTriggered", 0)
        numGeotagTriggered += 1
        editor.putInt(route.route.id.toString() + "_numGeotagTriggered", numGeotagTriggered)
            .commit()

        val ratingsTriggered =
            sharedPrefs().getBoolean(route.route.id.toString() + "_ratingsTriggered", false)
        val ratingGiven =
            sharedPrefs().getBoolean(route.route.id.toString() + "_ratingGiven", false)
        val liteTour = sharedPrefs().getBoolean("liteTour", false)

        Log.d("TourGeotagActivity", "route id: ${route.route.id}")

        // The rating prompt appears only when the counter reaches exactly 3, no prompt has been
        // triggered, no rating has been given and liteTour is off. For example, a stored 2 becomes
        // 3, the prompt shows and the counter is saved back as 0. Both callbacks set
        // "_ratingsTriggered", so once either runs the prompt never appears again for this route.
        if (numGeotagTriggered == 3 && ratingsTriggered == false && ratingGiven == false && liteTour == false) {
            numGeotagTriggered = 0
            showError(
                "Enjoying the tour?",
                "Please take a moment to rate your experience.",
                "Not yet",
                "Rate Now",
                {
                    editor.putBoolean(
                        route.route.id.toString() + "_ratingsTriggered",
                        true
                    ).commit()
                    openActivity(
                        TourFeedbackActivity::class.java, true, UP,
                        mapOf("routeId" to route.route.id, "stars" to true)
                    )
                },
                {
                    editor.putBoolean(
                        route.route.id.toString() + "_ratingsTriggered",
                        true
                    ).commit()
                }
            )
        }
        // This writes the counter a second time. The stored value becomes 0 after a prompt and
        // otherwise stays the incremented value.
        editor.putInt(
            route.route.id.toString() + "_numGeotagTriggered",
            numGeotagTriggered
        ).apply()

        // The directions are mirrored: a right swipe shows the previous image and a left swipe the
        // next one.
        binding.previewImage1.setOnTouchListener(object : OnSwipeTouchListener(this@TourGeotagActivity) {
            override fun onSwipeRight() {
                moveCarousel(LEFT)
            }

            override fun onSwipeLeft() {
                moveCarousel(RIGHT)
            }
        })

        binding.mediaProgressBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(p0: SeekBar?) {}

            // A seek is sent only when the touch ends, so dragging the bar does not move playback
            // until the finger lifts.
            override fun onStopTrackingTouch(p0: SeekBar?) {
                p0?.let { audioManager.setPosition(it.progress) }
            }
        })

        binding.mediaProgressBar.setPadding(15, 0, 15, 0)

        // The coupon loop stops at the first match. The scavenger loop below has no break.
        for (c in theRoute.ecoupons) {
            if (c.geotag == geotag.id) {
                coupon = c
                binding.couponButton.visibility = View.VISIBLE
                break
            }
        }

        for (s in theRoute.scavengers) {
            if (s.geotag == geotag.id) {
                scavenger = s
                binding.scavengerButton.visibility = View.VISIBLE
            }
        }

        // An empty coupon description hides the button and replaces any matched coupon with a
        // placeholder whose ids are zero.
        if (geotag.couponDescription == "") {
            binding.couponButton.visibility = View.GONE
            coupon = Coupon(0, 0, 0, "", "", "")
        }

        // NEW TIMECODES
        sendScreen("TourGeotag")
        println("[BUG]: Website")
        timedAsset =
            route.assets.route.filter { asset -> asset.type == "geotag_timecode" && asset.flags == geotag.id.toString() }

        if (timedAsset.isNotEmpty()) {
            usesTimecodes = true
            println("timecodes are active...")
            val gson = Gson()

            // If the timecode asset is listed but not downloaded, timecodes are turned off and the
            // carousel uses its timer.
            if (FileManager.getInstance(this).exists(timedAsset[0].filename)) {
                println("[TIMECODES] EXISTS: " + FileManager.getInstance(this).exists(timedAsset[0].filename))

                // The file is read fully as text. The reader is closed by use even when reading
                // fails.
                val jsonString =
                    FileManager.getInstance(this).getFileInputStreamOrNull(timedAsset[0].filename)
                        ?.bufferedReader().use { it?.readText() }

                println("[TIMECODE] $jsonString")

                val type = object : TypeToken<TimecodeInfo>() {}.type

                timecodes = gson.fromJson(jsonString, Timecode::class.java)
                println("[TIMECODE]: $timecodes")
            } else {
                timecodes = Timecode(emptyList())
                usesTimecodes = false
            }
        } else {
            timecodes = Timecode(emptyList())
            usesTimecodes = false
        }

        // Must run after timecodes is assigned, because the timecode branch of setupCarousel
        // iterates timecodes.codes.
        setupCarousel()
        // Hidden here. initCarousel in onStart shows it again when the first image's caption
        // carries a URL tag.
        binding.playButtonOverlay.visibility = View.GONE

        if (dark) {
            binding.actionButton.setImageResource(R.drawable.ic_pause_w)
            binding.buttonBack.setImageResource(R.drawable.ic_back_w)
            binding.buttonShare.setImageResource(R.drawable.ic_reply_w)
            binding.fullScreenButton.setBackgroundResource(R.drawable.rounded_corners_green)
            binding.fullScreenButton.setImageResource(R.drawable.ic_fullscreen_dark)
        } else {
            binding.actionButton.setImageResource(R.drawable.ic_pause)
            binding.buttonBack.setImageResource(R.drawable.ic_back)
            binding.buttonShare.setImageResource(R.drawable.ic_reply)
            binding.fullScreenButton.setBackgroundResource(R.drawable.rounded_corners)
            binding.fullScreenButton.setImageResource(R.drawable.ic_fullscreen)
        }

        val holderTracks = route.tracks.filter { track -> track.id == geotag.track }
        // trackTitle gets the title of the first route track whose id equals geotag.track, or
        // "Missing" when there is none. It is sent with the close events.
        trackTitle = if (holderTracks.isNotEmpty()) holderTracks[0].title else "Missing"

        // Launched in GlobalScope rather than this activity's scope, so cancelling masterJob does
        // not cancel the report.
        GlobalScope.launch(Dispatchers.IO) {
            TravelStorys.getInstance().reportEventWithLocation(
                "open_geotag",
                route,
                this@TourGeotagActivity,
                "tour_id", route.route.id.toString(),
                "tour_name", route.route.title,
                "tour_organization", route.route.org,
                "geotag_id", geotag.id.toString(),
                "geotag_name", geotag.title
            )
        }
    }

    /**
     * In timer mode, the geotag's images with a non-empty URL are added sorted by caption. When
     * none exist, the sponsor org's logo is tried, and then the logo of route.route.org. In
     * timecode mode, images are added in the order of the codes.
     */
    private fun setupCarousel() {
        // NEW TIMECODES
        if (!usesTimecodes) {
            for (image in route.images.sortedWith(compareBy { it.caption }).filter {
                it.geotag == geotag.id && it.url != ""
            }) {
                addUrlToCarousel(image.url)
            }
            if (carouselImages.size == 0) {
                route.orgs.firstOrNull { org ->
                    org.id == route.route.sponsor
                }?.let {
                    if (it.logo.isNotBlank()) {
                        addUrlToCarousel(it.logo)
                        imageType = "org"
                    }
                }
            }
            if (carouselImages.size == 0) {
                // When primaryOrgs splits into more than one entry, only the first comma-separated
                // id of route.route.org is parsed. For example, org "4,9" gives id 4. Otherwise
                // the whole org string is parsed as one id.
                val secondaryOrgs = route.route.primaryOrgs.split(",")
                if (secondaryOrgs.size > 1) {
                    route.orgs.firstOrNull { org ->
                        org.id == route.route.org.split(",")[0].toInt()
                    }?.let {
                        if (it.logo.isNotBlank()) {
                            addUrlToCarousel(it.logo)
                            imageType = "org"
                        }
                    }
                } else {
                    route.orgs.firstOrNull { org ->
                        org.id == route.route.org.toInt()
                    }?.let {
                        if (it.logo.isNotBlank()) {
                            addUrlToCarousel(it.logo)
                            imageType = "org"
                        }
                    }
                }
            }
        } else {
            val iterOrdered = route.images.sortedWith(compareBy { it.id })
            // Each code adds the images whose id equals its image field. A code with no matching
            // image adds nothing, and an image listed by two codes appears twice.
            for (img in timecodes.codes) {
                for (image in iterOrdered.filter { it.geotag == geotag.id && it.url != "" && it.id == img.image }) {
                    println("[ORDER]: $img.image")
                    addUrlToCarousel(image.url)
                }
            }
        }
    }

    private fun addUrlToCarousel(url: String) {
        carouselImages.add(url)
        val dot = ImageView(this@TourGeotagActivity)
        dot.setPadding(10, 10, 10, 10)
        dot.setImageResource(R.drawable.dot)
        dotViews.add(dot)
        // The dot is inserted at dotViews.size after it has been added, so the first dot goes to
        // child index 1. The pager must therefore already hold at least one child, or addView
        // throws.
        binding.pager.addView(dot, dotViews.size)
    }

    /**
     * Runs on every onStart and resets the pointer to 0, so returning to this screen restarts the
     * carousel at the first image.
     */
    private fun initCarousel() {
        carouselPointer = 0

        if (carouselImages.isNotEmpty()) {
            var preLocalImage =
                Asset(0, false, "", "", "", 0.toLong(), 0.toLong(), 0.toLong(), false)
            // Finds the route asset whose URL matches the first image. The loop has no break, so
            // the last match wins. With no match, the placeholder asset with id 0 stays.
            route.assets.route.forEach { asset ->
                if (asset.url == carouselImages[0]) {
                    println("[FILENAME]: ${asset.filename}")
                    preLocalImage = asset
                }
            }

            if (imageType == "org") {
                binding.fullScreenButton.visibility = View.GONE
            }

            val path = FileManager.getInstance(this@TourGeotagActivity).getPathOrNull(preLocalImage)
            currentImage = preLocalImage
            if (path != null) {
                Picasso.get()
                    .load("file://$path")
                    .placeholder(binding.previewImage1.drawable)
                    .into(binding.previewImage1)
            } else {
                Picasso.get()
                    .load(carouselImages[0])
                    .placeholder(binding.previewImage1.drawable)
                    .into(binding.previewImage1)
                binding.captionText.text = ""
            }

            for (image in route.images
                .sortedWith(compareBy { it.caption })
                .filter { it.geotag == geotag.id && it.url != "" }
            ) {
                if (image.url == carouselImages[0]) {
                    if (image.caption.contains("[#URL]")) {
                        // Extract the URL and strip the tags
                        val geotagUrl = (image.caption).substringAfter("[#URL]").substringBefore('[')
                        println("[GEOTAG URL]: $geotagUrl")
                        binding.playButtonOverlay.visibility = View.VISIBLE
                        videoURL = geotagUrl
                        video = true
                    } else {
                        binding.captionText.setMarkdownText(image.caption.toString())
                        binding.playButtonOverlay.visibility = View.GONE
                    }
                }
            }
        }

        if (dotViews.isNotEmpty()) {
            dotViews[0].isSelected = true
        }

        // Captions are only hidden here, never made visible again in this method.
        if (binding.captionText.text.isBlank()) {
            binding.captionText.visibility = View.GONE
        }

        // Hides the dot strip when there is a single image, since it gives nothing to page
        // through.
        if (dotViews.size == 1) {
            binding.pager.visibility = View.GONE
        }

        // NEW TIMECODES
        if (carouselImages.size > 1 && !usesTimecodes)
            runCarousel()
    }

    /**
     * Posts one delayed move. moveCarousel posts the next one itself, which forms a loop that ends
     * when callbacks are removed.
     */
    private fun runCarousel() {
        System.out.println("runCarousel")
        carouselHandler.postDelayed({ moveCarousel(RIGHT) }, ROTATION_TIME)
    }

    // direction 2 moves to the previous image, 3 to the next one
    internal fun moveCarousel(direction: Int) {
        // Clearing pending callbacks first means a manual tap restarts the timer and at most one
        // rotation is ever queued.
        carouselHandler.removeCallbacksAndMessages(null)

        when (direction) {
            RIGHT -> carouselPointer++
            LEFT -> carouselPointer--
        }

        // Negative pointers are wrapped. With 3 images, -1 becomes 2. The emptiness check keeps
        // this loop from running forever when there are no images.
        while (carouselPointer < 0 && carouselImages.isNotEmpty()) carouselPointer += carouselImages.size

        // With zero or one image a move only changes the pointer and nothing on screen changes.
        if (carouselImages.size > 1) {
            val moding = carouselPointer % carouselImages.size
            dotViews.forEachIndexed { index, element ->
                element.isSelected = index == moding
            }

            // The old image is copied to previewImage2 and shown on top, so the new image can fade
            // in while the copy fades out. The copy is hidden when its fade ends.
            binding.previewImage2.setImageDrawable(binding.previewImage1.drawable)
            binding.previewImage2.visibility = View.VISIBLE

            var preLocalImage =
                Asset(0, false, "", "", "", 0.toLong(), 0.toLong(), 0.toLong(), false)
            // This loop stops at the first asset whose URL matches, unlike the loop in
            // initCarousel.
            for (asset in route.assets.route) {
                if (asset.url == carouselImages[moding]) {
                    println("[FILENAME]: ${asset.filename}")
                    preLocalImage = asset
                    break
                }
            }

            // An id of 0 means the placeholder was kept, so on-demand assets are searched next.
            if (preLocalImage.id == 0) {
                if (route.assets.ondemand.any { asset ->
                        asset.url == carouselImages[moding]
                    }) {
                    val a = route.assets.ondemand.filter { asset ->
                        asset.url == carouselImages[moding]
                    }
                    println("[FILENAME]: ${a[0].filename}")
                    preLocalImage = a[0]
                }
            }

            var path: String?
            path = if (preLocalImage.url == carouselImages[moding])
                FileManager.getInstance(this@TourGeotagActivity).getPathOrNull(preLocalImage)
            else null

            // Read by the full-screen button to decide which image to open.
            currentImage = preLocalImage

            if (path != null) {

                Picasso.get()
                    .load("file://$path")
                    .placeholder(binding.previewImage1.drawable)
                    .into(
                        binding.previewImage1,
                        object : com.squareup.picasso.Callback {
                            override fun onSuccess() {
                                // let's animate some of view visibility changes
                                run {
                                    val fadeIn: Animation = AlphaAnimation(0f, 1f)

                                    fadeIn.interpolator = AccelerateInterpolator()
                                    fadeIn.duration = 1000

                                    binding.previewImage1.startAnimation(fadeIn)
                                }

                                run {
                                    val fadeOut: Animation = AlphaAnimation(1f, 0f)

                                    fadeOut.interpolator = AccelerateInterpolator()
                                    fadeOut.duration = 1000

                                    fadeOut.setAnimationListener(object : Animation.AnimationListener {
                                        override fun onAnimationRepeat(p0: Animation?) {}
                                        override fun onAnimationEnd(p0: Animation?) {
                                            binding.previewImage2.visibility = View.GONE
                                        }

                                        override fun onAnimationStart(p0: Animation?) {}
                                    })

                                    binding.previewImage2.startAnimation(fadeOut)
                                }
                            }

                            // On a failed load no animation runs, so previewImage2 stays visible
                            // with the previous image.
                            override fun onError(e: Exception?) {}
                        }
                    )
            } else {
                Picasso.get()
                    .load(carouselImages[moding])
                    .noFade()
                    .into(
                        binding.previewImage1,
                        object : com.squareup.picasso.Callback {
                            override fun onSuccess() {
                                // let's animate some of view visibility changes
                                run {
                                    val fadeIn: Animation = AlphaAnimation(0f, 1f)

                                    fadeIn.interpolator = AccelerateInterpolator()
                                    fadeIn.duration = 1000

                                    binding.previewImage1.startAnimation(fadeIn)
                                }

                                run {
                                    val fadeOut: Animation = AlphaAnimation(1f, 0f)

                                    fadeOut.interpolator = AccelerateInterpolator()
                                    fadeOut.duration = 1000

                                    fadeOut.setAnimationListener(object : Animation.AnimationListener {
                                        override fun onAnimationRepeat(p0: Animation?) {}
                                        override fun onAnimationEnd(p0: Animation?) {
                                            binding.previewImage2.visibility = View.GONE
                                        }

                                        override fun onAnimationStart(p0: Animation?) {}
                                    })

                                    binding.previewImage2.startAnimation(fadeOut)
                                }
                            }

                            override fun onError(e: Exception?) {}
                        }
                    )
            }

            for (image in route.images
                .sortedWith(compareBy { it.caption })
                .filter { it.geotag == geotag.id && it.url != "" }
            ) {
                if (image.url == carouselImages[moding]) {
                    if (image.caption.contains("[#URL]")) {
                        if (image.caption.isEmpty()) {
                            binding.captionText.visibility = View.GONE
                        } else {
                            // A caption with a URL tag hides the caption text and shows the play
                            // overlay, which then opens that URL.
                            binding.playButtonOverlay.visibility = View.VISIBLE
                            binding.captionText.visibility = View.GONE

                            // Extract the URL and strip the tags
                            val geotagUrl = (image.caption).substringAfter("[#URL]").substringBefore('[')

                            println("[GEOTAG URL]: $geotagUrl")
                            videoURL = geotagUrl
                            video = true
                        }
                    } else {
                        binding.captionText.setMarkdownText(image.caption.toString())
                        binding.playButtonOverlay.visibility = View.GONE
                    }
                }
            }

            println("Loading: ${carouselImages[moding]}")

            // NEW TIMECODES
            if (!usesTimecodes)
                runCarousel()
        }
    }

    /**
     * Stays null until initCarousel runs with at least one image. While it is null, the
     * full-screen button does nothing.
     */
    private var currentImage: Asset? = null
    /**
     * Dispatches clicks by view id. Views with ids not listed here are ignored.
     */
    fun iconClick(view: View) {
        when (view.id) {
            R.id.tapLeft -> moveCarousel(LEFT)
            R.id.tapRight -> moveCarousel(RIGHT)
            R.id.buttonBack -> {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEventWithLocation(
                        "close_geotag",
                        route,
                        this@TourGeotagActivity,
                        "tour_id", route.route.id.toString(),
                        "tour_name", route.route.title,
                        "tour_organization", route.route.org,
                        "geotag_id", geotag.id.toString(),
                        "geotag_name", geotag.title,
                        "track_name", trackTitle
                    )
                }
                back(DOWN)
            }
            R.id.buttonShare -> shareGeotag(route, geotag)
            R.id.coupon_button -> {
                openActivity(
                    CouponActivity::class.java,
                    true,
                    UP,
                    mapOf("routeKey" to route.routeKey, GEOTAG to geotag)
                )
            }
            R.id.scavenger_button -> {
                // A true value under "<scavengerId>_<routeKey>" marks the question as answered, so
                // the user is asked before it opens again.
                if (sharedPrefs().getBoolean(scavenger.id.toString() + "_" + route.routeKey, false))
                    showError(
                        "Error",
                        "You have already answered this question. Would you like to answer this question again?",
                        "No",
                        "Yes",
                        {
                            openActivity(
                                TourGeotagScavengerActivity::class.java,
                                true,
                                UP,
                                mapOf("routeKey" to route.routeKey, GEOTAG to geotag)
                            )
                        },
                        { }
                    )
                else openActivity(
                    TourGeotagScavengerActivity::class.java,
                    true,
                    UP,
                    mapOf("routeKey" to route.routeKey, GEOTAG to geotag)
                )
            }
            R.id.playButtonOverlay -> {
                // The overlay always toggles audio. Only when the shown image carries a video URL
                // does it also report an event, open the URL in the web view and clear video.
                audioManager.toggle()
                if (video) {

                    GlobalScope.launch(Dispatchers.IO){
                        TravelStorys.getInstance().reportEventWithLocation(
                            "trigger_video_from_tour",
                            route,
                            this@TourGeotagActivity,
                            "tour_name", route.route.title,
                            "tour_organization", route.route.org,
                            "geotag_id", geotag.id.toString(),
                            "geotag_name", geotag.title,
                            "video_url", videoURL
                        )
                    }

                    openActivity(WebViewActivity::class.java, true, UP, mapOf("url" to videoURL))
                    video = false
                }
            }
            R.id.fullScreenButton -> {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEventWithLocation(
                        "view_pictures",
                        route,
                        this@TourGeotagActivity,
                        "tour_id", route.route.id.toString(),
                        "tour_name", route.route.title,
                        "tour_organization", route.route.org,
                        "geotag_id", geotag.id.toString()
                    )
                }
                val image = currentImage
                if (image != null) {
                    // The cast is unchecked, so the Asset and Route values are not verified as
                    // Serializable at this point.
                    val map = mapOf("currentImage" to image, "route" to route) as Map<String, Serializable>
                    openActivity(
                        TourGeotagFullScreenActivity::class.java,
                        true,
                        FLIP,
                        map
                    )
                }
            }
        }
    }

    /**
     * Opens the same coupon screen, with the same extras, as the coupon button in iconClick.
     */
    fun openCouponView() {
        openActivity(
            CouponActivity::class.java,
            true,
            UP,
            mapOf("routeKey" to route.routeKey, GEOTAG to geotag)
        )
    }

    fun actionButtonClick(view: View) {
        // Clicks are ignored while the action button is disabled.
        if (!binding.actionButton.isEnabled)
            return

        audioManager.toggle()
    }

    override fun onStart() {
        super.onStart()
        // initCarousel runs on every start so the first image and the rotation come back after
        // onStop cancelled them.
        initCarousel()
        refresh()
    }

    override fun onStop() {
        // Pending rotations are dropped so no carousel work runs while the screen is not visible.
        carouselHandler.removeCallbacksAndMessages(null)
        super.onStop()
    }

    override fun onDestroy() {
        masterJob.cancel()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        // route and geotag may be unset when onCreate finished early, so the close event is
        // reported only when both exist.
        if (::route.isInitialized && ::geotag.isInitialized) GlobalScope.launch(Dispatchers.IO) {
            TravelStorys.getInstance().reportEventWithLocation(
                "close_geotag",
                route,
                this@TourGeotagActivity,
                "tour_id", route.route.id.toString(),
                "tour_name", route.route.title,
                "tour_organization", route.route.org,
                "geotag_id", geotag.id.toString(),
                "geotag_name", geotag.title,
                "track_name", trackTitle
            )
        }
        super.onDestroy()
    }

    /**
     * Attached on resume and detached on pause, so AudioManager drives these view updates only
     * while the screen is in the foreground.
     */
    private val progressListener = object : ProgressListener {
        override fun getId() = "TourGeotagActivity"

        override fun onStarted() {
            // Each start resets the bar and shows the position and duration through
            // milliSecondsToTimer.
            binding.mediaProgressBar.progress = 0
            binding.mediaCounter.text =
                "${milliSecondsToTimer(audioManager.position)} / ${milliSecondsToTimer(audioManager.duration)}"

            if (dark) {
                binding.actionButton.setImageResource(R.drawable.ic_pause_w)
                binding.actionButton.contentDescription = "Pause"
            } else {
                binding.actionButton.setImageResource(R.drawable.ic_pause)
                binding.actionButton.contentDescription = "Pause"
            }
        }

        override fun onPause(position: Int) {
            binding.mediaProgressBar.progress = position

            if (dark) {
                binding.actionButton.setImageResource(R.drawable.ic_play_w)
                binding.actionButton.contentDescription = "Play"
            } else {
                binding.actionButton.setImageResource(R.drawable.ic_play)
                binding.actionButton.contentDescription = "Play"
            }
        }

        override fun onFinished() {
            binding.mediaProgressBar.progress = 0

            // A beacon tour closes the screen when the clip ends. With autoplay the screen also
            // closes and, when the queue is not empty, opens the next geotag with autoplay set,
            // which chains stops one after another.
            if (audioManager.beaconTour) {
                back(DOWN)
            }

            if (autoplay) {
                back(DOWN)

                if (audioManager.geotagQueueCount > 0) {
                    val fetchedGeotag = audioManager.nextAutoplayGeotag

                    openActivity(
                        TourGeotagActivity::class.java, true, UP,
                        mapOf(
                            "routeKey" to route.routeKey,
                            GEOTAG to fetchedGeotag,
                            "autoplay" to "true"
                        )
                    )
                }
            }

            binding.actionButton.contentDescription = "Play"

            if (dark) {
                binding.actionButton.setImageResource(R.drawable.ic_play_w)
            } else {
                binding.actionButton.setImageResource(R.drawable.ic_play)
            }

            // Only the first finished clip ever shows the close tutorial, because the flag is
            // committed before the overlay is shown.
            if (!sharedPrefs().getBoolean("geotagFinishedFirst", false)) {
                editor.putBoolean("geotagFinishedFirst", true).commit()
                binding.tutorialCloseGeotag.visibility = View.VISIBLE
            }
        }

        override fun onProgress(position: Int) {
            binding.mediaProgressBar.progress = position
            binding.mediaCounter.text =
                "${milliSecondsToTimer(audioManager.position)} / ${milliSecondsToTimer(audioManager.duration)}"
        }

        // Only acts when timecodes are on. The formatted string i is only printed.
        override fun onMSProgress(position: Double) {
            // NEW TIMECODES
            if (usesTimecodes) {
                audioProgress = position
                val df = DecimalFormat("#.##")
                df.roundingMode = RoundingMode.DOWN
                val i =
                    String.format(
                        "0:%d:%s",
                        TimeUnit.MILLISECONDS.toMinutes((position).toLong()),
                        ((position) / 1000.0)
                    )
                System.out.println("[TIMESTAMP]: current: $i")

                var seconds = 0.0
                var time = ""
                var onCode = false
                for (timecode in timecodes.codes) {
                    // Each code time must have three colon-separated parts, hours:minutes:seconds.
                    // With fewer parts the destructuring throws.
                    val (hours, minutes, secs) = timecode.time.split(':')
                    seconds =
                        secs.toDouble() + hours.toDouble() * 3600 + minutes.toDouble() * 60
                    // For example "0:01:30" gives 90 seconds, 90000 ms, and that value is
                    // formatted the same way as the audio position so the two can be compared.
                    time = milliSecondsToTimer((seconds * 1000.0).toLong())
                    System.out.println("timecode in pretyprint : $time")
                    // Times are compared after formatting with milliSecondsToTimer, so a match
                    // holds for the whole span that shares one formatted value. "0:00" is excluded
                    // so a code at the very start does not advance. hasChanged blocks further
                    // moves until the position leaves the matching span.
                    if (time == milliSecondsToTimer((position).toLong())) onCode = true
                    if (time == milliSecondsToTimer((position).toLong()) && time != "0:00" && !hasChanged) {
                        System.out.println("NEXT IMAGE: $seconds")
                        hasChanged = true
                        moveCarousel(RIGHT)
                    }
                }
                if (!onCode) hasChanged = false
            }
        }

        override fun equals(other: Any?): Boolean {
            // Two listeners are equal when their ids match, so any ProgressListener with the id
            // "TourGeotagActivity" counts as this one.
            return if (other is ProgressListener) getId() == other.getId() else false
        }
    }

    /**
     * Shared across onMSProgress calls. It starts false, so the first timecode match can advance
     * the carousel.
     */
    var hasChanged = false
    private var trackTitle = ""

    override fun onResume() {
        super.onResume()
        // Reattached on every resume because onPause detaches it.
        audioManager.attachListener(progressListener)
        setClipTitle()
    }

    override fun onPause() {
        super.onPause()
        audioManager.detachListener(progressListener)
    }

    private fun newEmailIntent(context: Context, address: String): Intent {
        // Builds a send intent carrying the address in EXTRA_EMAIL and the "message/rfc822" type.
        // onCreate starts it directly, without a chooser.
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
        intent.type = "message/rfc822"
        return intent
    }


    companion object {
        const val GEOTAG = "geotag"
        const val ROUTE_KEY = "routeKey"

        /**
         * The carousel rotation delay in milliseconds: 7000 ms, or 7 seconds.
         */
        const val ROTATION_TIME = 7000L
    }

    private fun setClipTitle() {}
}
