/*
 * Runs a foreground location service that follows GPS fixes along one track of a tour and plays a
 * geotag's audio when the user steps inside it. Tour state lives in the companion object (route,
 * the track's geotags, current and last-triggered geotag, lite tags, listeners, the log and the
 * trip), so setTrack and setLiteTags should be called before startService, which leads to
 * onStartCommand. Each fix goes from the location listener to newGeotagEntered, which runs the
 * geotag through a chain of checks, drives AudioManager, sends local broadcasts for the UI,
 * records visits in CacheManager and reports events in the background. A repeating ten-second
 * timer averages fix accuracy and warns listeners when it is poor.
 */
package com.valnonex.travelstoryssdk.services

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import android.preference.PreferenceManager

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.NetworkQuality
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.cache.CacheManager
import com.valnonex.travelstoryssdk.data.manager.AudioManager
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.Position
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.Track
import com.valnonex.travelstoryssdk.ui.activities.TourMapActivity
import com.valnonex.travelstoryssdk.ui.listeners.PositionListener
import com.valnonex.travelstoryssdk.ui.listeners.ProgressListener

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PositionService : Service() {

    /**
     * Last fix received; it stays at 0,0 until the first update replaces it.
     */
    var position: Position = Position(0.0, 0.0)
    private var timer: CountDownTimer? = null
    /**
     * Accuracy readings in metres gathered between timer rounds; checkAccuracy averages and then
     * empties this list.
     */
    private val accuracyValues = ArrayList<Float>()
    /**====================== Audio Player ================== */
    private lateinit var audioManager: AudioManager
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Set in onStartCommand when lite tags exist; newGeotagEntered then accepts only geotags whose
     * id is listed.
     */
    private var liteTour = false

    /**
     * Geotags with triggerOnce that have already played in this service instance; held in memory
     * only, so a new instance starts empty.
     */
    private var visited = mutableListOf<Geotag>()
    /**====================== Location Listener =================== */
    private val locationListener: LocationListener = object : LocationListener {
        // Records the fix in trip, notifies listeners and stores accuracy, then looks for a newly
        // entered geotag. The search runs only once the position has left currentGeotag, so
        // standing inside the active geotag does not retrigger it. Each other geotag on the
        // current track that contains the point is passed on, so overlapping geotags can each be
        // entered from one fix.
        override fun onLocationChanged(newPosition: Location) {
            position = Position(newPosition.latitude, newPosition.longitude)
            trip.add(position)
            positionListeners.forEach { it.onMove(position) }

            if (newPosition.hasAccuracy()) {
                accuracyValues.add(newPosition.accuracy)
            } else {
                debugLog("Accuracy not available.")
            }

            if (!position.isInside(currentGeotag)) {
                for (gt in geotags) {
                    if (position.isInside(gt)) {
                        if (gt != currentGeotag) {
                            track?.let {
                                if (gt.track == it.id) {
                                    // route!! requires setRoute or setTrack to have run before
                                    // fixes arrive.
                                    newGeotagEntered(gt, route!!)
                                }
                            }
                        }
                    }
                }
            }
        }
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }
        override fun onProviderEnabled(provider: String) {
        }
        override fun onProviderDisabled(provider: String) {
        }
    }

    /**====================== GPS Listener =================== */
    private var locationManager: LocationManager? = null

    // Add a progress listener
    private val progressListener: ProgressListener = object  : ProgressListener {
        // Fixed id that equals compares, so any two instances of this listener compare equal.
        override fun getId(): String {
            return "PositionService"
        }

        override fun onMSProgress(progress: Double) {
        }

        override fun onStarted() {
            debugLog("Audio started")
        }
        override fun onProgress(progress: Int) {
        }
        override fun onPause(progress: Int) {
            debugLog("Audio paused")
        }
        override fun onFinished() {
            debugLog("Audio finished")
        }
        // Two ProgressListeners are equal when their ids match, whatever their class.
        override fun equals( other: Any?): Boolean {
            if (other is ProgressListener) {
                return getId() == other.getId()
            }
            return false
        }

    }

    /**
     * Starts the service in the foreground, begins GPS tracking and connects the audio player. The
     * channel must exist before the notification is built, and startForeground must follow
     * startForegroundService promptly. Location callbacks are delivered on this thread's looper,
     * so the first fix is handled after this method returns, by which time audioManager is set.
     * Each restart attaches progressListener again and recomputes liteTour from the shared
     * liteTags.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        createNotificationChannel()

        // Create an intent that will open TourMapActivity when notification is tapped
        val notificationIntent = Intent(this, TourMapActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across restarts;
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Title comes from the current track and is null when no track is set.
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(track?.title)
            .setContentText("Following track...")
            .setSmallIcon(R.drawable.logo)
            .setContentIntent(pendingIntent)
            .build()

        // Start as foreground service
        startForeground(1, notification)
        startTrackingPosition()

        debugLog("Starting audioManager")
        audioManager = AudioManager.getInstance(this)
        audioManager.attachListener(progressListener)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // liteTour is only ever switched on here; nothing in this class sets it back to false.
        if(liteTags.isNotEmpty()) {
            liteTour = true
        }
        // Return START_NOT_STICKY to prevent restarting
        return START_NOT_STICKY
    }

    /**
     * Writes the shared companion route that newGeotagEntered and the completion helpers read.
     */
    fun setRoute(newRoute: Route) {
        route = newRoute
    }

    /**
     * Minimum importance with sound removed keeps the ongoing tracking notification quiet;
     * creating a channel that already exists does not recreate it.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Foreground Service Channel",
            NotificationManager.IMPORTANCE_MIN
        )
        channel.setSound(null, null)

        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(channel)
    }

    /**
     * Without fine location permission this returns silently, leaving the service in the
     * foreground with no updates and no timer.
     */
    private fun startTrackingPosition() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Location permission not granted
            return
        }

        // Must be set before hasGPSDevice runs, because that check reads this field.
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager?

        if (hasGPSDevice(this)) {
            // Zero minimum time and distance ask for every fix the GPS provider produces.
            locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                0,
                0f,
                locationListener
            )
            // Setting a timer to check location accuracy
            if (timer == null) {
                debugLog("Setting timer up...")
                // Runs ten seconds, then onFinish calls checkAccuracy, which restarts this same
                // timer, so accuracy is checked every ten seconds until onDestroy cancels it. The
                // null check keeps a second onStartCommand from starting a parallel timer.
                timer = object : CountDownTimer(10000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {}
                    override fun onFinish() {
                        checkAccuracy()
                    }
                }.start()
            }
        }
    }

    /**
     * True only when locationManager is set and lists the GPS provider; gives false before
     * startTrackingPosition has fetched the manager.
     */
    fun hasGPSDevice(context: Context): Boolean {
        val mgr = locationManager ?: return false
        val providers = mgr.allProviders ?: return false

        return providers.contains(LocationManager.GPS_PROVIDER)
    }

    /**
     * Averages the last round's readings: 5, 8 and 20 give 11, which is above 10, so listeners get
     * onLocationAccuracyTimerEnd. With no readings the Float sum 0 divided by size 0 is NaN, and
     * NaN > 10 is false, so no warning is sent.
     */
    private fun checkAccuracy() {
        timer?.cancel()
        val avg = accuracyValues.sum() / accuracyValues.size
        debugLog("Avg Loc Accuracy:[$avg]")
        println("Avg Loc Accuracy $avg")

        if (avg > 10) {
            positionListeners.forEach { it.onLocationAccuracyTimerEnd() }
        }
        accuracyValues.clear()
        // Starting the cancelled CountDownTimer again begins a fresh ten-second countdown.
        timer?.start()
    }

    /**
     * Decides whether entering gt should play it and performs every side effect. Checks run in
     * order: same geotag as lastTriggered, FEEDBACK survey handling, text-only routes, lite-tour
     * membership, trigger-once, interrupt rule, cancellation, prerequisite set and a running
     * introduction. A failed check returns before audio, visit tracking, listener calls and the
     * rating count.
     */
    internal fun newGeotagEntered(gt: Geotag, route: Route) {
        // Uses Geotag equality, so the FEEDBACK re-entry copy with blank flags differs from the
        // original and gets past this check.
        if (lastTriggered != null && lastTriggered == gt) {
            return
        }

        // Check for FEEDBACK flag first and prevent duplicate triggers
        if (gt.flags == "FEEDBACK") {
            // Set lastTriggered immediately to prevent duplicate API calls
            lastTriggered = gt

            // Find the matching WebGeotag first
            val webGeotag = route.webGeotags?.find { it.geotag == gt.id }
            // Without a matching web geotag, lastTriggered stays set to gt, so this geotag is not
            // retried until another one has been entered.
            if (webGeotag == null) {
                android.util.Log.d("PositionService", "FEEDBACK geotag ${gt.title}: No matching webGeotag found")
                return
            }

            // Perform operations in background and switch to main thread for UI updates
            GlobalScope.launch(Dispatchers.IO) {
                // Check network quality in background thread (already in background)
                if (!hasGoodNetworkConnection(this@PositionService)) {
                    // A poor or unknown network ends the coroutine, and the geotag's normal audio
                    // path is not run for this entry.
                    android.util.Log.d("PositionService", "FEEDBACK geotag ${gt.title}: No good quality network connection")
                    return@launch
                }

                // Call showWebGeotag in background thread
                val shouldShow = TravelStorys.getInstance().showWebGeotag(webGeotag.id, this@PositionService)

                // Switch to main thread for UI operations
                withContext(Dispatchers.Main) {
                    // A false answer also skips the re-entry below, so the geotag's audio does not
                    // play.
                    if (!shouldShow) {
                        android.util.Log.d("PositionService", "FEEDBACK geotag ${gt.title}: API returned false")
                        return@withContext
                    }

                    android.util.Log.d("PositionService", "FEEDBACK geotag ${gt.title}: API returned true")

                    // Check if app is in foreground
                    val isInForeground = isAppInForeground()
                    android.util.Log.d("PositionService", "App in foreground: $isInForeground")

                    // In the foreground the UI receives the URL and id through a local broadcast;
                    // in the background the URL is saved and a notification is posted instead.
                    if (isInForeground) {
                        // Send broadcast to show the feedback web view
                        val intent = Intent("showFeedbackWebView")
                        intent.putExtra("url", webGeotag.url)
                        intent.putExtra("geotagId", gt.id)
                        LocalBroadcastManager.getInstance(this@PositionService).sendBroadcast(intent)
                        android.util.Log.d("PositionService", "FEEDBACK geotag ${gt.title}: Showing web view")
                    } else {
                        android.util.Log.d("PositionService", "App in background, sending notification and storing URL")
                        // Store the URL and send notification
                        storePendingFeedbackUrl(webGeotag.url)
                        sendFeedbackNotification(webGeotag.url)
                        android.util.Log.d("PositionService", "FEEDBACK geotag ${gt.title}: Notification sent")
                    }

                    // Re-enter with the FEEDBACK flag cleared
                    val modifiedGt = gt.copy(flags = "")
                    // Runs the normal path on the main thread with flags blank; copy keeps every
                    // other field, and the cleared flag makes it unequal to lastTriggered. The
                    // later checks then set lastTriggered to this copy.
                    newGeotagEntered(modifiedGt, route)
                }
            }
            return
        }

        // Text-only routes show the geotag instead of playing it: close any open dialog, ask the
        // UI to open this one, and stop before audio, visit and rating handling.
        if (route.route.flags == "text_only") {
            // Close any open geotag dialog
            val intent = Intent("closeGeotag")
            val message = "closeGeotag"
            intent.putExtra("message", message)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

            // Open this geotag
            val switchIntent = Intent("switchLocation")
            switchIntent.putExtra("message", "openGeotag")
            switchIntent.putExtra("geotagId", gt.id.toString())
            LocalBroadcastManager.getInstance(this).sendBroadcast(switchIntent)

            // Log for debugging
            debugLog("Opening Text Only Geotag: ${gt.title}")
            android.util.Log.d("PositionService", "Opening Geotag: ${gt.title}")

            lastTriggered = gt
            return
        }
        // In a lite tour only ids listed in liteTags play; ids are compared as strings.
        if (liteTour && !liteTags.contains(gt.id.toString())) {
            debugLog("Geotag ${gt.title} not in liteTags. Ignoring.")
            android.util.Log.d("PositionService", "Geotag ${gt.title} not in liteTags. Ignoring.")
            return
        }

        // visited holds triggerOnce geotags already entered by this instance.
        if (visited.contains(gt)) {
            debugLog("Not Triggering ${gt.title}. (Trigger once)")
            return
        }
        // With interrupt set on the route, a geotag that arrives while a tag is playing is dropped
        // rather than cutting that tag off.
        if (audioManager.playingTag && route.route.interrupt) {
            debugLog("There is a geotag playing. Ignoring this one.")
            return
        } else if (!audioManager.playingTag && route.route.interrupt) {
            debugLog("There is no audio playing. Playing..")
        }
        // Geotags cancelled through another geotag's nextSet are skipped.
        if (CacheManager.isCancelled(this, gt)) {
            debugLog("Geotag ${gt.title} marked as cancelled. Ignoring.")
            return
        }
        // Every id in prevSetList must already be recorded as visited; one missing id blocks the
        // geotag. The onlyFirstTime flag keeps repeated fixes from flooding the log with the same
        // line.
        if (gt.prevSetList.isNotEmpty()) {
            for (geotagId in gt.prevSetList) {
                if (!CacheManager.wasVisited(this, geotagId)) {
                    debugLog("Geotag ${gt.title} has a prevSet ${gt.prevSet} not fully visited. Ignoring.", true)
                    return
                }
            }
        }
        // Audio titled Introduction blocks every geotag; the else branch covers every other title.
        if (audioManager.title == "Introduction") {
            return // If there's an introduction playing, don't enter anything.
        } else if (audioManager.title != "Introduction") {
            // currentGeotag is set before the track check, so the listener stops searching while
            // the position stays inside this geotag.
            currentGeotag = gt
            lastTriggered = gt
            if (track != null && gt.track == track!!.id) {

                // Close any open geotag dialog
                val intent = Intent("closeGeotag")
                val message = "closeGeotag"
                intent.putExtra("message", message)
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                debugLog("Entering Geotag: ${gt.title}")
                android.util.Log.d("PositionService", "Entering Geotag: ${gt.title}")

                // Lite geotags stream from audioURL and others load the local audioFilename; both
                // calls report whether the player is ready.
                val ready = if (liteTags.contains(gt.id.toString())) {
                    audioManager.setStreamingMedia(gt.audioURL, gt.title, gt.subtitle)
                } else {
                    audioManager.setMedia(gt.audioFilename, gt.title, gt.subtitle)
                }

                // Tells the UI which geotag is now active, whether or not playback is ready.
                val intent2 = Intent("switchLocation")
                intent2.putExtra("geotag", gt.id)
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent2)

                if (ready) {
                    audioManager.playTag()
                    android.util.Log.d("PositionService", "Playing: ${gt.audioFilename}")
                } else {
                    positionListeners.forEach { listener ->
                        listener.onError("Can not play media file")
                    }
                    android.util.Log.d("PositionService", "Error Playing: ${gt.audioFilename} from url ${gt.audioURL}")
                }
            }
        }
        // Reached by each geotag that passes the checks above, even one whose track differs;
        // switchLocation is broadcast here only for go_inside geotags.
        val intent = Intent("switchLocation")
        val message = "switchLocation"
        intent.putExtra("message", message)
        if (gt.flags == "go_inside") {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
        // Dependency handling runs when the route's org is the string "74" or
        // setDependencies(true) was called: the nextSet is cancelled and the dependents of this
        // geotag are refreshed.
        if(route.route.org == "74" || tagDependencies) {
            processNextSet(gt)
            markAsVisited(gt)
        }

        // Added only after the checks pass, so a triggerOnce geotag that was blocked can still
        // play later.
        if (gt.triggerOnce){
            visited.add(gt)
            debugLog("Adding ${gt.title} to visited (trigger once)")
        }

        // Track geotag visit and show tour completion
        trackGeotagVisit(gt)

        // Listeners hear of the entry after cache and completion state are updated, so counts they
        // read already include it.
        for (listener in positionListeners) {
            listener.onGeotagEntered(gt)
        }

        // Check for rating trigger
        GlobalScope.launch(Dispatchers.IO) {
            // Counts geotags fired overall and per route, and on the third entry for a route asks
            // the UI for the rating prompt.
            val sharedPrefs = sharedPrefs()
            val editor = sharedPrefs.edit()
            
            // Get current count or initialize
            val currentCount = sharedPrefs.getInt("numGeotagTriggered", 0)
            val routeCount = sharedPrefs.getInt("${route.route.id}_numGeotagTriggered", 0)
            val ratingTriggered = sharedPrefs.getBoolean("${route.route.id}_ratingsTriggered", false)
            val ratingGiven = sharedPrefs.getBoolean("${route.route.id}_ratingGiven", false)
            
            // Increment counts
            val newCurrentCount = currentCount + 1
            val newRouteCount = routeCount + 1
            editor.putInt("numGeotagTriggered", newCurrentCount).apply()
            
            // Check if we should show rating dialog (only if we haven't triggered or given a rating for this route)
            if (newRouteCount == 3 && !ratingTriggered && !ratingGiven) {
                // Trigger rating dialog
                val ratingIntent = Intent("switchLocation")
                // Worked case: a stored route count of 2 plus 1 gives 3, and with neither rating
                // flag set for the route openRating is broadcast and the route count goes back to
                // 0, so another prompt needs three more entries.
                ratingIntent.putExtra("message", "openRating")
                LocalBroadcastManager.getInstance(this@PositionService).sendBroadcast(ratingIntent)
                // Reset the counter for this route to prevent multiple triggers
                editor.putInt("${route.route.id}_numGeotagTriggered", 0).apply()
            } else {
                // Just increment the route-specific count
                editor.putInt("${route.route.id}_numGeotagTriggered", newRouteCount).apply()
            }
            
            // Report trigger event
            TravelStorys.getInstance().reportEventWithLocation(
                "trigger_geotag", route, this@PositionService,
                "tour_id", route.route.id.toString(),
                "tour_name", route.route.title,
                "tour_organization", route.route.org,
                "geotag_id", gt.id.toString(),
                "track_name", track?.title ?: "",
                "geotag_name", gt.title
            )
        }
    }

    /**
     * The app's default SharedPreferences, holding trigger counts, completion flags and the
     * pending feedback URL.
     */
    fun sharedPrefs(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(this)
    }

    /**
     * Records the visit, logs tour and track progress, and for routes with visitor tracking on
     * decides whether to announce completion. Only the first visitorTracking entry's threshold and
     * alert text are used. The alert fires once visited geotags reach the threshold, or at once in
     * developer mode or when completion_threshold_bypass is set, but not after
     * completion_submitted for the route id has been stored.
     */
    private fun trackGeotagVisit(gt: Geotag) {
        CacheManager.geotagVisited(this, gt.id.toString())
        
        val completionString = getTourCompletionString()
        val completionPercentage = getTourCompletionPercentage()
        val trackCompletionString = getTrackCompletionString(this)
        val trackCompletionPercentage = getTrackCompletionPercentage(this)
        
        debugLog("Background tracking: ${gt.title} marked as visited. Tour: $completionString ($completionPercentage%) | Track: $trackCompletionString ($trackCompletionPercentage%)")
        
        // Check visitor tracking completion if tour has visitor tracking enabled
        route?.let { routeData ->
            if (routeData.route?.visitorTracking == true && 
                routeData.visitorTracking?.isNotEmpty() == true) {
                val visitorTrackingData = routeData.visitorTracking!!.first()
                val threshold = visitorTrackingData.threshold
                val visitedCount = getVisitedGeotagsCount()
                
                // Check if we've already submitted this completion
                val routeId = routeData.route.id
                val completionKey = "completion_submitted_$routeId"
                val alreadySubmitted = sharedPrefs().getBoolean(completionKey, false)
                
                // Check for developer mode or threshold bypass
                val isDeveloperMode = Preferences(this).developerMode
                val bypassThreshold = sharedPrefs().getBoolean("completion_threshold_bypass", false)
                
                val shouldTrigger = isDeveloperMode || bypassThreshold || (visitedCount >= threshold)
                
                if (isDeveloperMode || bypassThreshold) {
                    debugLog("DEVELOPER MODE: Triggering visitor tracking completion alert")
                }
                
                if (shouldTrigger && !alreadySubmitted) {
                    // Check for completionist ID first
                    val completionistKey = "${routeId}_completionist"
                    val completionistId = sharedPrefs().getInt(completionistKey, -1)
                    
                    // A stored completionist id, where -1 means none, is reported to the backend
                    // first; the submitted flag and alert follow only a successful response, so a
                    // failed call is tried again on the next entry.
                    if (completionistId != -1) {
                        // Submit completion threshold notification to backend
                        GlobalScope.launch(Dispatchers.IO) {
                            val apiResponse = TravelStorys.getInstance().registerVisitorThresholdComplete(completionistId, this@PositionService)
                            if (apiResponse.success) {
                                // Mark as submitted
                                sharedPrefs().edit().putBoolean(completionKey, true).apply()
                                debugLog("Threshold completion notification sent successfully")
                                
                                // Show completion alert
                                val completionIntent = Intent("visitorTrackingCompletion")
                                completionIntent.putExtra("message", "visitorTrackingCompletion")
                                completionIntent.putExtra("title", visitorTrackingData.completionAlertTitle)
                                completionIntent.putExtra("content", visitorTrackingData.completionAlertContent)
                                completionIntent.putExtra("hasCompletionist", true)
                                LocalBroadcastManager.getInstance(this@PositionService).sendBroadcast(completionIntent)
                            }
                        }
                    } else {
                        // No completionist ID, store for later
                        val notificationKey = "pending_threshold_notification_$routeId"
                        // This branch stores a pending flag but not completion_submitted, so each
                        // later entry that still meets the threshold shows the alert again.
                        sharedPrefs().edit().putBoolean(notificationKey, true).apply()
                        
                        // Show completion alert without API submission
                        val completionIntent = Intent("visitorTrackingCompletion")
                        completionIntent.putExtra("message", "visitorTrackingCompletion")
                        completionIntent.putExtra("title", visitorTrackingData.completionAlertTitle)
                        completionIntent.putExtra("content", visitorTrackingData.completionAlertContent)
                        completionIntent.putExtra("hasCompletionist", false)
                        LocalBroadcastManager.getInstance(this).sendBroadcast(completionIntent)
                        
                        debugLog("Visitor tracking threshold reached but no completionist ID: $visitedCount >= $threshold")
                    }
                }
            }
        }
    }

    /**
     * Visited geotags of the whole route per CacheManager; 0 when no route is set.
     */
    private fun getVisitedGeotagsCount(): Int {
        route?.let {
            return CacheManager.getTotalVisitedGeotags(this, it)
        }
        return 0
    }

    private fun getTotalLiveGeotagsCount(): Int {
        route?.let {
            return CacheManager.getTotalLiveGeotags(it)
        }
        return 0
    }

    /**
     * Returns "0/0" when no route is set.
     */
    private fun getTourCompletionString(): String {
        route?.let {
            return CacheManager.getTourCompletionString(this, it)
        }
        return "0/0"
    }

    private fun getVisitedGeotagsList(): List<Geotag> {
        route?.let {
            return CacheManager.getVisitedGeotags(this, it)
        }
        return emptyList()
    }

    /**
     * Integer percentage rounded down: 3 visited of 8 live gives 300 / 8 = 37. A zero total
     * returns 0 instead of dividing by zero.
     */
    private fun getTourCompletionPercentage(): Int {
        val visited = getVisitedGeotagsCount()
        val total = getTotalLiveGeotagsCount()
        return if (total > 0) (visited * 100) / total else 0
    }

    /**
     * Snapshot for callers outside the service; values are boxed as Any, and visitedGeotags holds
     * titles only.
     */
    fun getTourCompletionStatus(): Map<String, Any> {
        val visited = getVisitedGeotagsCount()
        val total = getTotalLiveGeotagsCount()
        val percentage = getTourCompletionPercentage()
        val completionString = getTourCompletionString()
        val visitedList = getVisitedGeotagsList()
        
        return mapOf(
            "visited" to visited,
            "total" to total,
            "percentage" to percentage,
            "completionString" to completionString,
            "visitedGeotags" to visitedList.map { it.title }
        )
    }

    /**
     * Clears the cached visit state; this instance's visited list and lastTriggered are left
     * unchanged.
     */
    fun resetTourProgress() {
        CacheManager.resetGeotagCache(this)
        debugLog("Tour progress reset - all geotags marked as unvisited")
    }

    // Marks the geotag as visited and notifies listeners about geotags that depend on it
    private fun markAsVisited(gt: Geotag) {
        CacheManager.geotagVisited(this, gt.id.toString())
        for (geotag in geotags) {
            if (geotag.prevSetList.contains(gt.id.toString())) {
                positionListeners.forEach { listener ->
                    listener.onGeotagChange(geotag)
                }
            }
        }
    }

    // Cancels every geotag of the nextSet and marks the known ones as visited
    private fun processNextSet(gt: Geotag) {
        // Each nextSet id is cancelled in the cache even if it is not on this track; only ids
        // found in the track list get listener updates and are marked visited, which notifies
        // their own dependents one level further.
        for (geotagId in gt.nextSetList) {
            debugLog("Cancelling geotag $geotagId from nextSet")
            CacheManager.geotagCancelled(this, geotagId)
            val geotag = geotags.find { it.id.toString() == geotagId }
            if (geotag != null) {
                positionListeners.forEach { listener ->
                    listener.onGeotagChange(geotag)
                }
                markAsVisited(geotag)
            }
        }
    }

    companion object {
        /**
         * The tracking notification uses id 1 on CHANNEL_ID; the survey notification uses
         * FEEDBACK_NOTIFICATION_ID on its own channel.
         */
        const val CHANNEL_ID = "PositionServiceChannel"
        const val FEEDBACK_CHANNEL_ID = "FeedbackSurveyChannel"
        const val FEEDBACK_NOTIFICATION_ID = 1001

        /**
         * Shared across service instances and set from outside; a restarted service sees the same
         * route, track, geotags and listeners.
         */
        private var route: Route? = null
        /**
         * Geotags of the followed track; setTrack appends to this list and nothing in this class
         * empties it.
         */
        private var geotags = mutableListOf<Geotag>()
        private var track: Track? = null
        private val positionListeners = mutableListOf<PositionListener>()
        private var currentGeotag: Geotag? = null
        /**
         * Last geotag that passed the entry checks or reached the FEEDBACK step; blocks an
         * immediate repeat of that same geotag.
         */
        private var lastTriggered: Geotag? = null
        private var liteTags: List<String> = emptyList()
        private var tagDependencies = false
        /**
         * Text log for the UI, appended by debugLog and emptied by startService and stopService.
         */
        var log: String = ""
        var lastLogLine: String = ""
        /**
         * Every fix since the last startService, in arrival order.
         */
        val trip = mutableListOf<Position>()
        /**
         * A listener already present by equals is not added again, so attaching twice still means
         * one call per event.
         */
        fun attachListener(listener: PositionListener) {
            if (!positionListeners.contains(listener)) {
                positionListeners.add(listener)
            }
        }
        fun detachListener(listener: PositionListener) {
            positionListeners.remove(listener)
        }
        /**
         * Switches to a new track: resets currentGeotag so the next fix can enter any geotag, and
         * appends the route's geotags whose track matches. lastTriggered is kept. The log line and
         * onTrackSet run once per attached listener.
         */
        fun setTrack(newRoute: Route, newTrack: Track) {
            route = newRoute
            currentGeotag = null
            track = newTrack
            for (geotag in newRoute.geotags) {
                if (geotag.track == newTrack.id) {
                    geotags.add(geotag)
                }
            }
            positionListeners.forEach { listener ->
                debugLog("Following track ${newTrack.title}")
                listener.onTrackSet(newTrack)
            }
        }
        fun setLiteTags(tags: List<String>) {
            liteTags = tags
        }
        fun setDependencies(tagDeps: Boolean) {
            tagDependencies = tagDeps
        }
        /**
         * Only the track is cleared; route, geotags and currentGeotag keep their values, and with
         * track null the location listener enters nothing.
         */
        fun clearTracks() {
            track = null
            positionListeners.forEach { listener ->
                debugLog("Clearing tracks")
                listener.onTrackClear()
            }
        }
        /**
         * With onlyFirstTime, a line equal to the previous one is dropped, so a message repeated
         * on every fix is logged once until another line comes in between.
         */
        fun debugLog(text: String, onlyFirstTime: Boolean = false) {
            if (onlyFirstTime && text == lastLogLine) {
                return
            }
            val timestamp = SimpleDateFormat.getTimeInstance().format(Date())
            log += "\n[SDK] $text\n"
            lastLogLine = text

            positionListeners.forEach { listener ->
                listener.onLogChange()
            }
        }
        /**
         * startForegroundService lets the service start while the app is in the background; the
         * log and trip are cleared at the same time.
         */
        fun startService(context: Context) {
            val serviceIntent = Intent(context, PositionService::class.java)
            ContextCompat.startForegroundService(context, serviceIntent)
            android.util.Log.d("PositionService", "Position Service Started.")
            log = ""
            trip.clear()
        }
        fun stopService(context: Context) {
            val serviceIntent = Intent(context, PositionService::class.java)
            context.stopService(serviceIntent)
            log = ""
        }

        fun getTrackVisitedGeotagsCount(context: Context): Int {
            return getTrackVisitedGeotagsList(context).size
        }

        /**
         * Counts live geotags of the current track within the whole route; 0 without a route or
         * track.
         */
        fun getTrackTotalLiveGeotagsCount(): Int {
            return if (track == null || route == null) 0 else {
                route!!.geotags.count { it.track == track!!.id && it.live }
            }
        }

        fun getTrackCompletionString(context: Context): String {
            val visited = getTrackVisitedGeotagsCount(context)
            val total = getTrackTotalLiveGeotagsCount()
            return "$visited/$total"
        }

        fun getTrackCompletionPercentage(context: Context): Int {
            val visited = getTrackVisitedGeotagsCount(context)
            val total = getTrackTotalLiveGeotagsCount()
            return if (total > 0) (visited * 100) / total else 0
        }

        /**
         * Filters the same live track geotags that the total counts, so the visited count cannot
         * exceed the total.
         */
        fun getTrackVisitedGeotagsList(context: Context): List<Geotag> {
            return if (track == null || route == null) {
                emptyList()
            } else {
                val trackGeotags = route!!.geotags.filter { it.track == track!!.id && it.live }
                trackGeotags.filter { geotag ->
                    CacheManager.wasVisited(context, geotag.id.toString())
                }
            }
        }

        /**
         * Same shape as getTourCompletionStatus but for the current track, plus its name or
         * Unknown Track.
         */
        fun getTrackCompletionStatus(context: Context): Map<String, Any> {
            val visited = getTrackVisitedGeotagsCount(context)
            val total = getTrackTotalLiveGeotagsCount()
            val percentage = getTrackCompletionPercentage(context)
            val completionString = getTrackCompletionString(context)
            val visitedList = getTrackVisitedGeotagsList(context)

            return mapOf(
                "visited" to visited,
                "total" to total,
                "percentage" to percentage,
                "completionString" to completionString,
                "visitedGeotags" to visitedList.map { it.title },
                "trackName" to (track?.title ?: "Unknown Track")
            )
        }
    }
    /**
     * Returning null means clients can start the service but not bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null // Not a bound service
    }

    /**
     * Stops GPS updates and the accuracy timer; clearing timer lets a later start create a new
     * one. Companion state is left as it is.
     */
    override fun onDestroy() {
        locationManager?.removeUpdates(locationListener)
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    /**
     * Suspends while the network quality is checked; false when no data manager is stored, which
     * skips the survey.
     */
    private suspend fun hasGoodNetworkConnection(context: Context): Boolean {
        val dataManager = Preferences(context).retrieveDataManager() ?: return false
        dataManager.network.checkNetworkQuality(context)
        return dataManager.network.quality == NetworkQuality.GOOD_QUALITY
    }

    /**
     * True when a process whose name equals the package name has foreground importance; a null
     * process list gives false.
     */
    internal fun isAppInForeground(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        val runningAppProcesses = activityManager.runningAppProcesses ?: return false
        
        // Log all running processes for debugging
        for (processInfo in runningAppProcesses) {
            android.util.Log.d("PositionService", "Process: ${processInfo.processName}, Importance: ${processInfo.importance}, Package: $packageName")
        }
        
        val result = runningAppProcesses.any { processInfo ->
            processInfo.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
            processInfo.processName == packageName
        }
        
        android.util.Log.d("PositionService", "isAppInForeground result: $result")
        return result
    }

    /**
     * Keeps only the latest survey URL; a second one overwrites the first.
     */
    internal fun storePendingFeedbackUrl(url: String) {
        // Store the URL in SharedPreferences
        sharedPrefs().edit().putString("pending_feedback_url", url).apply()
    }

    /**
     * Shows a high-priority survey notification that opens DiscoveryActivity with
     * fromFeedbackNotification set; the url itself is only logged here. On Android 13 and later
     * without notification permission it returns before anything is shown.
     */
    internal fun sendFeedbackNotification(url: String) {
        android.util.Log.d("PositionService", "sendFeedbackNotification called with url: $url")

        // Check if POST_NOTIFICATIONS permission is granted (Android 13+)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.POST_NOTIFICATIONS
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                android.util.Log.d("PositionService", "POST_NOTIFICATIONS permission not granted, cannot send notification")
                return
            }
        }

        // Create notification channel for feedback surveys
        val channel = android.app.NotificationChannel(
            FEEDBACK_CHANNEL_ID,
            "Survey Notifications",
            android.app.NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Notifications for feedback surveys"
            enableVibration(true)
            enableLights(true)
        }

        val notificationManager = getSystemService(android.app.NotificationManager::class.java)
        notificationManager?.createNotificationChannel(channel)
        android.util.Log.d("PositionService", "Feedback notification channel created")

        // Create intent that opens DiscoveryActivity and shows the feedback overlay
        val intent = android.content.Intent(this, com.valnonex.travelstoryssdk.ui.activities.DiscoveryActivity::class.java)
        intent.putExtra("fromFeedbackNotification", true)
        // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP reuses an
        // activity already on top instead of stacking another.
        intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP

        // Request code 1001 keeps this PendingIntent apart from the tracking notification's code
        // 0.
        val pendingIntent = android.app.PendingIntent.getActivity(
            this,
            1001, // Different request code
            intent,
            android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
        )

        // Create notification
        val notification = androidx.core.app.NotificationCompat.Builder(this, FEEDBACK_CHANNEL_ID)
            .setContentTitle("TravelStorys")
            .setContentText("Open the app to view survey.")
            .setSmallIcon(R.drawable.logo)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)
            .setDefaults(androidx.core.app.NotificationCompat.DEFAULT_ALL)
            .build()

        // Show the notification
        val notificationManagerService = getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        // A fixed id means a newer survey notification replaces an older one still on screen.
        notificationManagerService.notify(FEEDBACK_NOTIFICATION_ID, notification)
        android.util.Log.d("PositionService", "Feedback notification sent")
    }
}
