/*
 * Runs the main discovery screen. It shows routes as a list (nearby, favorites, downloaded,
 * search) or on a map, walks first-time users through a tutorial overlay, and registers geofences
 * around clusters of nearby routes. Routes come from the Data singleton. sortDROs clusters them
 * into the shared groups list, which both createGeofence and the RouteMapController built in
 * setupMapView use. Much of the screen state lives in shared preferences under keys such as
 * lastActive, tutorial, discoveryTutorial, the itin_ keys and the hotel keys, and onCreate,
 * onResume, setDarkModeTabs, setUpListView and iconClick read and write them. Other entry points
 * are deep links handled by handleDynamicLinks and local broadcasts for reviews, tutorial steps
 * and feedback URLs; several of those network calls run inside runBlocking on the IO dispatcher,
 * which holds the calling thread until they finish.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.Manifest
import android.animation.ObjectAnimator
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.NumberPicker
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.NetworkQuality
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.manager.LoginManager
import com.valnonex.travelstoryssdk.data.model.DGO
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.DROGroup
import com.valnonex.travelstoryssdk.data.model.GoogleMapKml
import com.valnonex.travelstoryssdk.data.model.GooglePlace
import com.valnonex.travelstoryssdk.data.model.HotelCustomization
import com.valnonex.travelstoryssdk.data.model.Popover
import com.valnonex.travelstoryssdk.data.model.Reg
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.TourAlert
import com.valnonex.travelstoryssdk.data.model.User
import com.valnonex.travelstoryssdk.databinding.ActivityDiscoveryBinding
import com.valnonex.travelstoryssdk.extensions.afterTextChanged
import com.valnonex.travelstoryssdk.services.GeofenceNotificationReceiver
import com.valnonex.travelstoryssdk.services.PositionService
import com.valnonex.travelstoryssdk.ui.adapters.RouteAdapter
import com.valnonex.travelstoryssdk.ui.controllers.RouteMapController
import com.valnonex.travelstoryssdk.ui.views.TutorialCutout
import java.io.Serializable
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.ArrayList
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Implements CoroutineScope through coroutineContext, so launch calls made inside the activity run
 * on the main dispatcher with masterJob as parent; masterJob is assigned in onCreate and must
 * exist before any such launch. launchRoute is protected open, so subclasses can change how a
 * deep-linked route is opened.
 */
open class DiscoveryActivity : BaseActivity(), CoroutineScope {

    /**
     * Static helpers that take a Context instead of the activity, so a receiver can call them
     * without a live DiscoveryActivity; both talk to the geofencing client directly.
     */
    companion object {
        const val TAG = "DiscoveryActivity"
        /**
         * Removes all triggering geofences in one request: each geofence contributes its
         * requestId, in list order, and duplicate ids are passed along as they are.
         */
        fun removeGeofences(
            context: Context,
            triggeringGeofenceList: List<Geofence>
        ) {
            val geofencingClient =
                LocationServices.getGeofencingClient(context)

            val geofenceIdList = mutableListOf<String>()

            // map is used only for its side effect of appending each requestId; the list of
            // Booleans it returns is discarded.
            triggeringGeofenceList.map {
                geofenceIdList.add(it.requestId)
            }

            // The safe call skips listener registration if the client hands back null; only a
            // success listener is attached, which just prints.
            geofencingClient.removeGeofences(geofenceIdList)?.run {
                addOnSuccessListener {
                    // Geofences removed
                    println("removed triggered geofence.")
                }
            }
        }

        /**
         * Posts the reminder for one triggered geofence, where message is the geofence request id.
         * The title and body come from the <id>_title and <id>_body preferences written by
         * createGeofence. The seconds timestamp stored under the bare id limits posting to once
         * per seven days, and whenever a previous timestamp exists the geofence with that id is
         * removed afterwards, whether or not anything was posted.
         */
        fun showNotification(context: Context?, message: String)
        {
            // kotlin.random.Random with a seed is repeatable, so nextInt(1, 30) yields the same
            // value in 1..29 on every call, and the id is that value plus 1589, somewhere in
            // 1590..1618 but identical each time.
            var notificationId: Int = Random(1589).nextInt(
                1,
                30
            ) + 1589

            // commit writes the id under <message>_id synchronously before the notification is
            // built.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("${message}_id", notificationId).commit()

            println("[GEOFENCES] message: $message")

            // Tapping opens the launch activity with nearby_notification true and the geofence id
            // under tours; FLAG_ACTIVITY_CLEAR_TOP brings a running instance forward and clears
            // activities above it instead of stacking a new one.
            val resultIntent = Intent(context, LaunchActivity::class.java)
            resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            resultIntent.putExtra("nearby_notification", true)

            resultIntent.putExtra("tours", message)

            // TaskStackBuilder adds the launch activity's declared parent chain, so Back from the
            // opened screen follows that hierarchy.
            val stackbuilder = TaskStackBuilder.create(context)
            stackbuilder.addNextIntentWithParentStack(resultIntent)

            // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
            // overwrite its extras with the latest geofence id; FLAG_IMMUTABLE keeps the receiving
            // side from changing them.
            val resultPendingIntent: PendingIntent? = stackbuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            // A missing key returns the empty default rather than null, so the !! holds for absent
            // title and body keys and the notification then shows empty text.
            val notificationTitle =
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                    "${message}_title",
                    ""
                )!!

            val notificationBody =
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                    "${message}_body",
                    ""
                )!!

            // The channel id matches the channel that createGeofenceFromDros creates; context!!
            // fails here if a null context was passed in.
            val builder = NotificationCompat.Builder(context!!.applicationContext, "REMINDER_NOTIFICATION_CHANNEL")
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(notificationTitle)
                .setContentText(notificationBody)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notificationBody))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // The value under the bare id is the unix time in seconds of the last post for that
            // geofence; the empty default means it has never been posted.
            val previousNotification = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(message, "")

            val currentTime = System.currentTimeMillis()
            // Integer division drops the milliseconds, e.g. 5000123 ms becomes 5000 s, which is
            // the unit stored and compared below.
            val unixTime = currentTime / 1000

            // First trigger for this id: record the time and post, and leave the geofence
            // registered so it can fire again.
            if (previousNotification == "") {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(message, unixTime.toString()).commit()

                notificationManager.notify(notificationId, builder.build())
            } else {
                // toInt parses the stored seconds; text that is not a whole number in Int range
                // throws NumberFormatException here.
                val previousNotificationAbove = previousNotification!!.toInt()

                // 604800 is 7 × 24 × 3600 seconds. For example, a stored time of 1000 gives
                // 605800, and only a trigger at 605801 or later posts again.
                val weekFromPreviousNotification = previousNotificationAbove + 604800

                println("[GEOFENCES] week from last trigger: $weekFromPreviousNotification")

                // The comparison is strict, so a trigger exactly 604800 seconds after the last
                // post is still suppressed; when it passes, the new time replaces the old one
                // before posting.
                if (unixTime > weekFromPreviousNotification) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(message, unixTime.toString()).commit()

                    notificationManager.notify(notificationId, builder.build())

                    // After posting on a repeat trigger, the geofence with this id is removed, so
                    // it fires again only once createGeofenceFromDros registers it anew.
                    val geofencingClient =
                        LocationServices.getGeofencingClient(context)

                    geofencingClient.removeGeofences(listOf(message))?.run {
                        addOnSuccessListener {
                            // Geofences removed
                            println("removed triggered geofence.")
                        }
                    }
                } else {
                    // Inside the seven-day window nothing is posted and the stored time stays as
                    // it was, but the geofence is still removed.
                    println("Not showing $message notification.")

                    val geofencingClient =
                        LocationServices.getGeofencingClient(context)

                    geofencingClient.removeGeofences(listOf(message))?.run {
                        addOnSuccessListener {
                            // Geofences removed
                            println("removed triggered geofence.")
                        }
                    }
                }
            }
        }
    }

    // Application state vars
    private var lastScrollEventTime: Long = 0
    /**
     * With a debounce of 0 ms, the scroll listener lets through any state change that happens in a
     * later millisecond than the last one it reported.
     */
    private val scrollDebounceTime = 0L

    // Application State Vars
    private var searchDisplayed = false
    /**
     * Both fade animations are loaded in onCreate and shared by the review receiver, the tutorial
     * overlays and tutorialClick; as lateinit, they throw if used before onCreate loads them.
     */
    private lateinit var animFadeIn: Animation
    private lateinit var animFadeOut: Animation
    /**
     * Set from the sendPurchaseInfo result in handleDynamicLinks and read straight after it to
     * choose between queuing the hotel alert and showing an error.
     */
    var showAlert = false
    /**
     * Mirrors the theme chosen in onCreate and is passed to TutorialCutout and RouteMapController
     * so they draw in matching colours.
     */
    var dark = false

    // Geofence Stuff
    lateinit var routeMapController: RouteMapController
    /**
     * Collects every geofence built by createGeofence in the current pass; createGeofenceFromDros
     * clears it before each pass, and getGeofencingRequest wraps the whole list.
     */
    private var geofenceList: MutableList<Geofence> = mutableListOf()
    /**
     * Assigned in createGeofenceFromDros only after the background-location and notifications
     * checks pass.
     */
    private lateinit var geofencingClient: GeofencingClient
    /**
     * Inflated in onCreate; onDestroy tests isInitialized before reaching the map view through it.
     */
    lateinit var binding: ActivityDiscoveryBinding
    // Coroutines
    lateinit var masterJob: Job
    /**
     * Main dispatcher plus masterJob: coroutines started with launch here run on the UI thread
     * unless they switch context, and all are children of masterJob.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob

    // Places API
    private lateinit var placesClient: PlacesClient
    /**
     * Built in onCreate, registered with LocalBroadcastManager for the review action, and
     * unregistered in onDestroy only when it was initialised.
     */
    private lateinit var mMessageReceiver: BroadcastReceiver

    // Opens the feedback web view for the URL sent in a broadcast
    private val feedbackWebViewReceiver = object : BroadcastReceiver() {
        // A broadcast without an intent or without a url extra has no effect; otherwise the URL
        // opens after the delay in showFeedbackWebView.
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.getStringExtra("url")?.let { url ->
                showFeedbackWebView(url)
            }
        }
    }


    /**
     * Created on first access and then reused, so removeGeofences and addGeofences receive the
     * same PendingIntent and removal matches what was added. The text extra reads the activity
     * title at that first access.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(applicationContext, GeofenceNotificationReceiver::class.java)
            .putExtra(
                "title",
                "There is a tour near you!"
            )
            .putExtra(
                "text",
                title.toString() + " is near you."
            )
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its
        // extras; FLAG_MUTABLE lets the geofence event fill in its transition and geofence ids.
        PendingIntent.getBroadcast(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    // Route data management
    private var downloadCount = 0
    /**
     * Routes waiting to be downloaded, in FIFO order. downloadTours polls one per call, and
     * downloadCount holds the queue size when the batch began, for the progress percentage.
     */
    private var downloadQueue: Queue<Route> = LinkedList<Route>()

    //Recycler View Vars
    private lateinit var viewAdapter: RouteAdapter
    private lateinit var viewManager: RecyclerView.LayoutManager

    /**
     * Filled by sortDROs. The same list instance is handed to RouteMapController in setupMapView,
     * so a later sortDROs, which clears and refills it, also changes the list the controller
     * holds.
     */
    private val groups = mutableListOf<DROGroup>()

    // Routes currently shown in the list view
    private lateinit var routeArray: MutableList<DRO>

    private var deepLinkPOI: Long = 0
    private var scrollChange = 0

    var sessionType = ""


    /**
     * The steps run in a fixed order: the theme is set before the layout is inflated so the views
     * use it, masterJob exists before anything can launch, and setUpSearch and setupMapView run
     * after setContentView because they use binding views. setupMapView also clusters routes and
     * registers geofences through createGeofenceFromDros.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("DiscoveryActivity", "[Discovery] onCreate")

        // Handle launch from feedback notification
        intent?.let { launchIntent ->
            if (launchIntent.getBooleanExtra("fromFeedbackNotification", false)) {
                Log.d("DiscoveryActivity", "[Discovery] Launched from feedback notification, checking for pending URL")
                // The pending URL is read and its key cleared before anything opens;
                // checkForPendingFeedbackUrl in onResume reads the same key.
                val pendingUrl = sharedPrefs().getString("pending_feedback_url", null)
                if (pendingUrl != null) {
                    editor.remove("pending_feedback_url").apply()
                    val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                    // getRunningServices with Int.MAX_VALUE imposes no limit on the list, and a
                    // tour counts as active when PositionService's class name appears among the
                    // running services.
                    val isTourActive = activityManager.getRunningServices(Int.MAX_VALUE)
                        .any { it.service.className == PositionService::class.java.name }
                    Log.d("DiscoveryActivity", "[Discovery] Tour active: $isTourActive")
                    // With a tour running, the web view opens at once with false as openActivity's
                    // second argument; otherwise it opens 500 ms later on the main looper with
                    // true.
                    if (isTourActive) {
                        val mapBundle = mapOf("url" to pendingUrl)
                        openActivity(WebViewActivity::class.java, false, UP, mapBundle)
                    } else {
                        // Open the webview after a short delay
                        Handler(Looper.getMainLooper()).postDelayed({
                            val mapBundle = mapOf("url" to pendingUrl)
                            openActivity(WebViewActivity::class.java, true, UP, mapBundle)
                        }, 500)
                    }
                }
            }
        }

        //animations
        animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast)
        // Both animations must be loaded before the receiver and the tutorial code below can use
        // them.
        animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast)

        //check for night mode
        if (currentNightMode){
            // setTheme runs before inflation so the inflated views use it; the currentNightMode
            // tested here is the inherited Boolean, not the local Int of the same name declared
            // after inflation.
            setTheme(R.style.AppThemeDark)
            dark = true
        } else {
            setTheme(R.style.AppTheme)
            dark = false
        }
        //set job
        masterJob = Job()

        //ui inflation
        binding = ActivityDiscoveryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This local Int shadows the inherited Boolean. Masked with UI_MODE_NIGHT_MASK it is
        // UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED, and the when block that
        // picks the header logo reads it.
        val currentNightMode = this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        //set up sounds
        if (sharedPrefs().getString("music", "") == ""){
            // music is seeded to on only when it is absent or empty, so a stored off value is
            // kept; touch exploration later in onCreate forces it off.
            editor.putString("music", "on").commit()
        }

        //set up action bar
        val tool: Toolbar = findViewById(R.id.toolbar)!!
        setSupportActionBar(tool)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        
        //set up places search
        setUpSearch()

        //MAP
        setupMapView(savedInstanceState)

        //check for deep links
        if (deepLinkRoute != ""){
            // deepLinkRoute is inherited; launchRoute blanks it after one attempt, so the same
            // link is not handled again on the next create.
            launchRoute()
        }

        //receive review broadcast
        mMessageReceiver = object : BroadcastReceiver() {
            // One review broadcast may carry several extras. The blocks below run independently in
            // order: the Play in-app review, the end of tutorial step 2, and the end of the
            // tutorial.
            override fun onReceive(context: Context?, intent: Intent) {
            // Extract data included in the Intent
                val message = intent.getStringExtra("message")
                val email = intent.getStringExtra("email")
                val rating = intent.getStringExtra("rating")
                val submitted = intent.getStringExtra("submitted")
                val tutorialStep2 = intent.getBooleanExtra("tutorialStep2", false)
                val playTutorial = intent.getBooleanExtra("playTutorial", false)
                val googlePlay = intent.getBooleanExtra("googlePlay", false)
                
                if (googlePlay) {
                    // The review is requested asynchronously; only a successful request launches
                    // the flow, and an exception raised while reading task.result is caught and
                    // printed.
                    val manager = ReviewManagerFactory.create(this@DiscoveryActivity)
                    val request = manager.requestReviewFlow()
                    request.addOnCompleteListener { task ->
                        try {
                            if (task.isSuccessful) {
                                val reviewInfo = task.result
                                val flow = manager.launchReviewFlow(this@DiscoveryActivity, reviewInfo)
                                flow.addOnCompleteListener { task2 ->
                                    // Nothing to do when the review flow finishes
                                }
                            }
                        } catch (e: Exception){
                            println("IN APP REVIEW EXCEPTION: $e")
                        }
                    }
                }
                
                //tutorial step 2 finished
                if (tutorialStep2){
                    // These views are looked up with findViewById and used through safe calls, so
                    // a layout without one of the ids skips that step instead of crashing.
                    val tutorialDownload = findViewById<View>(R.id.tutorial_Download)
                    val tutorialDownloading = findViewById<View>(R.id.tutorial_Downloading)
                    val blip5View = findViewById<View>(R.id.blip5)
                    tutorialDownload?.startAnimation(animFadeOut)
                    tutorialDownload?.visibility = View.GONE
                    tutorialDownloading?.visibility = View.VISIBLE
                    blip5View?.visibility = View.VISIBLE
                    tutorialDownloading?.startAnimation(animFadeIn)
                    editor.putString("discoveryTutorial", "step3")
                    // The step3 broadcast goes out with blip false here, whereas tutorialClick
                    // sends the same action with blip true for the step 1 and step 3 taps.
                    val blip = Intent("step3")
                    blip.putExtra("blip", false)
                    LocalBroadcastManager.getInstance(this@DiscoveryActivity).sendBroadcast(blip)
                }

                // Ends the tutorial the same way as the tutorial_BeginTour case in tutorialClick:
                // sets tutorial true, hides the overlays, shows the done banner, rebuilds the
                // nearby list after 500 ms and hides the banner after 3000 ms.
                if (playTutorial){
                    editor.putBoolean("tutorial", true).commit()
                    binding.viewPort.visibility = View.GONE
                    binding.tutorialBeginTour.startAnimation(animFadeOut)
                    binding.tutorialBeginTour.visibility = View.GONE
                    binding.tutorialStep2.visibility = View.GONE
                    binding.tutorialStep3.visibility = View.GONE
                    val blip = Intent("step3")
                    blip.putExtra("blip", false)
                    LocalBroadcastManager.getInstance(this@DiscoveryActivity).sendBroadcast(blip)
                    binding.tutorialDoneBg.visibility = View.VISIBLE
                    binding.tutorialDoneBg.startAnimation(animFadeIn)
                    binding.tutorialDone.visibility = View.VISIBLE
                    binding.tutorialDone.startAnimation(animFadeIn)
                    // Handler() without arguments binds to the current thread's looper;
                    // LocalBroadcastManager calls its receivers on the main thread, so both
                    // delayed blocks run on the UI thread.
                    Handler().postDelayed ({
                        setUpListView("nearby")
                    }, 500)
                    Handler().postDelayed ({
                        binding.tutorialDone.startAnimation(animFadeOut)
                        binding.tutorialDoneBg.startAnimation(animFadeOut)
                        binding.tutorialDone.visibility = View.GONE
                        binding.tutorialDoneBg.visibility = View.GONE
                    }, 3000)
                    TravelStorys.getInstance().reportEvent(
                        event = "tutorial_complete",
                        context =this@DiscoveryActivity
                    )
                }
                
                // && binds tighter than ||, so this reads message != null || email != null ||
                // (rating != null && submitted == "true").
                if (message != null || email != null || rating != null && submitted == "true") {
                    runBlocking(Dispatchers.IO) {
                    }
                }
                if (submitted != null && submitted == "false") {
                }
            }
        }
        
        //set up list view
        binding.nearby.setImageResource(R.drawable.ic_nearby)
        // Nearby starts as the active tab; refresh from onStart and the list checks in onResume
        // read lastActive to choose what to show.
        editor.putString("lastActive", "nearby").apply()

        // Registered only after the receiver object exists; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter("review"))

        //set up logo
        when (currentNightMode){
            // Only the two explicit modes pick a logo; UI_MODE_NIGHT_UNDEFINED keeps whatever
            // image the layout declares.
            Configuration.UI_MODE_NIGHT_NO -> {
                // Night mode is not active, we're using the light theme
                binding.tsgLogoHeader.setImageResource(R.drawable.libubble)
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                // Night mode is active, we're using dark theme
                binding.tsgLogoHeader.setImageResource(R.drawable.libubble_w)
                }
        }

        //check for notification route
        if (sharedPrefs().getString("notification_route", "") != ""){
            // A route key left by a notification opens its preview once, with distance shown as
            // --; the key is blanked right after so the next create does not reopen it.
            val mapBundle = mapOf("routeKey" to sharedPrefs().getString("notification_route", ""),
                "distance" to "--") as Map<String, Serializable>
            openActivity(PreviewActivity::class.java, true, UP, mapBundle)
            sharedPrefs().edit().putString("notification_route", "").commit()
        }

        //check for notification URL
        if (sharedPrefs().getString("notification_url", "") != ""){
            // A URL left by a notification opens in the web view once, and the key is blanked
            // afterwards in the same way.
            val url: String = sharedPrefs().getString("notification_url", "")!!
            openActivity(WebViewActivity::class.java, true, UP, mapOf("url" to url))
            sharedPrefs().edit().putString("notification_url", "").commit()
        }
        
        //check for accessibility capability
        if (accessibilityManager.isTouchExplorationEnabled){
            // With a screen reader using touch exploration, the tutorial is marked done and music
            // turned off, so the overlay block below is skipped.
            editor.putBoolean("tutorial", true).commit()
            editor.putString("music", "off").commit()
        }

        //tutorial
        if (!sharedPrefs().getBoolean("tutorial", false)){
            // First run: show the step 1 overlay. TutorialCutout draws the viewport dimmed with an
            // opening around tutorialStep1, and the clickable viewport takes taps meant for the
            // views behind it.
            binding.tutorialFindATour.visibility = View.VISIBLE
            binding.tutorialFindATour.startAnimation(animFadeIn)
            binding.tutorialStep1.visibility = View.VISIBLE
            binding.viewPort.setImageDrawable(TutorialCutout(this, binding.tutorialStep1, dark))
            binding.viewPort.setClickable(true)

            binding.blip1.visibility = View.VISIBLE
            binding.blip2.visibility = View.VISIBLE
            binding.blip3.visibility = View.VISIBLE

            // discoveryTutorial records the current step: onResume redraws the matching cutout
            // from it, tutorialClick moves it to step2 and step4, and the review receiver sets
            // step3.
            editor.putString("discoveryTutorial", "step1").commit()

            sendScreen("Tutorial")
            TravelStorys.getInstance().reportEvent(
                event = "tutorial_begin",
                context =this
            )
        } else {
            // Tutorial already finished: hide the overlay and report the plain discovery screen.
            binding.viewPort.visibility = View.GONE

            sendScreen("Discovery")
        }

        //scroll listener
        val scrollListener = object : RecyclerView.OnScrollListener() {

            // Each scroll-state change (dragging, settling, idle) on the nearby tab reports a
            // scroll event on IO through GlobalScope, which is not a child of masterJob and keeps
            // running after the activity is gone.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val currentTime = System.currentTimeMillis()
                // lastScrollEventTime moves only when the check passes; with a 0 ms debounce, two
                // state changes in the same millisecond give a single report.
                if (currentTime - lastScrollEventTime > scrollDebounceTime) {
                    lastScrollEventTime = currentTime
                    if (sharedPrefs().getString("lastActive", "") == "nearby") {
                        GlobalScope.launch (Dispatchers.IO) {
                            reportScrollNearby(this@DiscoveryActivity)
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        }
        binding.routeListView.addOnScrollListener(scrollListener)

        // GET_META_DATA fills applicationInfo.metaData, and the Maps API key is read from the
        // manifest entry of that name and used to initialise Places.
        val applicationInfo: ApplicationInfo = applicationContext.packageManager.getApplicationInfo(applicationContext.packageName,
            PackageManager.GET_META_DATA)
        val apiKey = applicationInfo.metaData.getString("com.google.android.geo.API_KEY").toString()

        // Places must be initialised before createClient and before the autocomplete fragments
        // below are configured.
        Places.initialize(applicationContext, apiKey)

        // Create a new PlacesClient instance
        placesClient = Places.createClient(this@DiscoveryActivity)

        // Both fragments are declared in the inflated layout, so they exist after setContentView;
        // the as cast throws if either id is missing or holds another fragment type.
        val autocompleteFragment = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment
        val autocompleteFragment2 = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment2) as AutocompleteSupportFragment

        // set hints of the places search bars
        autocompleteFragment.setHint("Starting Point")
        autocompleteFragment2.setHint("Destination")

        // getIdentifier looks up the autocomplete library's input view id by name; 0 means it was
        // not found, and the text colour is then left as it is.
        val id = resources.getIdentifier("places_autocomplete_search_input", "id", packageName)

        // text color of the search inputs follows the theme
        if (dark){
            if (id != 0) {
                val editText = autocompleteFragment.view?.findViewById<EditText>(id)
                editText?.setTextColor(ContextCompat.getColor(this, R.color.textColorDark))
                val editText2 = autocompleteFragment2.view?.findViewById<EditText>(id)
                editText2?.setTextColor(ContextCompat.getColor(this, R.color.textColorDark))
            }
        } else {
            if (id != 0) {
                val editText = autocompleteFragment.view?.findViewById<EditText>(id)
                editText?.setTextColor(ContextCompat.getColor(this, R.color.textColor))
                val editText2 = autocompleteFragment2.view?.findViewById<EditText>(id)
                editText2?.setTextColor(ContextCompat.getColor(this, R.color.textColor))
            }
        }

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(
            listOf(
                Place.Field.NAME,
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG
            )
        )
        // Both search bars ask for name, address and coordinates only, so the Place handed to the
        // selection listeners carries just these fields.
        autocompleteFragment2.setPlaceFields(
            listOf(
                Place.Field.NAME,
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG
            )
        )

        //restrict search results to the US
        autocompleteFragment.setCountry("US")
        // setCountry takes an ISO 3166 code and limits both bars' predictions to that country.
        autocompleteFragment2.setCountry("US")

        // Listeners for the selected places
        autocompleteFragment.setOnPlaceSelectedListener(
            DiscoveryOriginPlaceListener(
                autocompleteFragment,
                this
            )
        )
        // The origin and destination listeners each get their fragment and this activity; the
        // createPlanBtn case in iconClick later reads itin_origin and itin_destination from
        // preferences to build the plan.
        autocompleteFragment2.setOnPlaceSelectedListener(
            DiscoveryDestinationPlaceListener(
                autocompleteFragment2,
                this
            )
        )

        //itinerary distance picker
        val picker = findViewById<NumberPicker>(R.id.itinDist)!!
        // Picker indices 0..19 map to labels of 5 to 100 miles in steps of 5: index i shows (i +
        // 1) × 5 miles.
        picker.minValue = 0
        picker.maxValue = 19
        val displayedValue = ArrayList<String>()
        (1..20).forEach {
            // For example, it = 3 produces 15 miles, stored at index 2.
            displayedValue.add("${it*5} miles")
        }

        picker.displayedValues = displayedValue.toTypedArray()

        // The distance is parsed back from the label: index 2 is 15 miles, its digits 15 become
        // 15.0f, and commit stores it as itin_dist. Until the picker changes, itin_dist keeps its
        // default of 0, which the createPlanBtn case rejects.
        picker.setOnValueChangedListener { _, _, newVal ->
            val distance = displayedValue[newVal].filter { it.isDigit() }.toFloat()
            editor.putFloat("itin_dist", distance).commit()
        }

        // A pending link saved under the branch key is handled once through handleDynamicLinks and
        // then blanked.
        val branch = sharedPrefs().getString("branch", "")
        if (branch != "" && branch != null) {
            handleDynamicLinks(Uri.parse(branch))
            sharedPrefs().edit().putString("branch", "").commit()
        }

        // With the forced_log_in remote flag on and the tutorial done, a user who is not logged in
        // is sent to login with accountSkip true.
        val isLoggedIn = Preferences(context = this).user.isLoggedIn
        val forceLogin = remoteConfig.getBoolean("forced_log_in")
        if (!isLoggedIn && forceLogin && sharedPrefs().getBoolean("tutorial", false)) openActivity(
            LoginActivity::class.java, true, UP, mapOf("accountSkip" to true)
        )
    }

    /**
     * Clusters routes into groups. Each route gets a distance and a point: its own lat/lng and
     * distance 0.0 when regression.b is 0, otherwise the closest coordinate and distance after
     * consolidate. The list is sorted by distance, then the nearest ungrouped route anchors a new
     * group that takes every other ungrouped route within 48280.2 m of the anchor. Example: A at 1
     * km, B at 10 km lying 20 km from A, C at 100 km gives groups [A, B] and [C].
     */
    fun sortDROs(dros: List<DRO>) {
        // Local holder pairing a route with its sort distance and clustering point, plus a flag
        // set once the route belongs to a group.
        class DroSortEntry(val dro: DRO, val distance: Double, val lat: Double, val lng: Double, var grouped: Boolean)

        // Clearing first makes each call replace the previous clustering; because
        // RouteMapController holds this same list, it sees the new groups too.
        groups.clear()
        val sortedDros = mutableListOf<DroSortEntry>()
        for (dro in dros) {
            val lat: Double
            val lng: Double
            val distance: Double
            /**
             * A route whose regression b is exactly 0.0 is placed at its own lat/lng with distance
             * 0.0, so it sorts ahead of every route with a computed distance.
             */
            if (dro.regression.b == 0.0) {
                val loc = Location("")
                loc.latitude = dro.lat
                loc.longitude = dro.lng
                lat = dro.lat
                lng = dro.lng
                distance = 0.0
            } else {
                // consolidate must run before closestCoordinate and distance are read, since the
                // values below come from it.
                dro.consolidate(context = this)
                val closestCoordinate = dro.closestCoordinate
                distance = dro.distance.toDouble()
                lat = closestCoordinate.latitude
                lng = closestCoordinate.longitude
            }
            sortedDros.add(DroSortEntry(dro, distance, lat, lng, false))
        }
        // sortBy is stable, so routes with equal distances, such as several at 0.0, keep the order
        // in which getSortedRoutes returned them.
        sortedDros.sortBy { it.distance }
        // Visits entries nearest first; the first entry still ungrouped becomes the next anchor,
        // so groups come out ordered by their anchor's distance.
        for (i in sortedDros.indices) {
            if (!sortedDros[i].grouped) {
                sortedDros[i].grouped = true
                val groupOrigin = Location("")
                groupOrigin.latitude = sortedDros[i].lat
                groupOrigin.longitude = sortedDros[i].lng

                // The group takes its distance and anchor point from the anchor route, and
                // includedDROs starts with that route alone.
                val group = DROGroup(sortedDros[i].distance, mutableListOf(sortedDros[i].dro), groupOrigin, "", "")

                // Candidates start at index 1. Index 0 is always the first anchor, because the
                // outer loop visits it first and marks it grouped. Each candidate is measured
                // against the anchor only, not against members already added, so every member lies
                // within the threshold of its anchor.
                for (n in 1 until sortedDros.size) {
                    if (i != n && !sortedDros[n].grouped) {
                        val dro = sortedDros[n]
                        val droLocation = Location("")
                        droLocation.latitude = dro.lat
                        droLocation.longitude = dro.lng
                        // about 30 miles, in meters
                        if (group.anchor.distanceTo(droLocation) < 48280.2) {
                            group.includedDROs.add(dro.dro)
                            sortedDros[n].grouped = true
                        }
                    }
                }

                // Once both loops finish, every route sits in exactly one group: either as an
                // anchor or added once to an earlier anchor's group.
                groups.add(group)
            }
        }
    }

    // Creates geofences for up to 20 groups of nearby routes
    fun createGeofenceFromDros() {
        // Without background location permission no geofences are set up. In developer mode a
        // dialog is shown: one of its actions requests fine and background location with request
        // code 1 and clears backgroundNotification, and the other only prints.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (dataManager.developerMode) {
                val activity = this
                showError("Geofences not created", "Please change location status to Always", "Later",
                    "Change Location Settings", {
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION
                            ),
                            1
                        )
                        activity.editor.putBoolean("backgroundNotification", false).commit()
                    }, {
                        println("User Denied Background Location")
                    })
            }
            return
        }
        // The notifications preference gates everything below; with it off, the method returns
        // before the client, channel or groups are touched.
        if (!sharedPrefs().getBoolean("notifications", false)) {
            return
        }
        geofencingClient = LocationServices.getGeofencingClient(this)
        // The channel is created on every pass; NotificationManager accepts an existing id again
        // and updates the channel's name and description.
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val name: CharSequence = getString(R.string.app_name)
        val description: String = getString(R.string.app_name)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        // showNotification posts to this same channel id.
        val channel = NotificationChannel("REMINDER_NOTIFICATION_CHANNEL", name, importance)
        channel.description = description
        notificationManager.createNotificationChannel(channel)

        // Every geofence registered with the shared PendingIntent is asked to be removed before
        // the new set is added; the removal runs asynchronously and its success is only printed.
        geofencingClient.removeGeofences(geofencePendingIntent).addOnSuccessListener {
            println("Nuked geofences")
        }

        if (sharedPrefs().getBoolean("notifications", false)) {
            requestBackgroundLocation()
        }

        if (sharedPrefs().getBoolean("notifications", false)) {

            val regularDros = mutableListOf<DRO>()
            val rampDros = mutableListOf<DRO>()
            // Re-clusters the current sorted routes into groups, and geofenceList is cleared so
            // this pass starts with no pending fences.
            sortDROs(Data.getInstance().getSortedRoutes(context = this))
            geofenceList.clear()

            // Only the first 20 groups get geofences, which are the nearest by anchor distance;
            // with 7 groups, only indices 0..6 are used.
            for (i in 0 until 20) {
                if (i < groups.size) {
                    val group = groups[i]
                    createGeofence(group, geofencingClient)
                }
            }
        }

        if(dataManager.developerMode) {
        }
    }

    /**
     * The same request-then-launch sequence as the googlePlay block of the review receiver, except
     * that a failed request is logged here and no exception guard surrounds it.
     */
    fun inAppReview() {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                }
            } else {
                // There was some problem, log the error.
                Log.d("Error: ", task.exception.toString())
            }
        }
    }

    /**
     * createGeofenceFromDros runs first so that, through sortDROs, groups is filled before the
     * controller receives it; the controller is built before the MapView asks for the map.
     */
    private fun setupMapView(savedInstanceState: Bundle?) {

        createGeofenceFromDros()

        var kml: GoogleMapKml? = null

        // A saved itinerary route is stored as JSON under itin_kml and restored onto the map; an
        // empty value means no itinerary is shown.
        val kmlIsEmpty = sharedPrefs().getString("itin_kml", "") == ""
        if(!kmlIsEmpty) {
            kml = Gson().fromJson(sharedPrefs().getString("itin_kml",""), GoogleMapKml::class.java)
        }

        // The two constructor calls differ only in the dark argument.
        if(dark) {
            routeMapController = RouteMapController(
                baseActivity = this@DiscoveryActivity,
                fragment = null,
                mapStyle = null,
                developerMode = dataManager.developerMode,
                drosList = Data.getInstance().getSortedRoutes(context = this), dros = groups, applyUserLocation = true,
                showAdminRegions = false, dark = true, kml = kml)
        } else {
            routeMapController = RouteMapController(
                baseActivity = this@DiscoveryActivity,
                fragment = null,
                mapStyle = null,
                developerMode = dataManager.developerMode,
                drosList = Data.getInstance().getSortedRoutes(context = this), dros = groups, applyUserLocation = true,
                showAdminRegions = false, dark = false, kml = kml)
        }

        // The MapView needs its lifecycle forwarded; this onCreate pairs with the onResume,
        // onPause, onDestroy, onSaveInstanceState and onLowMemory forwards below. getMapAsync
        // hands the map to routeMapController once it is ready.
        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.getMapAsync(routeMapController)
    }

    // Sets the tab icons and the visible map or list view for the dark and light
    // themes, based on the last active tab.
    fun setDarkModeTabs(dark: Boolean) {
        // The tab named by lastActive gets the filled icon and the rest outline icons. Nearby,
        // favorites and downloaded also rebuild the list; map swaps the list for the map view;
        // search only changes icons. Any other value, including an empty one, is treated as
        // nearby.
        if (dark) {
            binding.itineraryPlanningBtn.setImageResource(R.drawable.ic_itinerary_btn)
            binding.itinClearButton.setImageResource(R.drawable.ic_clear_layers_btn_dark)

            binding.findMeDiscoveryBtn.setImageResource(R.drawable.ica_findme_w)

            if (sharedPrefs().getString("lastActive", "").equals("nearby")) {
                binding.nearby.setImageResource(R.drawable.ic_nearby)
                binding.map.setImageResource(R.drawable.ic_map_outline_w)
                binding.search.setImageResource(R.drawable.ic_search_outline_w)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline_w)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline_w)
                setUpListView("nearby")
            } else if (sharedPrefs().getString("lastActive", "").equals("favorites")) {

                binding.nearby.setImageResource(R.drawable.ic_nearby_outline_w)
                binding.map.setImageResource(R.drawable.ic_map_outline_w)
                binding.search.setImageResource(R.drawable.ic_search_outline_w)
                binding.favorites.setImageResource(R.drawable.ic_favorite)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline_w)
                setUpListView("favorites")
            } else if (sharedPrefs().getString("lastActive", "").equals("downloaded")) {


                binding.nearby.setImageResource(R.drawable.ic_nearby_outline_w)
                binding.map.setImageResource(R.drawable.ic_map_outline_w)
                binding.search.setImageResource(R.drawable.ic_search_outline_w)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline_w)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded)
                setUpListView("downloaded")
            } else if (sharedPrefs().getString("lastActive", "").equals("map")) {

                binding.map.setImageResource(R.drawable.ic_map)
                binding.nearby.setImageResource(R.drawable.ic_nearby_outline_w)
                binding.search.setImageResource(R.drawable.ic_search_outline_w)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline_w)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline_w)
                // In map mode the list is made INVISIBLE rather than GONE, so it keeps its place
                // in the layout while the map is shown.
                binding.routeListView.visibility = View.INVISIBLE
                binding.mapView.visibility = View.VISIBLE
            } else if (sharedPrefs().getString("lastActive", "").equals("search")) {
                binding.map.setImageResource(R.drawable.ic_map_outline_w)
                binding.nearby.setImageResource(R.drawable.ic_nearby_outline_w)
                binding.search.setImageResource(R.drawable.ic_search)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline_w)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline_w)
            } else {
                binding.nearby.setImageResource(R.drawable.ic_nearby)
                binding.map.setImageResource(R.drawable.ic_map_outline_w)
                binding.search.setImageResource(R.drawable.ic_search_outline_w)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline_w)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline_w)
                setUpListView("nearby")
            }


        } else {
            // Light theme: the same selection rules as the dark branch, using the outline icons
            // without the _w suffix.
            binding.itineraryPlanningBtn.setImageResource(R.drawable.ic_itinerary_btn_w)

            if (sharedPrefs().getString("lastActive", "").equals("nearby")) {
                binding.nearby.setImageResource(R.drawable.ic_nearby)
                binding.map.setImageResource(R.drawable.ic_map_outline)
                binding.search.setImageResource(R.drawable.ic_search_outline)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline)
                setUpListView("nearby")
            } else if (sharedPrefs().getString("lastActive", "").equals("favorites")) {
                binding.nearby.setImageResource(R.drawable.ic_nearby_outline)
                binding.map.setImageResource(R.drawable.ic_map_outline)
                binding.search.setImageResource(R.drawable.ic_search_outline)
                binding.favorites.setImageResource(R.drawable.ic_favorite)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline)
                setUpListView("favorites")
            } else if (sharedPrefs().getString("lastActive", "").equals("downloaded")) {
                binding.nearby.setImageResource(R.drawable.ic_nearby_outline)
                binding.map.setImageResource(R.drawable.ic_map_outline)
                binding.search.setImageResource(R.drawable.ic_search_outline)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded)
                setUpListView("downloaded")
            } else if (sharedPrefs().getString("lastActive", "").equals("map")) {
                binding.map.setImageResource(R.drawable.ic_map)
                binding.nearby.setImageResource(R.drawable.ic_nearby_outline)
                binding.search.setImageResource(R.drawable.ic_search_outline)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline)
                binding.routeListView.visibility = View.INVISIBLE
                binding.mapView.visibility = View.VISIBLE
            } else if (sharedPrefs().getString("lastActive", "").equals("search")) {
                binding.map.setImageResource(R.drawable.ic_map_outline)
                binding.nearby.setImageResource(R.drawable.ic_nearby_outline)
                binding.search.setImageResource(R.drawable.ic_search)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline)
            } else {
                binding.nearby.setImageResource(R.drawable.ic_nearby)
                binding.map.setImageResource(R.drawable.ic_map_outline)
                binding.search.setImageResource(R.drawable.ic_search_outline)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline)
                setUpListView("nearby")
            }
        }
    }

    // INITIALIZERS
    override fun refresh() {
        // Refreshes any changed elements

        // Let the base class refresh first
        super.refresh()

        // Set the appropriate tab UI colors depending on whether darkmode is enabled
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            // An undefined night mode matches neither branch and leaves the tabs as they are;
            // refresh is called from onStart.
            Configuration.UI_MODE_NIGHT_YES -> setDarkModeTabs(true)
            Configuration.UI_MODE_NIGHT_NO -> setDarkModeTabs(false)
        }
    }


    // FUNCTIONS
    private fun setUpListView(listType: String) {
        // This function arranges the routes to be viewed on the list view, transforms them into a
        // list to be read by the routeAdapter and finally initializes the listView

        Log.d("DiscoveryActivity", "[Discovery] setUpListView")
        Log.d("DiscoveryActivity", "[Discovery] Routes: ${Data.getInstance().discRoutes.size}")

        // Checks whether they have denied fine location access forever
        if(sharedPrefs().getBoolean("deniedLocation", false)) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        }

        // Checks if the user has a hotel property attached, and if it hasn't expired, if so - being "1"
        val hotelRoutes = if(sharedPrefs().getString("hotelExpiration","") != ""){
            // hotelExpiration is an ISO local date-time written by the hotel and retail deep links
            // as now plus 7 days; LocalDateTime.parse throws DateTimeParseException for any other
            // text. Once it has passed, hotelExpired is stored and the flag is 0, which skips the
            // hotel ordering below.
            val date = LocalDateTime.parse(sharedPrefs().getString("hotelExpiration","") )
            if (LocalDateTime.now().isAfter(date)){
                editor.putBoolean("hotelExpired", true).commit()
                0
            } else{
                1
            }
        } else{
            0
        }

        // Other variables
        routeArray = ArrayList<DRO>()
        // This Context is reused for the Data calls and the layout manager further down.
        val context: Context = this

        println("SET UP LIST " + Preferences(this).user.isLoggedIn)

        // If the user opens this list and it's their first time, we show the tutorial route
        if (listType == "nearby" && !sharedPrefs().getBoolean("tutorial", false)) {
            // During the first run, the nearby list is just this sample route; the same instance
            // is added twice, so the list shows two rows.
            val tutorialDRO = DRO(
                    0,
                    "",
                    "",
                    "TravelStorys Tour",
                    "Sample Tour for New Users",
                    "TS",
                    0.0,
                    0.0,
                    "drive",
                    "unknown",
                    false,
                    "",
                    false,
                    "",
                    false,
                    "",
                    0,
                    "https://ts-images-for-app.s3-us-west-2.amazonaws.com/TutorialList.jpg",
                    Reg(0.0,0.0,0.0,0.0,0.0,0.0),
                    "",
                    emptyList<Popover>(),
                    emptyList<TourAlert>(),
                    Location(""),
                    false
            )
            routeArray.add(tutorialDRO)
            routeArray.add(tutorialDRO)

        }
        else {
            val hotelRouteIds = sharedPrefs().getString("hotelRoutes", "")

            // WITH HOTEL PROPERTY, user not logged in
            if (hotelRouteIds != null && hotelRouteIds.isNotBlank() && listType == "nearby" && !Preferences(this).user.isLoggedInAnyWay && hotelRoutes != 0) {
                // Hotel case for a user not logged in by any means, with an unexpired hotel:
                // sorted routes, hotel routes moved to the top, and a Hotel header with id -3
                // placed above them.
                routeArray = Data.getInstance().getSortedRoutes(context)

                // hotelRoutes holds comma-separated route ids; an id that getRouteDRO cannot
                // resolve is dropped.
                val hotelRouteIdList = sharedPrefs().getString("hotelRoutes", "")!!.split(",")

                val hotelRoutes = ArrayList<DRO>()
                hotelRouteIdList.forEach { routeID ->
                    var hotelDRO = Data.getInstance().getRouteDRO(context, routeID)
                    if(hotelDRO !=null)
                        hotelRoutes.add(hotelDRO)
                }

                // Move the hotel routes to the top of the list
                var index: Int = 0
                // Each hotel route is removed and reinserted at the next top index. Example: list
                // [X, H2, Y, H1] with ids H1,H2 becomes [H1, H2, X, Y]. A hotel route missing from
                // the list is still inserted, because remove simply returns false.
                hotelRoutes.forEach { roDRO ->
                        routeArray.remove(roDRO)
                        routeArray.add(index, roDRO)
                        index += 1
                }

                var hotelHeader = DRO(
                        -3,
                        "",
                        "",
                        "Hotel",
                        "",
                        "WY",
                        0.0,
                        0.0,
                        "",
                        "",
                        false,
                        "",
                        false,
                        "",
                        false,
                        "",
                        0,
                        "",
                        Reg(0.0,0.0,0.0,0.0,0.0,0.0),
                        "",
                        emptyList<Popover>(),
                        emptyList<TourAlert>(),
                        Location(""),
                        false
                )
                // The header goes in last, at index 0, which pushes the n hotel routes to
                // positions 1..n.
                routeArray.add(0, hotelHeader)
            }
            else {
                val hotelRouteIds2 = sharedPrefs().getString("hotelRoutes", "")

                // TO SHOW YOUR ROUTES FIRST WITH HOTEL PROPERTY
                if(hotelRouteIds2 != null && hotelRouteIds2.isNotBlank() &&
                        (Preferences(this).user.isLoggedIn || Preferences(this).user.isLoggedTemporary) && listType == "nearby") {
                    // Logged-in or temporary users with hotel routes: purchased routes come first,
                    // hotel routes are then pulled to the top, and the Hotel, Purchased Tours and
                    // Nearby Tours headers are spliced in by position.
                    routeArray = Data.getInstance().getSortedRoutesPurchasedFirst(context)

                    val hotelRouteIdList = sharedPrefs().getString("hotelRoutes", "")!!.split(",")

                    val hotelRoutes = ArrayList<DRO>()
                    hotelRouteIdList.forEach { routeID ->
                        var hotelDRO = Data.getInstance().getRouteDRO(context, routeID)
                        if(hotelDRO !=null)
                            hotelRoutes.add(hotelDRO)
                    }

                    // Move the hotel routes to the top of the list
                    var index: Int = 0
                    hotelRoutes.forEach { roDRO ->
                        routeArray.remove(roDRO)
                        routeArray.add(index, roDRO)
                        index += 1
                    }

                    // The section headers share one region and location
                    val reg = Reg(0.0,0.0,0.0,0.0,0.0,0.0)
                    val location = Location("")

                    var hotelHeader = DRO(
                            -3,
                            "",
                            "",
                            "Hotel",
                            "",
                            "WY",
                            0.0,
                            0.0,
                            "",
                            "",
                            false,
                            "",
                            false,
                            "",
                            false,
                            "",
                            0,
                            "",
                            reg,
                            "",
                            emptyList<Popover>(),
                            emptyList<TourAlert>(),
                            location,
                            false
                    )
                    // The list is now [Hotel header, n hotel routes, everything else].
                    routeArray.add(0, hotelHeader)

                    // Section header for purchased tours
                    var purchasedHeader = DRO(
                            -1,
                            "",
                            "",
                            "Purchased Tours",
                            "",
                            "WY",
                            0.0,
                            0.0,
                            "",
                            "",
                            false,
                            "",
                            false,
                            "",
                            false,
                            "",
                            0,
                            "",
                            reg,
                            "",
                            emptyList<Popover>(),
                            emptyList<TourAlert>(),
                            location,
                            false
                    )

                    var nearbyHeader = DRO(
                            -2,
                            "",
                            "",
                            "Nearby Tours",
                            "",
                            "WY",
                            0.0,
                            0.0,
                            "",
                            "",
                            false,
                            "",
                            false,
                            "",
                            false,
                            "",
                            0,
                            "",
                            reg,
                            "",
                            emptyList<Popover>(),
                            emptyList<TourAlert>(),
                            location,
                            false
                    )

                    // After the move loop, index equals the hotel count n, and +1 steps past the
                    // Hotel header, so Purchased Tours lands right after the last hotel route.
                    // index then advances by the purchased count p plus 1 for that header. Example
                    // with n = 2 and p = 3: Hotel at 0, hotels at 1–2, Purchased Tours at 3,
                    // Nearby Tours at 7, leaving three rows between the two headers.
                    index += 1
                    routeArray.add(index, purchasedHeader)
                    index += Data.getInstance().getAmountOfPurchasedTours(context) + 1
                    routeArray.add(index, nearbyHeader)



                }

                // Regular case without hotel property or purchased tours
                else if((!Preferences(this).user.isLoggedIn && !Preferences(this).user.isLoggedTemporary) || listType != "nearby" || Data.getInstance().getAmountOfPurchasedTours(context) <= 0) {
                    // Plain case, reached when the user is neither logged in nor temporary, the
                    // tab is not nearby, or there are no purchased tours; each tab draws from its
                    // own source.
                    if(listType == "nearby"){
                        System.out.println("DISCOVERY: nearby")
                        routeArray = Data.getInstance().getSortedRoutes(context)
                        // Hidden routes are removed here for nearby, and the shared filter after
                        // these branches removes them again.
                        routeArray = routeArray.filter { !it.hidden }.toMutableList()

                    }
                    else if(listType == "downloaded"){
                        // Downloaded is the only list that keeps hidden routes, because the filter
                        // after these branches skips this list type.
                        routeArray = Data.getInstance().getDownloadedRoutes(context)
                    } else if(listType == "favorites"){
                        routeArray = Data.getInstance().getFavoritedRoutes(this).toMutableList()
                    } else if(listType == "search"){
                        routeArray = Data.getInstance().getSortedRoutes(context)
                    }else{
                        routeArray = Data.getInstance().getSortedRoutes(context)
                    }

                } else {
                    // This is the case where the user has purchased tourRoutes

                    routeArray = Data.getInstance().getSortedRoutesPurchasedFirst(context)

                    // The section headers share one region and location
                    val reg = Reg(0.0,0.0,0.0,0.0,0.0,0.0)
                    // Both headers share one placeholder Reg and Location instance.
                    val location = Location("")

                    // Section header for purchased tours
                    val purchasedHeader = DRO(
                            -1,
                            "",
                            "",
                            "Purchased Tours",
                            "",
                            "WY",
                            0.0,
                            0.0,
                            "",
                            "",
                            false,
                            "",
                            false,
                            "",
                            false,
                            "",
                            0,
                            "",
                            reg,
                            "",
                            emptyList<Popover>(),
                            emptyList<TourAlert>(),
                            location,
                            false
                    )

                    val nearbyHeader = DRO(
                            -2,
                            "",
                            "",
                            "Nearby Tours",
                            "",
                            "WY",
                            0.0,
                            0.0,
                            "",
                            "",
                            false,
                            "",
                            false,
                            "",
                            false,
                            "",
                            0,
                            "",
                            reg,
                            "",
                            emptyList<Popover>(),
                            emptyList<TourAlert>(),
                            location,
                            false
                    )


                    // Purchased Tours goes to index 0 and Nearby Tours after the p purchased rows;
                    // with p = 3 that is the header at 0, purchased at 1..3 and Nearby Tours at 4.
                    routeArray.add(0, purchasedHeader)
                    routeArray.add(Data.getInstance().getAmountOfPurchasedTours(context) + 1, nearbyHeader)

                }
            }
        }

        // Hidden routes are dropped from every list type except downloaded.
        if(listType != "downloaded"){
            routeArray = routeArray.filter { !it.hidden }.toMutableList()
        }

        // Each call builds a new layout manager and adapter, replacing the previous ones, so
        // filter state held by the old adapter is lost.
        viewManager = LinearLayoutManager(context)
        viewAdapter = RouteAdapter(this, routeArray, dataManager,)

        when (listType) {
            "favorites", "nearby", "search", "downloaded" -> {
                // An empty query goes through the adapter's filter for the four known list types;
                // any other type skips it.
                viewAdapter.getFilter().filter("")
            }
        }

        binding.routeListView.setHasFixedSize(true)
        binding.routeListView.setLayoutManager(viewManager)

        // When returning to the search tab with text still typed, that text is filtered again
        // before the adapter is attached.
        if(binding.searchText.text.toString() != "" && sharedPrefs().getString("lastActive", "") == "search") {
            viewAdapter.getFilter().filter(binding.searchText.text.toString())
        }
        binding.routeListView.setAdapter(viewAdapter)
    }

    private fun setUpSearch() {
        println("Setup Search")
        // Filtering starts at three characters; shorter text only toggles the clear button and
        // leaves the last filtered result. The adapter is read from the RecyclerView on every
        // change, so the filter follows whichever adapter setUpListView set last.
        binding.searchText.afterTextChanged {
            binding.clearSearch.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
            if (binding.searchText.text.length >= 3) {
                val filter =
                    (binding.routeListView.adapter as RouteAdapter).filter
                filter.filter(it)
            }
        }

        // Only an Enter key-down event is handled; editor actions that arrive with a null event
        // return false and fall to the default handling.
        binding.searchText.setOnEditorActionListener { v, actionId, event ->
            if ((event != null) && (event.action == KeyEvent.ACTION_DOWN) && (event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                GlobalScope.launch(Dispatchers.IO) {
                }

                // Special search terms map to the "gaperguide" filter
                if (binding.searchText.text.toString()
                        .lowercase(Locale.getDefault()) == "gaper guide"
                ) {
                    (binding.routeListView.adapter as RouteAdapter).filter.filter("gaperguide")
                } else if (binding.searchText.text.toString() == "{ID}:78,77,79") {
                    (binding.routeListView.adapter as RouteAdapter).filter.filter("gaperguide")
                } else if (binding.searchText.text.toString() != "") {
                    (binding.routeListView.adapter as RouteAdapter).filter.filter(v?.text)
                }
                // performClick runs the search button's click handler as if the button were
                // tapped, after the filter has been applied.
                binding.buttonSearch.performClick()
                // Returning true marks the Enter event as consumed, so the default editor action
                // does not run as well.
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // refresh runs on every start, so the tab icons and the shown list follow lastActive
        // whenever the activity becomes visible.
        refresh()
    }

    /**
     * Reads the feedback preferences and, when FeedbackLastShown holds a date and FeedbackShown is
     * true, counts the whole days since it; otherwise days stays -1.
     */
    fun showFeedbackUI() {
        var beenTriggered = sharedPrefs().getBoolean("Feedback", false)
        var showDate = sharedPrefs().getString("FeedbackLastShown", "")
        var hasAlreadyShown = sharedPrefs().getBoolean("FeedbackShown", false)
        var hasDismissed = sharedPrefs().getBoolean("FeedbackDismissed", false)
        var numTriggered = sharedPrefs().getInt("numGeotagTriggered", -1)
        var rating = sharedPrefs().getInt("FeedbackRating", -1)

        var days = -1L

        // Is a date stored for the last time the feedback was shown?
        if (showDate != "") {
            // LocalDate.parse expects ISO yyyy-MM-dd text and throws DateTimeParseException for
            // anything else that is not empty.
            var fromDate = LocalDate.parse(showDate)

            if (hasAlreadyShown) {
                var today = LocalDate.now()
                // ChronoUnit.DAYS.between counts whole days, e.g. a stored date seven days before
                // today gives 7, and a future date gives a negative count.
                days = ChronoUnit.DAYS.between(fromDate, today)
            }

        }

    }

    override fun onResume() {
        super.onResume()
        hideProgress()
        val tutorialBool = sharedPrefs().getBoolean("tutorial", false)

        // While the tutorial is unfinished, the cutout is redrawn for the stored step, with step4
        // or an unknown value leaving the current drawable. Geofences are rebuilt on resume only
        // after the tutorial is done.
        if (!tutorialBool) {
            if (sharedPrefs().getString("discoveryTutorial", "") == "step1") {
                binding.viewPort.setImageDrawable(
                    TutorialCutout(
                        this,
                        binding.tutorialStep1,
                        dark
                    )
                )
            } else if (sharedPrefs().getString("discoveryTutorial", "") == "step2") {
                binding.viewPort.setImageDrawable(
                    TutorialCutout(
                        this,
                        binding.tutorialStep2,
                        dark
                    )
                )
            } else if (sharedPrefs().getString("discoveryTutorial", "") == "step3") {
                binding.viewPort.setImageDrawable(
                    TutorialCutout(
                        this,
                        binding.tutorialStep3,
                        dark
                    )
                )
            }
        } else {
            createGeofenceFromDros()
        }

        if (binding.mapView != null) {
            // Forwards resume to the MapView, paired with the onPause forward below.
            binding.mapView.onResume()
        }

        // Registered on resume and unregistered on pause, so URLs broadcast while the activity is
        // paused are not received here; a URL stored under pending_feedback_url is picked up by
        // checkForPendingFeedbackUrl right after.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            feedbackWebViewReceiver, IntentFilter("showFeedbackWebView")
        )

        checkForPendingFeedbackUrl()

        // Check if have a return to the last list
        if (sharedPrefs().getString("lastActive", "") == "nearby") {
            setUpListView("nearby")
        }
        // The search tab also falls back to the nearby list; setUpListView reapplies the typed
        // text because lastActive is still search.
        if (sharedPrefs().getString("lastActive", "") == "search") {
            setUpListView("nearby")
        }

        // A hotel alert queued by the purchase deep link is shown once: its title and subtitle are
        // cleared and the flag reset, then the nearby list is rebuilt so the hotel routes appear.
        // The empty defaults keep the !! below from failing on absent keys.
        if (sharedPrefs().getBoolean("showHotelAlert", false)) {
            val title = sharedPrefs().getString("hotelAlertTitle", "")
            val sub = sharedPrefs().getString("hotelAlertSubtitle", "")
            showError(title!!, sub!!)
            editor.putString("hotelAlertTitle", "").apply()
            editor.putString("hotelAlertSubtitle", "").apply()
            editor.putBoolean("showHotelAlert", false).apply()
            setUpListView("nearby")
        }

        /**
         * Handle Displaying the Feedback UI
         */
        showFeedbackUI()

    }

    override fun onPause() {
        if (binding.mapView != null) {
            binding.mapView.onPause()
        }
        try {
            // Any exception from unregistering is caught and dropped, so pause always reaches
            // super.onPause.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(feedbackWebViewReceiver)
        } catch (e: Exception) {

        }

        // super.onPause is called last, after the map and the receiver are released.
        super.onPause()
    }

    override fun onDestroy() {
        // binding may be unset if onCreate stopped before inflation; the map's onDestroy is
        // wrapped so that a Throwable there cannot keep super.onDestroy from running.
        if (::binding.isInitialized) {
            if (binding.mapView != null) {
                try {
                    binding.mapView.onDestroy()
                } catch (e: Throwable) {
                    System.out.println("Error while attempting MapView.onDestroy(), ignoring exception")
                }
            }
        }
        if (::mMessageReceiver.isInitialized) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the MapView state into the same bundle that setupMapView passes to
        // mapView.onCreate on recreation.
        if (binding.mapView != null) {
            binding.mapView.onSaveInstanceState(outState)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (binding.mapView != null) {
            // Forwards low-memory warnings so the map can release what it caches.
            binding.mapView.onLowMemory()
        }
    }

    // Handles clicks on the tutorial overlay views and advances the tutorial steps
    fun tutorialClick(view: View) {
        // Tutorial flow by view id: a step 1 tap moves to step 2 (the download hint), a step 3 or
        // Downloading tap moves to Begin Tour, and a Begin Tour tap finishes; Skip ends it from
        // any step. discoveryTutorial is set to step2 and step4 here, and the review receiver sets
        // step3.
        when (view.id) {
            // Skip marks the tutorial done at once. After 500 ms it builds the nearby list; after
            // 3000 ms it hides the done banner and, when notifications are on, asks for background
            // location.
            R.id.tutorialSkipBtn -> {
                editor.putBoolean("tutorial", true).commit()
                binding.tutorialFindATour.startAnimation(animFadeOut)
                binding.tutorialFindATour.visibility = View.GONE
                binding.viewPort.visibility = View.GONE
                binding.tutorialStep1.visibility = View.GONE
                binding.blip1.visibility = View.GONE
                binding.blip2.visibility = View.GONE
                binding.blip3.visibility = View.GONE
                binding.tutorialDoneBg.visibility = View.VISIBLE
                binding.tutorialDoneBg.startAnimation(animFadeIn)
                binding.tutorialDone.visibility = View.VISIBLE
                binding.tutorialDone.startAnimation(animFadeIn)
                Handler().postDelayed({
                    setUpListView("nearby")
                }, 500)

                Handler().postDelayed({
                    binding.tutorialDone.startAnimation(animFadeOut)
                    binding.tutorialDoneBg.startAnimation(animFadeOut)
                    binding.tutorialDone.visibility = View.GONE
                    binding.tutorialDoneBg.visibility = View.GONE
                    if (sharedPrefs().getBoolean("notifications", false))
                        requestBackgroundLocation()
                }, 3000)
                TravelStorys.getInstance().reportEvent("tutorial_skipped", context = this)
            }
            // Step 1 hands over to step 2: the cutout moves to tutorialStep2, the three blips
            // hide, the download hint fades in, and the step3 broadcast goes out with blip true.
            R.id.tutorialStep1 -> {
                binding.tutorialStep1.visibility = View.GONE
                binding.tutorialStep2.visibility = View.VISIBLE
                binding.viewPort.setImageDrawable(TutorialCutout(this@DiscoveryActivity,binding.tutorialStep2, dark))
                binding.blip1.visibility = View.GONE
                binding.blip2.visibility = View.GONE
                binding.blip3.visibility = View.GONE
                editor.putString("discoveryTutorial", "step2").commit()
                // With the viewport no longer clickable, taps pass through it to the views
                // underneath for the download step.
                binding.viewPort.isClickable = false
                binding.tutorialFindATour.startAnimation(animFadeOut)
                binding.tutorialFindATour.visibility = View.GONE
                findViewById<View>(R.id.tutorial_Download)?.visibility = View.VISIBLE
                findViewById<View>(R.id.tutorial_Download)?.startAnimation(animFadeIn)
                val intent = Intent("step3")
                intent.putExtra("blip", true)
                this.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
                TravelStorys.getInstance().reportEvent("tutorial_tap_start", context = this)
            }

            // A step 2 tap only reports an event; the move to step 3 comes from the tutorialStep2
            // broadcast handled by the review receiver.
            R.id.tutorialStep2 -> {
                TravelStorys.getInstance().reportEvent("tutorial_tap_download", context = this)
            }
            // Both ids advance the same way: discoveryTutorial jumps from step3 to step4, and the
            // step3 broadcast carries message true as well as blip true.
            R.id.tutorialStep3, R.id.tutorial_Downloading -> {
                val intent = Intent("step3")
                editor.putString("discoveryTutorial", "step4").commit()
                intent.putExtra("message", true)
                intent.putExtra("blip", true)
                this.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
                findViewById<View>(R.id.tutorial_Downloading)?.startAnimation(animFadeOut)
                findViewById<View>(R.id.tutorial_Downloading)?.visibility = View.GONE
                findViewById<View>(R.id.tutorial_BeginTour)?.visibility = View.VISIBLE
                findViewById<View>(R.id.tutorial_BeginTour)?.startAnimation(animFadeIn)
                findViewById<View>(R.id.blip5)?.visibility = View.GONE
                TravelStorys.getInstance().reportEvent("tutorial_tap_download_complete", context = this)
            }
            // Finishes the tutorial exactly as the playTutorial broadcast does, but also reports
            // the begin-tour tap before the completion event.
            R.id.tutorial_BeginTour -> {
                editor.putBoolean("tutorial", true).commit()
                binding.viewPort.visibility = View.GONE
                binding.tutorialBeginTour.startAnimation(animFadeOut)
                binding.tutorialBeginTour.visibility = View.GONE
                binding.tutorialStep2.visibility = View.GONE
                binding.tutorialStep3.visibility = View.GONE
                val intent = Intent("step3")
                intent.putExtra("blip", false)
                this.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
                binding.tutorialDoneBg.visibility = View.VISIBLE
                binding.tutorialDoneBg.startAnimation(animFadeIn)
                binding.tutorialDone.visibility = View.VISIBLE
                binding.tutorialDone.startAnimation(animFadeIn)
                Handler().postDelayed({
                    setUpListView("nearby")
                }, 500)

                Handler().postDelayed({
                    binding.tutorialDone.startAnimation(animFadeOut)
                    binding.tutorialDoneBg.startAnimation(animFadeOut)
                    binding.tutorialDone.visibility = View.GONE
                    binding.tutorialDoneBg.visibility = View.GONE
                }, 3000)
                TravelStorys.getInstance().reportEvent("tutorial_tap_begin_tour", context = this)
                TravelStorys.getInstance().reportEvent("tutorial_complete", context = this)
            }
            R.id.viewPort -> {
                println("")
            }
        }
    }

    // This part of the DiscoveryActivity class looks up a stored route by its key
    // and drives the queued tour downloads, including progress reporting and the background work they start.
    /**
     * Returns the route object for a given key from the local file storage
     *
     * @param key - Full route key to fetch
     * @return Route Route object | null
     */
    fun getRouteObj(key: String): Route? {
        // The full route JSON is looked up by key in the routes-full store of internal storage; an
        // empty string means nothing is cached.
        val routeJson = FileManager.getInstance(baseContext).load(FileManager.Companion.StorageType.INTERNAL, "routes-full", key)
        // A cached copy is returned only when its routeKey equals the requested key; a mismatch
        // returns null without trying loadRouteObj.
        if (routeJson != "") {
            val jsonObj = Gson().fromJson<Route>(routeJson, Route::class.java)
            if (jsonObj.routeKey == key) {
                if (jsonObj != null) {
                    return jsonObj
                }
            }
        } else {
            // When nothing is cached, loadRouteObj fills the Ref on the IO dispatcher while
            // runBlocking holds the calling thread until it is done; an empty Ref ends in null.
            val routeRef = Ref.ObjectRef<Route?>()
            runBlocking(Dispatchers.IO) {
                loadRouteObj(routeRef, this@DiscoveryActivity, key)
            }
            if (routeRef.element != null) {
                return routeRef.element
            }
        }

        return null
    }


    /**
     * Begins downloading the top tour in the downloadQueue
     */
    fun downloadTours() {
        // Each call starts at most one download, and the queue shrinks only through poll below. An
        // empty queue, including one that was empty from the start, hides the progress bar and
        // reports that all downloads are complete.
        if (downloadQueue.isEmpty()) {
            println("Download Queue is empty.")
            hideProgressBar()

            GlobalScope.launch(Dispatchers.IO) {
                TravelStorys.getInstance().reportEvent("complete_download_all_tours", context = this@DiscoveryActivity)
            }

            return
        }

        println("Download Queue has ${downloadQueue.size} tours.")
        // Progress before polling is (1 − remaining/total) × 100: with 5 of 5 still queued it is
        // 0%, and with 2 of 5 left it is (0.4 − 1) × −100 = 60%. downloadCount is set to the queue
        // size in iconClick just before the first call.
        var count: Float = downloadQueue.size.toFloat() / downloadCount.toFloat()
        count = (count - 1) * -100
        println("[ITIN] Progress ${count}%")
        updateProgressBar(count.toInt())

        var route = Ref.ObjectRef<Route?>()
        // poll removes the head of the queue; the empty check above means it is not null here.
        route.element = downloadQueue.poll()

        // The downloader and route are wrapped in Refs, so DiscoveryDownloadListener and
        // startRouteDownload share the same holders.
        var downloader = Ref.ObjectRef<DownloadManager?>()
        downloader.element = DownloadManager.getInstance(this)
        val dlListener = DiscoveryDownloadListener(downloader, route, this)

        // Attaches DownloadManager listener to handle download response
        downloader.element!!.attachListener(dlListener)

        val storeType = Preferences(this).storageType

        this.runOnUiThread {
            // TODO: Maybe add fake progress bar?
        }

        // launch uses this activity's scope, so the download coroutine is a child of masterJob,
        // moved onto IO.
        launch(Dispatchers.IO) {
            startRouteDownload(downloader, storeType, route)
        }
    }

    // Click handler that routes taps on the discovery screen's buttons to their actions.
    // Dispatches a tap by the view's id; ids with no case do nothing.
    fun iconClick(view: View) {
        when(view.id) {
            // Replaces any earlier queue with every itinerary marker whose route resolves through
            // getRouteObj and is not COMING SOON; getRouteObj may block on IO for routes that are
            // not cached. Confirming the dialog sets downloadCount to the queue size and starts
            // downloadTours.
            R.id.itin_download_all_btn -> {
                downloadQueue.clear()
                for (marker in routeMapController.itinMarkers) {
                    if(marker?.tag is DRO) {
                        val obj = getRouteObj(((marker.tag) as DRO).key)
                        if(obj!=null) {
                            if(obj.route.status != "COMING SOON") {
                                downloadQueue.add(obj)
                            }
                        }
                    }
                }

                showError(
                    "Download All Tours On Route",
                    "Would you like to download all of the free tours along your route?\nIt may take a few minutes",
                    "No",
                    "Yes",
                    {
                        TravelStorys.getInstance()
                            .reportEvent("itin_download_all", context = this)
                        downloadCount = downloadQueue.size
                        showProgressBar("Downloading Tours")
                        downloadTours()
                    },
                    { }
                )
            }
            R.id.findMeDiscoveryBtn -> {
                routeMapController.getMyLocation()
            }
            R.id.createPlanBtn -> {
                // An itin_dist of 0 means no distance has been picked in the number picker yet.
                if(sharedPrefs().getFloat("itin_dist", 0f) == 0f) {
                    showError(
                        "Distance Required",
                        "Please select a distance from your route you'd like to search for tours.",
                        positiveText = "Ok"
                    )
                } else {
                    // The plan is rebuilt only when the origin or destination differs from the
                    // values used last time; the current values are stored as the _old copies
                    // before loading.
                    if (sharedPrefs().getString(
                            "itin_origin",
                            ""
                        ) != sharedPrefs().getString("itin_origin_old", "")
                        || sharedPrefs().getString(
                            "itin_destination",
                            ""
                        ) != sharedPrefs().getString("itin_dest_old", "")
                    ) {
                        showProgress("Loading...")
                        routeMapController.removeGoogleKml()
                        routeMapController.clearDiscoveryMarkers()
                        routeMapController.addDiscoveryMarkers()
                        val gson = Gson()
                        editor.putString("itin_origin_old", sharedPrefs().getString("itin_origin", ""))
                            .commit()
                        // Gson returns null for empty input, so a missing origin or destination
                        // leaves startingPoint or destination null and the load below is skipped.
                        val startingPoint: GooglePlace? = gson.fromJson(
                            sharedPrefs().getString("itin_origin", ""),
                            GooglePlace::class.java
                        )
                        editor.putString("itin_dest_old", sharedPrefs().getString("itin_destination", ""))
                            .commit()
                        val destination: GooglePlace? = gson.fromJson(
                            sharedPrefs().getString("itin_destination", ""),
                            GooglePlace::class.java
                        )

                        var buildPlan = Unit
                        // GlobalScope is not tied to masterJob, so the route load carries on even
                        // if the activity is destroyed first.
                        GlobalScope.launch(Dispatchers.IO) {
                            if (startingPoint != null && destination != null) loadKmlRoute(startingPoint, destination, this@DiscoveryActivity, gson)
                        }
                    } else {
                        showError(
                            "Change Plan",
                            "Please change either your starting point or destination to continue.",
                            positiveText = "Ok"
                        )
                    }
                }
            }
            R.id.itinClearButton -> {
                // Clears every itinerary key, including the _old copies, so the next plan is not
                // rejected as unchanged; the map layers and both search bars are reset too.
                editor.putString("itin_kml", "").commit()
                editor.putString("itin_dest_old", "").commit()
                editor.putString("itin_origin_old", "").commit()
                editor.putString("itin_keys", "").commit()
                routeMapController.removeGoogleKml()
                routeMapController.clearDiscoveryMarkers()
                routeMapController.addDiscoveryMarkers()
                routeMapController.itinMarkers.clear()
                val autocompleteFragment = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment
                val autocompleteFragment2: AutocompleteSupportFragment? = supportFragmentManager.findFragmentById(
                    R.id.autocomplete_fragment2) as AutocompleteSupportFragment
                autocompleteFragment.setHint("Starting Point")
                autocompleteFragment2?.setHint("Destination")
                autocompleteFragment.setText("")
                autocompleteFragment2?.setText("")
                binding.itinClearButton.visibility = View.GONE
                binding.itinDownloadAllBtn.visibility = View.GONE
                binding.itineraryForm.visibility = View.GONE
            }
            R.id.itineraryPlanningBtn -> {
                // The planning form toggles only on a GOOD_QUALITY network; any other quality
                // shows the connection error instead.
                if(dataManager.network.quality == NetworkQuality.GOOD_QUALITY) {
                    TravelStorys.getInstance().reportEvent("open_itinerary_planning", context = this)
                    val slidedown: Animation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
                    val slideup: Animation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
                    if (binding.itineraryForm.visibility == View.GONE) {
                        binding.itineraryForm.visibility = View.VISIBLE
                    } else {
                        binding.itineraryForm.visibility = View.GONE
                    }
                } else {
                    showError("Internet Connection Required", "Itinerary Planning requires an internet connection to function. Please connect to the internet and try again.")
                }
            }
            R.id.map -> {
                // Every tab button in this handler is ignored until the tutorial is done.
                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryForm.visibility = View.GONE
                // lastActive is set before setDarkModeTabs reads it, so the map icon is the one
                // drawn as selected.
                editor.putString("lastActive", "map").apply()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(binding.searchText.windowToken, 0)
                binding.searchLayout.visibility = View.GONE
                binding.results.visibility = View.GONE
                binding.searchText.text.clear()

                if (currentNightMode) {
                    setDarkModeTabs(true)
                } else {
                    setDarkModeTabs(false)
                }

                sendScreen("DiscoveryMap")
                binding.routeListView.visibility = View.INVISIBLE
                binding.mapView.visibility = View.VISIBLE
                binding.itineraryPlanningBtn.visibility = View.VISIBLE
                binding.findMeDiscoveryBtn.visibility = View.VISIBLE
                // The itinerary clear and download-all buttons come back only when a saved
                // itinerary exists.
                if (sharedPrefs().getString("itin_kml", "") != "") {
                    binding.itinClearButton.visibility = View.VISIBLE
                    binding.itinDownloadAllBtn.visibility = View.VISIBLE
                }
            }
            R.id.nearby -> {
                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryPlanningBtn.visibility = View.GONE
                binding.itineraryForm.visibility = View.GONE
                binding.itinClearButton.visibility = View.GONE
                binding.itinDownloadAllBtn.visibility = View.GONE
                binding.findMeDiscoveryBtn.visibility = View.GONE
                sendScreen("DiscoveryNearby")

                editor.putString("lastActive", "nearby").apply()

                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

                imm.hideSoftInputFromWindow(binding.searchText.windowToken, 0)
                binding.searchLayout.visibility = View.GONE
                binding.results.visibility = View.GONE
                binding.searchText.text.clear()
                if (currentNightMode) {
                    setDarkModeTabs(true)
                } else {
                    setDarkModeTabs(false)
                }

                // Both branches rebuild the nearby list; the first one also swaps the map out for
                // the list.
                if (binding.mapView.visibility == View.VISIBLE) {
                    binding.mapView.visibility = View.INVISIBLE
                    binding.routeListView.visibility = View.VISIBLE
                    setUpListView("nearby")
                } else {
                    setUpListView("nearby")
                }
            }
            R.id.downloaded -> {
                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryPlanningBtn.visibility = View.GONE
                binding.findMeDiscoveryBtn.visibility = View.GONE
                binding.itineraryForm.visibility = View.GONE
                binding.itinClearButton.visibility = View.GONE
                binding.itinDownloadAllBtn.visibility = View.GONE
                sendScreen("DiscoveryDownloaded")

                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEvent("open_downloaded_tab", context = this@DiscoveryActivity)
                }
                if(sharedPrefs().getBoolean("tutorial", false)) {
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

                    imm.hideSoftInputFromWindow(binding.searchText.windowToken, 0)
                    binding.searchLayout.visibility = View.GONE
                    binding.results.visibility = View.GONE
                    binding.searchText.text.clear()
                    editor.putString("lastActive", "downloaded").apply()
                    if (currentNightMode) {
                        setDarkModeTabs(true)
                    } else {
                        setDarkModeTabs(false)
                    }
                    if (binding.mapView.visibility == View.VISIBLE) {
                        binding.mapView.visibility = View.INVISIBLE
                        binding.routeListView.visibility = View.VISIBLE
                        setUpListView("downloaded")
                    } else {
                        setUpListView("downloaded")
                    }
                }
            }
            R.id.favorites -> {
                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryPlanningBtn.visibility = View.GONE
                binding.findMeDiscoveryBtn.visibility = View.GONE
                binding.itineraryForm.visibility = View.GONE
                sendScreen("DiscoveryFavorites")

                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEvent("open_favorites_tab", context = this@DiscoveryActivity)
                }
                if(sharedPrefs().getBoolean("tutorial", false)) {
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

                    imm.hideSoftInputFromWindow(binding.searchText.windowToken, 0)
                    binding.searchLayout.visibility = View.GONE
                    binding.results.visibility = View.GONE
                    binding.searchText.text.clear()
                    editor.putString("lastActive", "favorites").apply()
                    if (currentNightMode) {
                        setDarkModeTabs(true)
                    } else {
                        setDarkModeTabs(false)
                    }
                    if (binding.mapView.visibility == View.VISIBLE) {
                        binding.mapView.visibility = View.INVISIBLE
                        binding.routeListView.visibility = View.VISIBLE
                        setUpListView("favorites")
                    } else {
                        setUpListView("favorites")
                    }
                }
            }
            R.id.buttonAccount -> {
                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryForm.visibility = View.GONE
                if (dataManager.user.isLoggedIn || !sharedPrefs().getBoolean("tutorial", false)) {
                    sendScreen("MyAccount")
                    // runBlocking holds the main thread until reportViewProfile returns from IO,
                    // before the network check below.
                    runBlocking {
                        withContext(Dispatchers.IO) {
                            reportViewProfile(this@DiscoveryActivity)
                        }
                    }
                    // A good network goes straight to the account page, a low-quality one asks for
                    // confirmation first, and anything else only shows the no-connection error.
                    if(dataManager.network.quality == NetworkQuality.GOOD_QUALITY) {
                        showAccount()
                    } else  if(dataManager.network.quality == NetworkQuality.LOW_QUALITY) {
                        showError("Slow Internet Connection",
                            "You may experience issues managing your account.",
                            onPositive = { showAccount() }
                        )
                    } else {
                        showError("No Internet Connection",
                            "Please connect to the internet to manage your account."
                        )
                    }
                } else {
                    openActivity(LoginActivity::class.java, true)
                }
            }
            R.id.buttonSearch -> {
                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryPlanningBtn.visibility = View.GONE
                binding.findMeDiscoveryBtn.visibility = View.GONE
                binding.itineraryForm.visibility = View.GONE
                binding.itinClearButton.visibility = View.GONE
                binding.itinDownloadAllBtn.visibility = View.GONE
                setUpListView("nearby")

                if (currentNightMode) {
                    setDarkModeTabs(true)
                } else {
                    setDarkModeTabs(false)
                }
                binding.searchLayout.visibility = View.VISIBLE

                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is requested 50 ms later, after the search layout has been made
                // visible and can take focus.
                val showSoftInput = {
                    binding.searchText.requestFocus()
                    imm.showSoftInput(binding.searchText, InputMethodManager.SHOW_IMPLICIT)
                }

                // searchDisplayed is set true only by the search case, so until the search tab has
                // been used once, this button hides the search layout again.
                if (searchDisplayed) {
                    binding.searchText.postDelayed({ showSoftInput() }, 50)
                } else {
                    imm.hideSoftInputFromWindow(binding.searchText.windowToken, 0)
                    binding.searchLayout.visibility = View.GONE
                }
            }
            R.id.search -> {

                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryPlanningBtn.visibility = View.GONE
                binding.findMeDiscoveryBtn.visibility = View.GONE
                binding.itineraryForm.visibility = View.GONE
                binding.itinClearButton.visibility = View.GONE
                binding.itinDownloadAllBtn.visibility = View.GONE
                if(binding.mapView.visibility == View.VISIBLE) {
                    binding.mapView.visibility = View.INVISIBLE
                    binding.routeListView.visibility = View.VISIBLE
                }
                binding.results.visibility = View.GONE
                setUpListView("search")
                sharedPrefs()!!.edit().putString("lastActive", "search").apply()
                if (currentNightMode) {
                    setDarkModeTabs(true)
                } else {
                    setDarkModeTabs(false)
                }
                val newHeight: Int
                if (searchDisplayed) {
                    newHeight = -binding.searchLayout.height
                } else {
                    newHeight = binding.searchLayout.height
                }

                val animation = ObjectAnimator.ofFloat(
                    binding.searchLayout,
                    "translationY",
                    newHeight.toFloat()
                )
                animation.duration = 200
                animation.interpolator = LinearInterpolator()
                binding.searchLayout.visibility = View.VISIBLE
                println("Search click")
                // searchDisplayed is never set back to false anywhere in this class.
                searchDisplayed = true
                println("Search Displayed = $searchDisplayed")
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

                val showSoftInput = {
                    binding.searchText.requestFocus()
                    imm.showSoftInput(binding.searchText, InputMethodManager.SHOW_IMPLICIT)
                }

                if (searchDisplayed) {
                    binding.searchText.postDelayed({ showSoftInput() }, 50)
                } else {
                    imm.hideSoftInputFromWindow(binding.searchText.windowToken, 0)
                }
            }
            R.id.buttonMore -> {
                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryForm.visibility = View.GONE
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEvent("view_more_options", context = this@DiscoveryActivity)
                }

                if(sharedPrefs().getBoolean("tutorial", false)) {
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        currentFocus?.windowToken,
                        0
                    )
                    openActivity(MoreOptionsActivity::class.java, true)
                }
            }
            R.id.tsgLogoHeader -> {

            }
            else -> {

            }
        }

    }

    // ****************************************
    // FUNCTIONS
    // ****************************************
    private fun showAccount() {
        // The account button is disabled while the check and token fetch run, so repeated taps do
        // not start a second flow.
        binding.buttonAccount.isEnabled = false
        // launch runs on the main dispatcher; the network check and the token fetch switch to IO
        // and resume on main, so the dialogs and the button state are handled on the UI thread.
        launch() {
            withContext(Dispatchers.IO) {
                checkAccountNetwork(this@DiscoveryActivity)
            }
            if (dataManager.network.quality != NetworkQuality.GOOD_QUALITY) {
                showError("Unable to manage account", "Please connect to the internet to manage your account.")
                binding.buttonAccount.isEnabled = true
                return@launch
            }
            val token = withContext(Dispatchers.IO) {
                authenticateAccount(this@DiscoveryActivity)
            }
            // An empty token ends the flow without opening anything, after which the button is
            // enabled again.
            if (token.isNotEmpty()) {
                val redirectScheme = getString(R.string.deep_link_scheme)
                // The token and the app's deep-link scheme string resource are appended as query
                // parameters of the account path.
                val accountPath = "/my/oauth/?token=$token&ssc=0&rkey=$redirectScheme"
                val accountUrl = "https://app.example" + accountPath
                openActivity(
                    WebViewActivity::class.java, true, UP,
                    mapOf("url" to accountUrl)
                )
            }
            // The no-network path above re-enables the button before returning.
            binding.buttonAccount.isEnabled = true
        }
    }

    // Reads the link's cmd, await and opdata parameters and runs the matching
    // login, route, hotel, retail, geotag or download-tracking flow.
    fun handleDynamicLinks(deepLink: Uri) {

        // cmd picks the flow, await must be 1 for the single-command flows, and opdata carries
        // key=value fields read by position.
        val action = deepLink.getQueryParameter("cmd")
        var await = ""
        var source: String?
        var opdata: List<String>? = emptyList()

        deepLink.getQueryParameter("await")?.let {
            await = it
        }

        // Here opdata is split on commas for the two-part purchase form; the single-command flows
        // re-read it and split on slashes instead.
        opdata = deepLink.getQueryParameter("opdata")?.split(",")

        println("[DEEP LINK] Action: $action")
        // "temp,gg" links record a purchase and show the hotel alert
        if (action != null && action.contains(",")) {
            // Example: cmd=temp,gg with opdata a/b,iap=X/source=Y/style=Z gives sData [temp, gg]
            // and purchaseData [iap=X, source=Y, style=Z], so iap is X, the alert title Y and the
            // subtitle Z. Fields are read by position, so a short opdata makes get throw
            // IndexOutOfBoundsException.
            val sData = action.split(",")
            val firstData = opdata?.get(0)?.split("/")
            val purchaseData = opdata?.get(1)?.split("/")
            if (sData[0] == "temp" && sData[1] == "gg")
            {
                val iap = purchaseData?.get(0)?.split("=")?.get(1)
                val source = purchaseData?.get(1)?.split("=")?.get(1)
                val style = purchaseData?.get(2)?.split("=")?.get(1)

                editor.putString("hotelAlertTitle", source).apply()
                editor.putString("hotelAlertSubtitle", style).apply()

                showProgress("Validating...")
                // A visitor who is not logged in first gets a not-now login on IO under
                // runBlocking; the returned user is saved in Preferences and dataManager, and
                // hideProgress runs only when a user comes back.
                if (dataManager.user.loginMode == "NOT_LOGGED_IN") {
                    runBlocking(Dispatchers.IO) {
                        val result = LoginManager.getInstance(this@DiscoveryActivity)
                            .notNowLogin(this@DiscoveryActivity)
                        if (result != null) {
                            Preferences(this@DiscoveryActivity).user = result
                            dataManager.user = result
                            hideProgress()
                        }
                    }
                } else {
                    hideProgress()
                }
                println("DATA USER?: " + dataManager.user.uid)
                // sendPurchaseInfo runs on IO under runBlocking with the ids string and the
                // numeric value passed as they are; iap!! throws when the link has no iap field.
                runBlocking(Dispatchers.IO) {
                    showAlert = TravelStorys.getInstance()
                        .sendPurchaseInfo(
                            dataManager.user,
                            this@DiscoveryActivity,
                            "1,2,3",
                            iap!!,
                            3299
                        )
                }


                if (showAlert) {
                    // showHotelAlert makes the next onResume show the stored title and subtitle
                    // once and rebuild the nearby list.
                    editor.putBoolean("showHotelAlert", true).apply()
                    openActivity(SyncActivity::class.java,
                        true,
                        params = mapOf("parents_to_close" to 0))
                } else {
                    showError("Error", "error sending purchase info")
                }
            }
        }

        // Auto-login link for visitors who are not logged in: opdata holds seven key=value fields
        // in this order: uid, email, Apple flag, Facebook flag, link token, link number, and a
        // unix timestamp in seconds.
        if (action == "login" && await == "1") {
            if (dataManager.user.loginMode == "NOT_LOGGED_IN") {
                val oData = deepLink.getQueryParameter("opdata")

                val opData = oData?.split("/")
                val uid = opData?.get(0)?.split("=")?.get(1)
                val email = opData?.get(1)?.split("=")?.get(1)
                val appleLoginMode = opData?.get(2)?.split("=")?.get(1)
                val fbLoginMode = opData?.get(3)?.split("=")?.get(1)
                val linkToken = opData?.get(4)?.split("=")?.get(1)
                val linkNumber = opData?.get(5)?.split("=")?.get(1)?.toLong()
                val timestamp = opData?.get(6)?.split("=")?.get(1)?.toLong()

                val deepLinkDate = timestamp?.let { Date(it * 1000) }
                // The link time is read as seconds since the epoch in UTC and compared with
                // LocalDateTime.now(); HOURS.between counts whole hours, so 86399 s apart gives 23
                // and passes the < 24 check, while 86400 s gives 24 and the link counts as
                // expired.
                val deepLinkTime = timestamp?.let { LocalDateTime.ofEpochSecond(it, 0, ZoneOffset.UTC) }
                print(deepLinkTime)
                val currentDateTime = LocalDateTime.now()
                val differenceInHours = ChronoUnit.HOURS.between(deepLinkTime, currentDateTime)
                var wasUsed = false

                runBlocking(Dispatchers.IO) {
                    // verifyAuthentication sets the BooleanRef from the link token and uid, and
                    // its value is read after the call returns inside runBlocking.
                    wasUsed = Ref.BooleanRef().also { verifyAuthentication(it, linkToken, uid, this@DiscoveryActivity) }.element
                }

                // Links are only honoured within 24 hours
                if (differenceInHours < 24 && wasUsed) {
                    // A user is created only when none is stored. The Facebook flag takes
                    // precedence over the Apple flag, and with neither set the app's own login
                    // mode is used; uid!! and email!! throw if those fields are missing.
                    if (Preferences(applicationContext).user == User.NONE) {
                        val user = User(
                            uid!!.toInt(),
                            if (fbLoginMode == "1") {
                                "LOGGED_IN_FACEBOOK"
                            } else if (appleLoginMode == "1") {
                                "LOGGED_IN_APPLE"
                            } else {
                                "LOGGED_IN_TRAVELSTORYS"
                            },
                            email!!,
                        )
                        Preferences(applicationContext).user = user
                        dataManager.user = user
                        runBlocking {
                            openActivity(SyncActivity::class.java,
                                true,
                                params = mapOf("parents_to_close" to 0))
                        }
                        showError(
                            "Welcome",
                            "We've auto logged you in!"
                        )
                    } else { showError(
                        "Already Logged In",
                        "You are already logged in.")
                    }
                } else {
                    showError(
                        "Link Expired",
                        "We're sorry, the link you used expires after 24 hours for your security. Please login manually.",
                        "Dismiss",
                        "Login",
                        { openActivity(LoginActivity::class.java, true) },
                        { }
                    )
                }
            } else {
                showError("Already Logged In",
                    "You are already logged in.")
            }
        } else if (action == "route" && await == "1") {
            // Route link: opdata starts with routeKey=… and may carry a second source field. The
            // key is matched against discRoutes by key, and a key with no match shows the
            // coming-soon dialog instead of a preview.
            val oData = deepLink.getQueryParameter("opdata")
            val opData = oData?.split("/")
            val routeKey = opData?.get(0)?.split("=")?.get(1)
            val valueSize = opData?.size
            // opData is null when the link has no opdata, and valueSize!! then throws.
            if (valueSize!! > 1) {
                val sourceValue = opData?.get(1)?.split("=")?.get(1)
                source = sourceValue.toString()
            } else {
                source = null
            }
            var routeData: DRO? = null
            for (route in Data.getInstance().discRoutes.values) {
                if (route.key == routeKey) {
                    routeData = route
                    break
                }
            }
            if (routeData == null) {
                showError(
                    "Coming Soon",
                    "This tour is coming soon.\nPlease check back later.",
                    positiveText = "Ok")
            } else {
                // The reported event and its fields differ only in whether the link carried a
                // source.
                if (source != null) {
                    TravelStorys.getInstance().reportEventWithLocation(
                        "load_route_with_src",
                        routeData,
                        this,
                        "tour_id",
                        routeData.id.toString(),
                        "source", source,
                        "tour_title", routeData.title
                    )
                } else {
                    TravelStorys.getInstance().reportEventWithLocation(
                        "load_route",
                        routeData,
                        this,
                        "tour_id",
                        routeData.id.toString(),
                        "tour_title", routeData.title
                    )
                }
                openActivity(
                    PreviewActivity::class.java,
                    true,
                    UP,
                    mapOf("routeKey" to routeKey, "distance" to "--") as Map<String, Serializable>
                )
            }
        } else if (action == "hotel" && await == "1") {
            // Hotel link: the customization for the hotel key is fetched on IO under runBlocking.
            // If one comes back, its colours, logo, names, route ids and ad fields are stored,
            // hotelExpiration is set, and the nearby list is rebuilt so the hotel routes lead it.
            // An optional second field is saved as hotelPromo.
            showProgress("Loading")
            val oData = deepLink.getQueryParameter("opdata")
            val opData = oData?.split("/")
            val hotelKey = opData?.get(0)?.split("=")?.get(1)
            val valueSize = opData?.size
            if (valueSize!! > 1) {
                val promoCode = opData?.get(1)
                val promoCodeTest = promoCode?.split("=")?.get(1)
                editor.putString("hotelPromo", promoCodeTest).commit()
            }

            var objectGroup : HotelCustomization?
            objectGroup = null
            runBlocking(Dispatchers.IO) {
                objectGroup = Ref.ObjectRef<HotelCustomization?>().also { fetchHotelCustomization(hotelKey, it) }.element
            }


            objectGroup?.let {
                editor.putString("hotelBackgroundColor", objectGroup?.backgroundColor).commit()
                editor.putString("hotelTextColor", objectGroup?.textColor).commit()
                editor.putString("hotelLogoUrl", objectGroup?.logo).commit()
                editor.putString("presentedBy", objectGroup?.presentedBy).commit()
                editor.putString("hotelName", objectGroup?.name).commit()
                editor.putString("hotelRoutes", objectGroup?.routes).commit()
                editor.putString("hotelAdIntFg", objectGroup?.adIntFg).commit()
                editor.putString("hotelAdIntBg", objectGroup?.adIntBg).commit()
                editor.putString("hotelAdBanner", objectGroup?.adBanner).commit()
                editor.putString("hotelAdLink", objectGroup?.adLink).commit()
                editor.putString("hotelId", hotelKey).commit()
                // Seven days from now in local time, written with LocalDateTime.toString, the ISO
                // form that setUpListView parses back.
                val expirationDate = LocalDateTime.now().plusDays(7)
                Log.d("hotelExpiration", expirationDate.toString())
                editor.putString("hotelExpiration",expirationDate.toString()).commit()
                TravelStorys.getInstance().reportEvent("hotel_customization", "hotel_id",
                    hotelKey.toString(),
                    context = this
                )
                hideProgress()
                setUpListView("nearby")
            }
        } else if (action == "retail" && await == "1") {
            // Retail link: the same steps as the hotel link, except that
            // fetchHotelCustomizationFromLink is used and the customization type is also stored as
            // hotelType.
            showProgress("Loading")
            val oData = deepLink.getQueryParameter("opdata")
            val opData = oData?.split("/")
            val retailKey = opData?.get(0)?.split("=")?.get(1)
            val valueSize = opData?.size
            if (valueSize!! > 1) {
                val promoCode = opData?.get(1)
                val promoCodeTest = promoCode?.split("=")?.get(1)
                editor.putString("hotelPromo", promoCodeTest).commit()
            }
            var objectGroup : HotelCustomization?
            objectGroup = null
            runBlocking(Dispatchers.IO) {
                objectGroup = Ref.ObjectRef<HotelCustomization?>().also { fetchHotelCustomizationFromLink(retailKey, it) }.element
            }


            objectGroup?.let {
                editor.putString("hotelType", objectGroup?.type).commit()
                editor.putString("hotelBackgroundColor", objectGroup?.backgroundColor).commit()
                editor.putString("hotelTextColor", objectGroup?.textColor).commit()
                editor.putString("hotelLogoUrl", objectGroup?.logo).commit()
                editor.putString("hotelName", objectGroup?.name).commit()
                editor.putString("presentedBy", objectGroup?.presentedBy).commit()
                editor.putString("hotelRoutes", objectGroup?.routes).commit()
                editor.putString("hotelAdIntFg", objectGroup?.adIntFg).commit()
                editor.putString("hotelAdIntBg", objectGroup?.adIntBg).commit()
                editor.putString("hotelAdBanner", objectGroup?.adBanner).commit()
                editor.putString("hotelAdLink", objectGroup?.adLink).commit()
                editor.putString("hotelId", retailKey).commit()
                val expirationDate = LocalDateTime.now().plusDays(7)
                editor.putString("hotelExpiration",expirationDate.toString()).commit()
                Log.d("hotelExpiration", expirationDate.toString())
                TravelStorys.getInstance().reportEvent("retail_customization", "hotel_id",
                    retailKey.toString(),
                    context = this
                )
                hideProgress()
                setUpListView("nearby")
            }
        } else if (action == "geotag" && await == "1") {
            // Geotag link: downloads the geotag object for the key on IO and, when one comes back,
            // opens its preview with the object and the geotag's route key.
            showProgress("Loading...")
            val oData = deepLink.getQueryParameter("opdata")
            val opData = oData?.split("/")
            val geotagKey = opData?.get(0)?.split("=")?.get(1)
            var objectGroup : DGO? = null
            runBlocking(Dispatchers.IO) {
                objectGroup = Ref.ObjectRef<DGO?>().also { downloadGeotagTxt(geotagKey, it, this@DiscoveryActivity) }.element
            }

            objectGroup?.let {
                openActivity(
                    GeotagPreviewActivity::class.java,
                    true,
                    params = mapOf("" to geotagKey.toString(), "geotag" to objectGroup!!,
                        "routekey" to objectGroup!!.geotag.routeKey)
                )
            }
        } else if (action == "track_download" && await == "1") {
            // Only reports the download source taken from the first opdata field; nothing else
            // changes.
            val oData = deepLink.getQueryParameter("opdata")
            val opData = oData?.split("/")
            val downloadSource = opData?.get(0)?.split("=")?.get(1)
            TravelStorys.getInstance().reportEvent("track_download", "downloadSrc", downloadSource.toString(),
                context = this)
        }
    }

    /**
     * INITIAL_TRIGGER_ENTER makes a device already inside a fence fire an enter event as soon as
     * the fence is added; the request carries every geofence in geofenceList at the moment it is
     * built.
     */
    private fun getGeofencingRequest(): GeofencingRequest {
        return GeofencingRequest.Builder().apply {
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            addGeofences(geofenceList)
        }.build()
    }

    /**
     * Adds one group's circular fence to geofenceList, stores the group's title and body for
     * showNotification, and submits the accumulated list when background location is granted.
     */
    fun createGeofence(
        group: DROGroup,
        geofencingClient: GeofencingClient
    ) {
        // A negative radius skips the group entirely; getRadius is called again below for the
        // fence's actual radius.
        if (group.getRadius(this) < 0)
            return

        val lat: Double = group.anchor.latitude
        val lon: Double = group.anchor.longitude

        // NaN coordinates skip the group before anything is added or stored.
        if (lat.isNaN() || lon.isNaN() || lat == null || lon == null)

            return

        // Within one pass of createGeofenceFromDros the list only grows, so each call resubmits
        // every geofence added so far in that pass, not just this one.
        geofenceList.add(
            Geofence.Builder()
                .setRequestId(group.getIdentifier()) // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setCircularRegion(
                    group.anchor.latitude,
                    group.anchor.longitude,
                    group.getRadius(this).toFloat()
                )
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(
                    Geofence.GEOFENCE_TRANSITION_ENTER
                            or Geofence.GEOFENCE_TRANSITION_EXIT
                            or Geofence.GEOFENCE_TRANSITION_DWELL
                )
                .setNotificationResponsiveness(
                    1000 * 60 * 1
                )
                .setLoiteringDelay(
                    1000 * 10
                )
                .build()
        )

        // The fence above reports enter, exit and dwell, with a 10 000 ms loitering delay and 60
        // 000 ms notification responsiveness, so alerts may arrive up to a minute late. The
        // <id>_title and <id>_body keys written here are what showNotification reads when the
        // fence fires.
        editor.putString(group.getIdentifier() + "_title", group.getTitle()).commit()
        editor.putString(group.getIdentifier() + "_body", group.getBody()).commit()

        // Without background location, the fence stays in geofenceList but nothing is submitted,
        // and no title or body is lost since both were stored above.
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            geofencingClient.addGeofences(getGeofencingRequest(), geofencePendingIntent)?.run {
                addOnSuccessListener {
                    // Geofences added
                    println("succesfully added ${group.getIdentifier()}'s geofence")
                }
                addOnFailureListener {
                    // Failed to add geofences
                    println("failed to add ${group.getIdentifier()}s geofence.")
                }
            }
        }
    }

    /**
     * Opens the web view 300 ms later on the main looper; with replaceActivity false, the default,
     * openActivity's second argument is true, and 0 is passed where the other calls in this class
     * pass UP.
     */
    private fun showFeedbackWebView(url: String, replaceActivity: Boolean = false) {
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            openActivity(
                WebViewActivity::class.java,
                !replaceActivity,
                0,
                mapOf("url" to url)
            )
        }, 300L)
    }

    /**
     * Check if there's a pending feedback URL to show
     */
    private fun checkForPendingFeedbackUrl() {
        // Reads pending_feedback_url, clears it, then opens the URL; a null value means nothing is
        // waiting.
        val pendingUrl = sharedPrefs().getString("pending_feedback_url", null)
        if (pendingUrl != null) {
            // Clear the pending URL
            sharedPrefs().edit().remove("pending_feedback_url").apply()
            // Show the feedback WebView
            showFeedbackWebView(pendingUrl, false)
        }
    }

    /**
     * Clearing the text fires afterTextChanged, which hides the clear button; the filter is not
     * rerun, because empty text is under the three-character threshold.
     */
    fun clearSearchBox(view: View) {
        binding.searchText.text.clear()
    }

    override fun onRestart() {
        super.onRestart()
    }

    fun noClick(view: View) {

    }

    /**
     * Opens the preview for the deep-linked route only when discRoutes knows it and linkEnabled is
     * true; deepLinkRoute is blanked in every case, so the link is handled at most once.
     */
    protected open fun launchRoute() {
        Data.getInstance().discRoutes[deepLinkRoute]?.let {
            if (it.linkEnabled()) {
                openActivity(
                    PreviewActivity::class.java,
                    true,
                    UP,
                    mapOf("routeKey" to it.key)
                )
            }
        }
        deepLinkRoute = ""
    }
}
