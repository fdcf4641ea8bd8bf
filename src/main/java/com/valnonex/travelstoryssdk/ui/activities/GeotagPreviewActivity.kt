/*
 * Shows one geotag of a route as a preview screen. It reads the geotag from the intent and the
 * route from local storage or a blocking fetch, streams the geotag's audio, renders its markdown
 * text and runs an image carousel. onCreate fills carouselImages and dotViews through
 * setupCarousel, and onStart then calls initCarousel, which shows the first image and starts the
 * timed rotation. moveCarousel advances carouselPointer, cross-fades gPreviewImage1 over
 * gPreviewImage2 and re-posts itself on carouselHandler until onStop clears the handler. Audio
 * progress reaches the views through progressListener, and when usesTimecodes is set, timecodes
 * rather than swipes and the timer order and advance the images.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.SeekBar

import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.AudioManager
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.Asset
import com.valnonex.travelstoryssdk.data.model.DGO
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.RouteDownload
import com.valnonex.travelstoryssdk.data.model.Timecode
import com.valnonex.travelstoryssdk.databinding.ActivityGeotagPreviewBinding
import com.valnonex.travelstoryssdk.extensions.setMarkdownText
import com.valnonex.travelstoryssdk.ui.listeners.DownloadListener
import com.valnonex.travelstoryssdk.ui.listeners.OnSwipeTouchListener
import com.valnonex.travelstoryssdk.ui.listeners.ProgressListener

import java.io.BufferedReader
import java.io.InputStreamReader
import java.math.RoundingMode
import java.net.URL
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Acts as its own CoroutineScope, so coroutines started with launch run on the main dispatcher
 * under masterJob, and cancelling masterJob in onDestroy cancels them.
 */
class GeotagPreviewActivity : BaseActivity(), CoroutineScope {
    /**
     * Image URLs in carousel order; the shown entry is carouselPointer modulo the list size.
     */
    private val carouselImages = mutableListOf<String>()
    /**
     * One dot indicator per carousel image, in the same order as carouselImages; the selected dot
     * marks the image on screen.
     */
    private val dotViews = mutableListOf<ImageView>()
    /**
     * Main-thread handler for the timed advance; every move and onStop remove all its pending
     * callbacks, so at most one advance is queued at a time.
     */
    private val carouselHandler = Handler(Looper.getMainLooper())
    /**
     * Raw counter raised or lowered by each move and only reduced modulo the image count when
     * used, so it can grow past the list size.
     */
    private var carouselPointer = 0
    lateinit var geotag: DGO
    lateinit var routeKey: String
    /**
     * Set from the night-mode configuration in onCreate and used to pick the white icon variants;
     * it stays false when the mode is undefined.
     */
    private var dark = false
    lateinit var binding: ActivityGeotagPreviewBinding
    lateinit var mMessageReceiver: BroadcastReceiver
    lateinit var audioManager: AudioManager
    /**
     * Route summary looked up in Data.discRoutes by routeKey; the download listener compares its
     * key to skip events for other routes.
     */
    var dro: DRO? = null
    lateinit var route: Route
    /**
     * Read only in iconClick: when true, a tap on the play overlay opens videoURL in a web view
     * and then resets this flag.
     */
    private var video = false
    lateinit var masterJob : Job
    val anim: Animation = AlphaAnimation(0.0f, 1.0f)
    private var imageType = "default"
    private var videoURL = ""
    /**
     * Asset holding only the URL of the image on screen, handed to the full-screen activity; while
     * it is null the full-screen button does nothing.
     */
    private var currentImage : Asset? = null
    /**
     * Last millisecond position reported through onMSProgress, stored only while timecodes are in
     * use.
     */
    private var audioProgress = 0.0
    /**
     * When true, images are ordered and advanced by timecodes, and swipes on the image and the
     * timed rotation no longer move the carousel; the tap areas still do.
     */
    var usesTimecodes = false
    /**
     * Read by setupCarousel and onMSProgress whenever usesTimecodes is true, so it must be
     * assigned before that flag is set, or the lateinit access throws.
     */
    private lateinit var timecodes : Timecode
    /**
     * Set when a timecode match advances the carousel and cleared when the cross-fade ends, so one
     * timecode moves it only once.
     */
    var hasChanged : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is chosen before the layout is inflated so that the views pick up the themed
        // attributes.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                setTheme(R.style.AppThemeDark)
                dark = true
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                setTheme(R.style.AppTheme)
                dark = false
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                setTheme(R.style.AppTheme)
            }
        }
        binding = ActivityGeotagPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        hideProgress()
        // Created before any launch call, because coroutineContext reads this lateinit and would
        // throw if it were still unset.
        masterJob = Job()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        routeKey = getStringParam(ROUTE_KEY)
        // The geotag arrives serialized in the intent; without it there is nothing to show, so the
        // activity closes before any view is filled.
        val dgoTry = intent.getSerializableExtra(GEOTAG) as? DGO
        if (dgoTry == null) {
            finish()
            return
        }
        geotag = dgoTry
        // When the cache is empty, refillDRO reloads it and dro stays null if the key is still
        // absent; when only this key is missing, the !! after the reload throws instead.
        if (Data.getInstance().discRoutes.isEmpty()) {
            Data.getInstance().refillDRO(this)
            dro = Data.getInstance().discRoutes[routeKey]
        }
        else {
            dro = if (Data.getInstance().discRoutes[routeKey] != null) {
                Data.getInstance().discRoutes[routeKey]!!
            } else {
                Data.getInstance().refillDRO(this)
                Data.getInstance().discRoutes[routeKey]!!
            }
        }
        // An empty string, or a stored copy that is unreadable or for another key, means no usable
        // copy. The route is then fetched while blocking the main thread and read back from Data,
        // where !! throws if it is absent.
        val storedRoute = FileManager.getInstance(baseContext).load(FileManager.Companion.StorageType.INTERNAL, "routes-full", routeKey)
        val routeTry: Route? = if (storedRoute != "") Gson().fromJson(storedRoute, Route::class.java) else null
        if (routeTry != null && routeTry.routeKey == routeKey) {
            route = routeTry
        } else {
            runBlocking { getRoute(routeKey)
                route = Data.getInstance().routes[routeKey]!!
            }
        }
        binding.callToAction.text = "Want to hear more of " + route.route.title + "?\nTap here for the full tour."
        audioManager = AudioManager.getInstance(this)
        // Audio starts on its own only when there is a URL and touch exploration is off; otherwise
        // the four player views are hidden.
        if (geotag.geotag.audioUrl != "" && !accessibilityManager.isTouchExplorationEnabled) {
            audioManager.setStreamingMedia(geotag.geotag.audioUrl, geotag.geotag.title, geotag.geotag.subtitle)
            audioManager.attachListener(progressListener)
            audioManager.play()
        }
        else {
            binding.actionButton5.visibility = View.GONE
            binding.mediaProgressBar5.visibility = View.GONE
            binding.mediaCounter5.visibility = View.GONE
            binding.view22.visibility = View.GONE
        }
        if (FileManager.getInstance(this@GeotagPreviewActivity).exists(geotag.geotag.textFilename)) {
            binding.previewGeotagDesc.setMarkdownText(FileManager.getInstance(this@GeotagPreviewActivity).load(geotag.geotag.textFilename))
            binding.previewGeotagDesc.movementMethod = LinkMovementMethod.getInstance()
        }
        else {
            binding.previewGeotagDesc.setMarkdownText(FileManager.getInstance(this@GeotagPreviewActivity).load(geotag.geotag.textFilename))
            binding.previewGeotagDesc.movementMethod = LinkMovementMethod.getInstance()
        }
        binding.geotagPreviewTitle.text = geotag.geotag.title
        binding.geotagPreviewSubtitle.text = geotag.geotag.subtitle
        // Swiping right shows the previous image and swiping left the next one; with timecodes
        // both swipes are ignored.
        binding.gPreviewImage1.setOnTouchListener(object : OnSwipeTouchListener(this@GeotagPreviewActivity) {
            override fun onSwipeRight() {
                if (!usesTimecodes) moveCarousel(LEFT) else {}
            }

            override fun onSwipeLeft() {
                if (!usesTimecodes) moveCarousel(RIGHT) else {}
            }

            override fun onTap() { }
        })
        // Seeks only when the user releases the thumb, so a drag produces a single setPosition
        // call.
        binding.mediaProgressBar5.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) { }
            override fun onStartTrackingTouch(seekBar: SeekBar?) { }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) audioManager.setPosition(seekBar.progress)
            }
        })
        binding.mediaProgressBar5.setPadding(15, 0, 15, 0)
        if (dark) {
            binding.actionButton5.setImageResource(R.drawable.ic_pause_w)
            binding.buttonBack.setImageResource(R.drawable.ic_back_w)
            binding.buttonShare.setImageResource(R.drawable.ic_reply_w)
            binding.fullScreenButton.setBackgroundResource(R.drawable.rounded_corners_green)
            binding.fullScreenButton.setImageResource(R.drawable.ic_fullscreen_dark)
        }
        else {
            binding.actionButton5.setImageResource(R.drawable.ic_pause)
            binding.buttonBack.setImageResource(R.drawable.ic_back)
            binding.buttonShare.setImageResource(R.drawable.ic_reply)
            binding.fullScreenButton.setBackgroundResource(R.drawable.rounded_corners)
            binding.fullScreenButton.setImageResource(R.drawable.ic_fullscreen)
        }
        // Only fills the lists; the first image and the timer come from initCarousel, which
        // onStart runs after onCreate.
        setupCarousel()
        binding.playButtonOverlay.visibility = View.GONE
    }

    /**
     * Its equals compares getId values, so attach and detach treat any listener with the same id
     * as this one.
     */
    private val progressListener : ProgressListener = object : ProgressListener {
        override fun getId() = "TourGeotagActivity"
        override fun onStarted() {
            binding.mediaProgressBar5.progress = 0
            binding.mediaCounter5.text = milliSecondsToTimer(audioManager.position) + " / " + milliSecondsToTimer(audioManager.duration)
            if (dark) binding.actionButton5.setImageResource(R.drawable.ic_pause_w) else binding.actionButton5.setImageResource(R.drawable.ic_pause)
        }

        override fun onProgress(progress: Int) {
            binding.mediaProgressBar5.progress = progress
            binding.mediaCounter5.text = milliSecondsToTimer(audioManager.position) + " / " + milliSecondsToTimer(audioManager.duration)
        }

        // Matches the playback position against each timecode and advances the carousel on a
        // match.
        override fun onMSProgress(progress: Double) {
            if (usesTimecodes) {
                audioProgress = progress
                val df = DecimalFormat("#.##")
                df.roundingMode = RoundingMode.DOWN
                // The minutes and raw seconds built here are only printed.
                val currentPosition = "0:%d:%s".format(
                    (TimeUnit.MILLISECONDS.toMinutes(progress.toLong())),
                    progress / 1000
                )
                println("[TIMESTAMP]: current: $currentPosition")
                for (x in timecodes.codes) {
                    // Timecodes are h:m:s text; for example 0:01:05.5 gives 5.5 + 0 * 3600 + 1 *
                    // 60 = 65.5 seconds.
                    val normalizedPosition =
                        x.time.split(":")[2].toDouble() + (x.time.split(":")[0].toDouble() * 3600) + (x.time.split(
                            ":"
                        )[1].toDouble() * 60)
                    // Both the timecode and the position go through milliSecondsToTimer, so they
                    // match whenever both format to the same text; a timecode that formats as 0:00
                    // never advances the carousel.
                    val timecodeAsString =
                        milliSecondsToTimer((normalizedPosition * 1000).toLong())
                    val currentPosX = milliSecondsToTimer(progress.toLong())
                    println("timecode in pretyprint : " + timecodeAsString)
                    if (timecodeAsString != "0:00")
                        if (timecodeAsString == currentPosX) {
                            // Several calls can match the same timecode; hasChanged lets only the
                            // first one advance until the fade in moveCarousel clears it.
                            if (!hasChanged) {
                                println("NEXT IMAGE: ${normalizedPosition}")
                                hasChanged = true
                                moveCarousel(RIGHT)
                            }
                        }
                }
            }
        }

        // A paused or finished track shows the play icon again; only onFinished also rewinds the
        // bar to 0.
        override fun onPause(progress: Int) {
            binding.mediaProgressBar5.progress = progress
            if (dark) binding.actionButton5.setImageResource(R.drawable.ic_play_w) else binding.actionButton5.setImageResource(R.drawable.ic_play)
        }

        override fun onFinished() {
            binding.mediaProgressBar5.progress = 0
            if (dark) binding.actionButton5.setImageResource(R.drawable.ic_play_w) else binding.actionButton5.setImageResource(R.drawable.ic_play)
        }

        override fun equals(obj: Any?): Boolean {
            if (obj is ProgressListener) {
                return id == obj.id
            }
            return false
        }
    }

    /**
     * Without timecodes, images go in index order and blank URLs are skipped. With timecodes there
     * is one pass per timecode, adding the images whose id equals that timecode's image, so an
     * image named by two timecodes appears twice and one named by none is left out.
     */
    private fun setupCarousel() {
        if (!usesTimecodes) geotag.images.sortedBy { it.index }.filter { it.url != "" }.forEach { addUrlToCarousel(it.url) }
        else {
            val images = geotag.images.sortedBy { it.index }
            for (timecode in timecodes.codes) {
                images.filter { it.url != "" && it.id == timecode.image }.forEach { println("[ORDER]: ${timecode}.image"); addUrlToCarousel(it.url) }
            }
        }
    }

    private fun addUrlToCarousel(url: String) {
        carouselImages.add(url)
        val dot = ImageView(this).apply {
            setPadding(10,10,10,10)
            setImageResource(R.drawable.dot)
        }
        dotViews.add(dot)
        // Inserts at dotViews.size after the add, so the first dot goes to position 1 and each
        // later one follows the previous; this needs pager to already hold at least one child.
        binding.pager.addView(dot, dotViews.size)
    }

    private fun initCarousel() {
        // Reset on every onStart, so coming back to the activity restarts at the first image.
        carouselPointer = 0
        if (carouselImages.isNotEmpty()) {
            currentImage = Asset(0, true, "image", carouselImages[0], "", 0,0,0, false)
            Picasso.get().load(carouselImages[0]).placeholder(binding.gPreviewImage1.drawable).into(binding.gPreviewImage1)
            binding.captionText.text = ""
            // Looks up the caption of the geotag image whose URL matches the first entry; a
            // caption containing the [#URL] marker shows the play overlay instead of caption text.
            geotag.images.sortedBy { it.index }.filter { it.url != "" }.forEach {
                if (it.url == carouselImages[0]) {
                    if (!it.caption.contains("[#URL]")) {
                        binding.captionText.text = it.caption
                        binding.playButtonOverlay.visibility = View.GONE
                    }
                    else {
                        println("[GEOTAG URL]: ${it.caption.substringAfter("[#URL]").substringBefore('[')}")
                        binding.playButtonOverlay.visibility = View.VISIBLE
                    }
                }
            }
        }
        dotViews.forEachIndexed { i,dot -> dot.isSelected = i == 0 }
        val msg = binding.captionText.text
        if (msg.isBlank()) binding.captionText.visibility = View.GONE
        // With a single image the dots are hidden, and moveCarousel changes nothing for one image
        // either.
        if (dotViews.size == 1) binding.pager.visibility = View.GONE
        // The timed rotation starts only with two or more images and no timecodes.
        if (carouselImages.size > 1 && !usesTimecodes) runCarousel()
    }

    private fun runCarousel() {
        println("runCarousel")
        // Posts a single advance after 7000 ms; moveCarousel posts the next one, which keeps the
        // rotation going.
        carouselHandler.postDelayed({
            moveCarousel(RIGHT)
        }, 7000)
    }

    // direction 2 shows the previous image, 3 the next one
    internal fun moveCarousel(direction: Int) {
        // Clears any queued advance first, so a manual tap or swipe restarts the 7-second wait
        // instead of adding a second timer.
        carouselHandler.removeCallbacksAndMessages(null)
        when (direction) {
            LEFT -> carouselPointer--
            RIGHT -> carouselPointer++
        }
        // Brings a negative pointer back into range: with 3 images, going left from 0 gives -1,
        // then 2, which shows the last image.
        while (carouselPointer < 0 && carouselImages.isNotEmpty()) carouselPointer += carouselImages.size
        if (carouselImages.size > 1) {
            // For example, pointer 4 with 3 images shows index 1.
            val currentPointer = carouselPointer % carouselImages.size
            dotViews.forEachIndexed { i,dot -> dot.isSelected = i == currentPointer }
            // The old image stays visible in gPreviewImage2 and fades out once the new one has
            // loaded into gPreviewImage1, giving a cross-fade.
            binding.gPreviewImage2.setImageDrawable(binding.gPreviewImage1.drawable)
            binding.gPreviewImage2.visibility = View.VISIBLE
            // currentImage follows the image shown, so the full-screen button opens this one.
            currentImage = Asset(0, true, "image", carouselImages[currentPointer], "", 0,0,0, false)
            // noFade turns off Picasso's own fade so that only the paired animations below run.
            Picasso.get().load(carouselImages[currentPointer]).noFade().into(binding.gPreviewImage1, object : Callback {
                override fun onSuccess() {
                    val fadein = AlphaAnimation(0.0f, 1.0f)
                    fadein.interpolator = AccelerateInterpolator()
                    fadein.duration = 1000
                    binding.gPreviewImage1.startAnimation(fadein)
                    val fadeout = AlphaAnimation(1.0f, 0.0f)
                    fadeout.interpolator = AccelerateInterpolator()
                    fadeout.duration = 1000
                    fadeout.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) { }
                        override fun onAnimationRepeat(animation: Animation?) { }
                        override fun onAnimationEnd(animation: Animation?) {
                            binding.gPreviewImage2.visibility = View.GONE
                            hasChanged = false
                        }
                    })
                    binding.gPreviewImage2.startAnimation(fadeout)
                }
                override fun onError(e: Exception?) { }
            })
            // Updates the caption and the play overlay for the geotag image whose URL matches the
            // one now shown.
            geotag.images.sortedBy { it.index }.filter { it.url != "" }.forEach {
                if (it.url == carouselImages[currentPointer]) {
                    if (!it.caption.contains("[#URL]")) {
                        binding.captionText.text = it.caption
                        binding.playButtonOverlay.visibility = View.GONE
                    }
                    else {
                        if (it.caption.isEmpty()) binding.captionText.visibility = View.GONE
                        else {
                            binding.playButtonOverlay.visibility = View.VISIBLE
                            println("[GEOTAG URL]: ${it.caption.substringAfter("[#URL]").substringBefore('[')}")
                            binding.captionText.visibility = View.GONE
                        }
                    }
                }
            }
            println("Loading: ${carouselImages[currentPointer]}")
            // The timer is re-armed only when timecodes are not driving the carousel.
            if (!usesTimecodes) runCarousel()
        }
    }

    /**
     * Reads the response body line by line as UTF-8, blocking the calling thread, and returns null
     * instead of the lines if anything throws.
     */
    fun getTextFromWeb(urlString: String): List<String>? {
        val text = mutableListOf<String>()
        try {
            // Create a URL for the desired page
            val url = URL(urlString)
            // Read all the text returned by the server
            val myReader = BufferedReader(InputStreamReader(url.openConnection().getInputStream(), "UTF-8"))
            // use closes the reader, and with it the connection stream, when reading ends or
            // throws.
            myReader.use {
                var str: String? = null
                while (myReader.readLine().also { str = it } != null) {
                    // str is one line of text readLine() strips newline characters
                    text.add(str.toString())
                }
            }
            return text
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Closes this screen, stops all audio and opens PreviewActivity for the same route, with the
     * distance shown as --.
     */
    fun loadPreview(view: View) {
        finish()
        audioManager.stopAll()
        openActivity(PreviewActivity::class.java, true, UP, mapOf("routeKey" to route.routeKey, "distance" to "--"))
    }

    // Click methods >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    fun iconClick(view: View) {
        // One click handler shared by several views and dispatched on the view id.
        when (view.id) {
            R.id.tapLeft -> moveCarousel(LEFT)
            R.id.tapRight -> moveCarousel(RIGHT)
            // Audio is stopped before going back, so playback does not go on after this screen
            // closes.
            R.id.buttonBack -> {
                audioManager.toggle()
                audioManager.stopAll()
                back(DOWN)
            }
            R.id.buttonShare -> shareGeotagWithDGO(route, geotag)
            // The overlay tap always toggles the audio; the web view opens only when video is
            // true.
            R.id.playButtonOverlay -> {
                audioManager.toggle()
                if (video) {
                    openActivity(WebViewActivity::class.java, true, UP, mapOf("url" to videoURL))
                    video = false
                }
            }
            R.id.fullScreenButton -> {
                // Passes the shown image and the route to the full-screen activity.
                currentImage?.let { openActivity(TourGeotagFullScreenActivity::class.java,true, FLIP,
                        mapOf("currentImage" to it, "route" to route)
                    )
                }
            }
        }
    }

    fun actionButtonClick(view: View) {
        // A disabled play button ignores clicks.
        if (!binding.actionButton5.isEnabled) return
        audioManager.toggle()
    }

    // Activity lifecycle >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    override fun onStart() {
        // initCarousel runs each time the activity becomes visible, which restarts the rotation
        // that onStop cancelled.
        super.onStart()
        initCarousel()
        refresh()
    }

    override fun onStop() {
        // Stops the timed rotation while the screen is hidden, so no image loads run in the
        // background.
        carouselHandler.removeCallbacksAndMessages(null)
        super.onStop()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob

    override fun onDestroy() {
        // Cancels every coroutine started through this scope, such as the download job in
        // startDownloadingRoute.
        masterJob.cancel()
        GlobalScope.launch(Dispatchers.IO) {}
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Progress updates reach the views only between onResume and onPause.
        audioManager.attachListener(progressListener)
    }

    override fun onPause() {
        super.onPause()
        audioManager.detachListener(progressListener)
    }

    // Initial button actions >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    private fun startDownloadingRoute() {
        // Shows a wait message, registers downloadListener and runs the download and its event
        // report on IO under masterJob, so destroying the activity cancels the coroutine.
        println("startDownloadingRoute")
        showProgress("Preparing download. Please wait...")
        val instance = DownloadManager.getInstance(this)
        instance.attachListener(downloadListener)
        launch(Dispatchers.IO) {
            val storageType = Preferences(this@GeotagPreviewActivity).storageType
            instance.startDownloadingRoute(storageType, route)
            TravelStorys.getInstance().reportEvent("download_tour","tour_id",
                route.route.id.toString(),"tour_name",route.route.title,
                "tour_organization",route.route.org, context = this@GeotagPreviewActivity)
            hideProgress()
        }
    }

    private fun startPlayingRoute() {
        println("startPlayingRoute")
        // Only tracks that are live and pass checkDates count.
        val tracks = route.tracks.filter { it.live && it.checkDates() }
        val hotelId = sharedPrefs().getString("hotelId", "")
        val hotelExpired = sharedPrefs().getBoolean("hotelExpired", false)
        // The hotel id is added to the play event only when it is set and not marked expired.
        if (hotelId.isNullOrBlank() || hotelExpired) {
            val context: Context = this
            GlobalScope.launch(Dispatchers.IO) {
                TravelStorys.getInstance().reportEvent("play_tour","tour_id",
                    route.route.id.toString(),"tour_name",route.route.title,
                    "tour_organization",route.route.org, context = context)
            }
        }
        else {
            val context: Context = this
            GlobalScope.launch(Dispatchers.IO) {
                TravelStorys.getInstance().reportEvent("play_tour", "tour_id",
                    route.route.id.toString(),"tour_name",route.route.title,
                    "tour_organization",route.route.org,"hotel_id",hotelId, context = context)
            }
        }
        when {
            // More than one track opens track selection, exactly one opens the map directly, and
            // none shows an error.
            tracks.size > 1 -> {
                openActivity(TourTrackSelectActivity::class.java, true, UP, mapOf("routeKey" to route.routeKey))
            }
            tracks.size == 1 -> {
                openActivity(TourMapActivity::class.java, true, FLIP, mapOf("routeKey" to route.routeKey))
            }
            else -> {
                showError("Error", "No tracks defined")
            }
        }
    }

    private fun buyRoute() {
        // Launched on GlobalScope rather than this scope, so the report is not cancelled with
        // masterJob.
        GlobalScope.launch(Dispatchers.IO) {
            TravelStorys.getInstance().reportEvent("cart_tour", context = this@GeotagPreviewActivity)
        }
        val params = mapOf("routeKey" to route.routeKey)
        openActivity(PurchaseActivity::class.java, true, params = params)
    }

    // DownloadListener >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    private val downloadListener : DownloadListener = object : DownloadListener {
        // Events for other routes are ignored by comparing keys with dro; while dro is null, no
        // route matches.
        override fun onProgress(routeDownload: RouteDownload) {
            if (dro?.key == routeDownload.route.routeKey) {
                showProgressBar("Downloading ${dro?.title}")
                updateProgressBar(routeDownload.percentComplete)
            }
        }
        override fun onFinished(rd: RouteDownload) {
            if (dro?.key == rd.route.routeKey) {
                hideProgressBar()
                runOnUiThread {

                }
            }
        }
    }

    companion object {
        /**
         * Intent extra keys for the serialized geotag and for the route key.
         */
        const val GEOTAG = "geotag"
        const val GEOTAG_ID = ""
        const val ROUTE_KEY = "routekey"
        const val ROTATION_TIME = 5000L
    }
}
