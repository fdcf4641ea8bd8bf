package com.valnonex.travelstoryssdk.ui.activities

import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.AudioManager
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.services.PositionService
import java.util.Timer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Region

/**
 * Coroutines launched on this activity run on the main thread under masterJob, and are cancelled
 * together when onDestroy cancels it.
 */
class TourMapActivity : BaseActivity(), CoroutineScope, BeaconConsumer, SensorEventListener {

    companion object {}

    enum class MapType {
        HYBRID,
        OUTDOOR,
        INDOOR
    }

    /**
     * masterJob is lateinit, so it must be assigned before any launch and before onDestroy runs.
     * Otherwise reading it throws UninitializedPropertyAccessException.
     */
    override val coroutineContext: CoroutineContext
        get() = masterJob + Dispatchers.Main

    var startTime : Long = 0
    lateinit var route : Route
    var liteTour: Boolean = false
    lateinit var beaconManager : BeaconManager
    lateinit var audioManager : AudioManager
    private var region: Region? = null

    private lateinit var masterJob : Job

    private var autoPlay: Boolean = false

    private val adTimer = Timer()
    private lateinit var sensorManager: SensorManager

    override fun onAccuracyChanged(p0: Sensor?, p1: Int) {

    }


    override fun onDestroy() {
        PositionService.stopService(this)

        sensorManager.unregisterListener(this)

        // audioManager is lateinit, so this guard keeps an early destroy, before it was assigned,
        // from throwing.
        if(this::audioManager.isInitialized){
            audioManager.setAudioFileName("")
            audioManager.setTitle("")
            audioManager.setSubtitle("")
            setClipTitle()
            audioManager.clearMusicQueue(); // reset list of clips
            audioManager.clearPodcastQueue(); // reset list of clips
            audioManager.stopAll()
        }
        if(getBinding().mapView != null) {
            // Any Throwable from MapView teardown is swallowed so that masterJob.cancel() and
            // super.onDestroy() still run.
            try {
                getBinding().mapView.onDestroy()
            } catch (ex: Throwable) {
                println("Error while attempting MapView.onDestroy(), ignoring exception")
            }
        }
        masterJob.cancel()
        super.onDestroy()
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        getBinding().mapView?.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        getBinding().mapView?.onLowMemory()
    }


    override fun onBackPressed() {
        // While the list overlay is showing, back returns to the map instead of leaving the tour.
        if (getBinding().view14.visibility != View.GONE) {
            getBinding().view14.visibility = View.GONE
            getBinding().scrollViewList.visibility = View.GONE
            getBinding().mapView.visibility = View.VISIBLE
            getBinding().buttonList.setImageResource(R.drawable.ic_view_list)
            return
        }else{
            getEditor().putBoolean("backgroundNotification", false).apply()
            // commit() writes synchronously, so both flags are stored before the activity is left.
            getEditor().putBoolean("backgroundNotificationBack", true).commit()
            // Beacon ranging is torn down only for routes with a non-empty UUID. region must be
            // set in that case, or the !! throws.
            if (route.getRoute().getUuid().isNotEmpty()) {
                beaconManager.stopRangingBeaconsInRegion(region!!)
                beaconManager.unbind(this)

                audioManager.setBeaconTour(false)
            }
            if (autoPlay) {
                audioManager.clearPodcastQueue()
            }else{
                audioManager.stopAll()
            }
            if(audioManager != null){
                audioManager.setAudioFileName("")
                audioManager.setTitle("")
                audioManager.setSubtitle("")
                setClipTitle()
                audioManager.clearMusicQueue(); // reset list of clips
                audioManager.clearPodcastQueue(); // reset list of clips
                audioManager.stopAll()
            }
            PositionService.stopService(this)
            val endTime = System.currentTimeMillis() / 1000
            // startTime must be in epoch seconds like endTime. For example, a start of 1000 and an
            // end of 1600 give 600 seconds.
            val totalSessionLengthInSec= endTime - startTime
            val prettyTime = convertSecondsToString(totalSessionLengthInSec)
            println("[AANLYTICS] Total tour session in seconds: $totalSessionLengthInSec")
            println("[ANALYTICS] Total tour session pretty: $prettyTime")


            // This runs in GlobalScope rather than this activity's scope, so cancelling masterJob
            // in onDestroy does not cancel the report.
            GlobalScope.launch(Dispatchers.IO) {
                TravelStorys.instance.reportEventWithLocation(
                    "close_tour",
                    route,
                    this@TourMapActivity,
                    "tour_id", route.getRoute().getId().toString(),
                    "tour_name", route.getRoute().getTitle(),
                    "tour_organization", route.getRoute().getOrg(),
                    "track_name", track.getTitle(),
                    "session_duration", totalSessionLengthInSec.toString()
                )
            }

            sensorManager.unregisterListener(this)
            adTimer.cancel()
            back(4)
        }

    }


    /**
     * An already submitted completion short-circuits. Otherwise the user sees either a progress
     * alert or a completion alert, depending on the threshold.
     */
    private fun handleProgressButtonClick() {
        val routeId = route.getRoute().getId()
        
        // Check if completion was already submitted - if so, don't show threshold again
        val completionStatus = sharedPrefs().getBoolean("completion_submitted_$routeId", false)
        if (completionStatus) {
            showError(
                "Completion Recorded",
                "Your tour completion has been recorded. Thank you!",
                buttonTitle2 = "OK"
            )
            return
        }
        
        // Get current progress information
        val trackProgress = PositionService.getTrackCompletionStatus(this)
        // Missing or non-Int entries count as 0. A total of 0 is always treated as not complete.
        val visited = trackProgress["visited"] as? Int ?: 0
        val total = trackProgress["total"] as? Int ?: 0
        val percentage = trackProgress["percentage"] as? Int ?: 0
        
        // Fetch visitor tracking settings for threshold and content
        val visitorTrackingSettings = route.getVisitorTracking()
        
        // Get threshold from settings - this is the required number of stops to complete
        // If no settings, fall back to total (but that would make 100% completion required)
        val thresholdReached = if (visitorTrackingSettings != null && visitorTrackingSettings.isNotEmpty()) {
            val settings = visitorTrackingSettings.first()
            val threshold = settings.getThreshold()
            threshold
        } else {
            total
        }
        
        // -1 means no completionist is stored for this route, which selects the "register" variant
        // of the alert.
        val completionistSeen = sharedPrefs().getInt("${routeId}_completionist", -1)
        
        // Developer mode skips the threshold check and goes straight to the completion alert
        if (getDataManager().getDeveloperMode()) {
            debugLog()
        } else if (visited < thresholdReached || total <= 0) {
            // Tour is not complete - show progress
            showError(
                "Tour Progress",
                "You have visited $visited out of $thresholdReached sites ($percentage% complete). Keep exploring to complete the tour!",
                buttonTitle2 = "OK"
            )
            return
        }

        val defaultTitle = "Tour Complete!"
        val defaultMessage = "Congratulations! You've completed the tour! Please register to record your completion."
        
        val alertTitle: String
        val alertMessage: String
        
        if (completionistSeen == -1) {
            // Registered="NO" case
            alertTitle = if (visitorTrackingSettings != null && visitorTrackingSettings.isNotEmpty()) {
                visitorTrackingSettings.first().getCompletionAlertTitle()
            } else {
                defaultTitle
            }
            
            alertMessage = if (visitorTrackingSettings != null && visitorTrackingSettings.isNotEmpty()) {
                visitorTrackingSettings.first().getCompletionAlertContent()
            } else {
                defaultMessage
            }
            val skipSetting = getRemoteConfig().getBoolean("visitor_tracking_skip")

            // Offer a "Maybe Later" button only when skipping is allowed
            if (skipSetting) {
                showError(
                    alertTitle,
                    alertMessage,
                    buttonTitle = "Maybe Later",
                    buttonTitle2 = "Register",
                    onButtonTap = {
                        getEditor().putBoolean("pending_threshold_notification_$routeId", true).commit()
                        openActivity(TourCompletionActivity::class.java, true, 0, mapOf("routeId" to routeId))
                    }
                )
            } else {
                showError(
                    alertTitle,
                    alertMessage,
                    buttonTitle2 = "Register",
                    onButtonTap = {
                        getEditor().putBoolean("pending_threshold_notification_$routeId", true).commit()
                        openActivity(TourCompletionActivity::class.java, true, 0, mapOf("routeId" to routeId))
                    }
                )
            }
        } else {
            // Registered="YES" case
            alertTitle = if (visitorTrackingSettings != null && visitorTrackingSettings.isNotEmpty()) {
                visitorTrackingSettings.first().getCompletionAlertTitle()
            } else {
                defaultTitle
            }
            
            alertMessage = if (visitorTrackingSettings != null && visitorTrackingSettings.isNotEmpty()) {
                // The default message here omits the registration request because a completionist
                // is already stored.
                visitorTrackingSettings.first().getCompletionAlertContent()
            } else {
                "Congratulations! You've completed the tour!"
            }
            
            showError(
                alertTitle,
                alertMessage,
                buttonTitle2 = "OK"
            )
        }
    }
    
    // Update the progress button visibility based on track completion setting and liteTour status
    fun updateProgressButton() {
        val hasVisitorTracking = route.getRoute().getVisitorTracking()
        // findViewById may return null here, so every use of progressBtn below is null-safe.
        val progressBtn = getBinding().root.findViewById<TextView>(R.id.progressBtn)
        
        if (liteTour) {
            // Lite tour: Show Buy Now button, hide progress button
            getBinding().buyNowBtn.visibility = View.VISIBLE
            progressBtn?.visibility = View.GONE
        } else if (hasVisitorTracking) {
            // Non-lite tour with visitor tracking: Show progress button, hide Buy Now
            getBinding().buyNowBtn.visibility = View.GONE
            progressBtn?.visibility = View.VISIBLE
            
            // Update progress button text with completed/total format
            val routeId = route.getRoute().getId()
            val completionStatus = sharedPrefs().getBoolean("completion_submitted_$routeId", false)
            
            if (completionStatus) {
                // If completion is submitted, show a completion message
                progressBtn?.text = "✓ Tour Complete"
            } else {
                // Otherwise, show progress
                val trackProgress = PositionService.getTrackCompletionStatus(this)
                val visited = trackProgress["visited"] as? Int ?: 0
                val total = trackProgress["total"] as? Int ?: 0
                
                // For example, 3 of 8 stops gives "3/8 Visited".
                progressBtn?.text = "$visited/$total Visited"
            }
            
            // Add long press handler for bypass option
            if (progressBtn != null) {
                progressBtn.setOnLongClickListener {
                    // The handler returns false when the bypass preference is unset, so the long
                    // press is not consumed.
                    var handled = false
                    if (sharedPrefs().getBoolean("completion_threshold_bypass", false)) {
                        val bypassRouteId = route.getRoute().getId()
                        val completionistId = sharedPrefs().getInt("${bypassRouteId}_completionist", -1)
                        if (sharedPrefs().getBoolean("completion_submitted_$bypassRouteId", false)) {
                            showError(
                                "Already Completed",
                                "You have already submitted your tour completion.",
                                buttonTitle2 = "OK"
                            )
                        } else if (completionistId != -1) {
                            // Already registered: submit the completion directly
                            GlobalScope.launch(Dispatchers.IO) {
                                submitTourCompletion(completionistId, bypassRouteId)
                            }
                        } else {
                            getEditor().putBoolean("pending_threshold_notification_$bypassRouteId", true).commit()
                            openActivity(TourCompletionActivity::class.java, true, 0, mapOf("routeId" to bypassRouteId))
                        }
                        handled = true
                    }
                    handled
                }
            }
        } else {
            // Non-lite tour without visitor tracking: Hide both Buy Now and progress button
            getBinding().buyNowBtn.visibility = View.GONE
            progressBtn?.visibility = View.GONE
        }
    }

    private fun showFeedbackWebView(url: String) {
        // The activity is opened 300 ms later on the main looper, whichever thread calls this.
        Handler(Looper.getMainLooper()).postDelayed({
            val extras = mapOf("url" to url)
            openActivity(WebViewActivity::class.java, true, 0, extras)
        }, 300)
    }

    private fun checkForPendingFeedbackUrl() {
        val pendingUrl = sharedPrefs().getString("pending_feedback_url", null)
        if (pendingUrl != null) {
            // The key is removed before opening, so each pending URL is shown at most once.
            sharedPrefs().edit().remove("pending_feedback_url").apply()
            showFeedbackWebView(pendingUrl)
        }
    }

    private fun shouldShowGeotagOnMap(geotag: Geotag): Boolean {
        // This is an exact, case-sensitive match on the flag string.
        val isFeedback = geotag.getFlags() == "FEEDBACK"
        
        // In non-dev mode, hide feedback waypoints from the map
        if (isFeedback && !getDataManager().getDeveloperMode()) {
            return false
        }
        
        // Hidden geotags are never shown, even in developer mode.
        return !geotag.getHidden()
    }

    private fun setClipTitle(){}
}
