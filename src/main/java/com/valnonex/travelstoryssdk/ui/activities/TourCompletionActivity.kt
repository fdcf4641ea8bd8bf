/*
 * Presents a tour-completion form for one route and reports the visitor's name and email to the
 * TravelStorys API. onCreate reads the route id from the launch parameters and fills in the title
 * and message from the route's visitor-tracking data. It also pre-fills the stored user's email.
 * On submit, a coroutine on the IO dispatcher calls the API, may store a completionist id and may
 * send a pending threshold notification. It then switches to the main thread to mark the tour
 * completed and show a dialog. The companion functions keep the completed flag in the "default"
 * SharedPreferences file, so other classes can check it.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View

import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.User
import com.valnonex.travelstoryssdk.data.model.api.CompletionResultApiResponse
import com.valnonex.travelstoryssdk.databinding.ActivityTourCompletionBinding

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TourCompletionActivity : BaseActivity(), CoroutineScope {

    private lateinit var binding: ActivityTourCompletionBinding
    private var dark = false
    lateinit var masterJob: Job
    var routeId: Int = 0

    /**
     * Coroutines launched from this activity are children of masterJob, so cancelling it in
     * onDestroy cancels them; launches run on the main thread unless another dispatcher is given.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is set before the layout is inflated so the views pick it up; for
        // UI_MODE_NIGHT_UNDEFINED, dark keeps its false default and the light theme is used.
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

        binding = ActivityTourCompletionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        masterJob = Job()
        setSupportActionBar(binding.toolbar)

        // Get route ID
        routeId = getIntParam(ROUTE_ID)
        Log.d("TourCompletionActivity", "Route ID: $routeId")

        // Get route data
        val route = Data.instance.routes.values.find { it.route.id == routeId }
        if (route?.visitorTracking != null && !route.visitorTracking.isEmpty()) {
            val tracking = route.visitorTracking.first()
            // Set completion screen text from visitor tracking data
            binding.completionTitle.text = tracking.completionViewTitle
            binding.completionMessage.text = tracking.completionViewContent
        }

        // Pre-fill user email if available
        if (Preferences(applicationContext).user != User.NONE) {
            binding.email.setText(Preferences(this).user.userEmail)
        }

        // Theme back button
        if (dark) {
            binding.buttonBack.setImageResource(R.drawable.ic_back_w)
        } else {
            binding.buttonBack.setImageResource(R.drawable.ic_back)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guards against onDestroy running when onCreate never reached the masterJob assignment.
        if (::masterJob.isInitialized) {
            masterJob.cancel()
        }
    }

    fun iconClick(view: View) {
        when (view.id) {
            R.id.buttonBack -> back(RIGHT)
            R.id.submitButton -> submitCompletion()
        }
    }

    private fun submitCompletion() {
        val name = binding.userName.text.toString()
        val email = binding.email.text.toString()
        val userId = Preferences(this).user.uid

        // Validate inputs
        if (name.isEmpty()) {
            showError("Error", "Please enter your name.")
            return
        }

        if (email.isEmpty()) {
            showError("Error", "Please enter your email.")
            return
        }

        Log.d("TourCompletionActivity", "Submitting completion: $name, $email")



        // The API call runs off the main thread; the job is a child of masterJob.
        launch(Dispatchers.IO) {
            // Make the API call to report tour completion
            val result = TravelStorys.instance.reportTourCompletion(
                routeId, userId, email, name, this@TourCompletionActivity
            )

            Log.d("TourCompletionActivity", "API Response success: ${result.success}")

            // Store the completionist ID in SharedPreferences if available
            if (result is CompletionResultApiResponse) {
                Log.d("TourCompletionActivity", "Completionist ID from API: ${result.result.id}")
                editor.putInt("${routeId}_completionist", result.result.id).commit()
            }
            // Send the pending threshold notification once the completion was reported
            if( sharedPrefs().getBoolean("pending_threshold_notification_${routeId}", false) && result.success){
                val completionSId = sharedPrefs().getInt("${routeId}_completionist", -1)

                if (completionSId != -1)
                {
                    // --> notify API: user completed minimum required locations for this track
                    val thresholdResult = TravelStorys.instance.registerVisitorThresholdComplete(completionSId, this@TourCompletionActivity)

                    if(thresholdResult.success){
                        //Mark as completion submitted
                        editor.putBoolean("completion_submitted_${routeId}", true).apply()
                        editor.putBoolean("pending_threshold_notification_${routeId}", false).apply()
                        Log.d("TourCompletionActivity", "Threshold completion notification sent successfully")
                    }

                }
            }


            // Runs whether or not the report succeeded, so the tour is marked completed even after
            // a failed API call.
            launch(Dispatchers.Main) {
                // Mark as tour completed
                markTourCompleted(this@TourCompletionActivity, routeId)

                showError(
                    "Tour Completed!",
                    "Your response has been recorded. Great job!",
                    positiveText = "OK",
                    onPositive = {
                        back(RIGHT)  // Navigate back
                    }
                )
            }

        }
    }

    companion object {
        const val ROUTE_ID = "routeId"

        /**
         * Check if a tour is marked as completed
         */
        fun isTourCompleted(context: Context, routeId: Int): Boolean {
            val prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE)
            return prefs.getBoolean("${routeId}_tourCompleted", false)
        }

        /**
         * Mark a tour as completed
         */
        fun markTourCompleted(context: Context, routeId: Int) {
            val prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE)
            prefs.edit().putBoolean("${routeId}_tourCompleted", true).apply()
        }
    }
}
