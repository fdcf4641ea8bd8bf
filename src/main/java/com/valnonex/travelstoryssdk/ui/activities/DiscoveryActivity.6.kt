package com.valnonex.travelstoryssdk.ui.activities

import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valnonex.travelstoryssdk.databinding.ActivityDiscoveryBinding
import com.valnonex.travelstoryssdk.extensions.afterTextChanged
import com.valnonex.travelstoryssdk.ui.adapters.RouteAdapter
import com.valnonex.travelstoryssdk.ui.views.TutorialCutout
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DiscoveryActivity : BaseActivity(), CoroutineScope {
    lateinit var binding: ActivityDiscoveryBinding

    private var dark = false

    private val feedbackWebViewReceiver = FeedbackWebViewReceiver()

    private fun setUpSearch() {
        println("Setup Search")
        binding.searchText.afterTextChanged {
            binding.clearSearch.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
            // The clear button shows for any text, but filtering starts only at 3 characters, so
            // shorter text leaves the list as last filtered.
            if (binding.searchText.text.length >= 3) {
                val filter =
                    (binding.routeListView.adapter as RouteAdapter).filter
                filter.filter(it)
            }
        }

        // Only an Enter key-down is handled here; returning false for everything else leaves those
        // events to the default handling.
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
                binding.buttonSearch.performClick()
                // Returning true consumes the Enter event.
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }

    }

    override fun onStart() {
        super.onStart()
        refresh()
    }

    fun showFeedbackUI() {
        var beenTriggered = sharedPrefs().getBoolean("Feedback", false)
        var showDate = sharedPrefs().getString("FeedbackLastShown", "")
        var hasAlreadyShown = sharedPrefs().getBoolean("FeedbackShown", false)
        var hasDismissed = sharedPrefs().getBoolean("FeedbackDismissed", false)
        var numTriggered = sharedPrefs().getInt("numGeotagTriggered", -1)
        var rating = sharedPrefs().getInt("FeedbackRating", -1)

        // Stays -1 unless a date is stored and feedback was shown, so -1 differs from 0 days. A
        // date stored three days ago gives 3.
        var days = -1L

        // Is a date stored for the last time the feedback was shown?
        if (showDate != "") {
            // LocalDate.parse expects ISO yyyy-MM-dd text; anything else throws
            // DateTimeParseException.
            var fromDate = LocalDate.parse(showDate)

            if (hasAlreadyShown) {
                var today = LocalDate.now()
                days = ChronoUnit.DAYS.between(fromDate, today)
            }

        }

    }

    override fun onResume() {
        super.onResume()
        hideProgress()
        // Until the "tutorial" flag is true, the cutout for the stored step is drawn; geofences
        // are created only once it is true.
        val tutorialBool = sharedPrefs().getBoolean("tutorial", false)

        if (!tutorialBool) {
            // An empty or unknown step value draws no cutout.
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

        // The map view is driven by forwarding the activity's lifecycle calls to it.
        if (binding.mapView != null) {
            binding.mapView.onResume()
        }

        // Registered here and unregistered in onPause, so broadcasts arrive only while resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            feedbackWebViewReceiver, IntentFilter("showFeedbackWebView")
        )

        checkForPendingFeedbackUrl()

        // Check if have a return to the last list
        if (sharedPrefs().getString("lastActive", "") == "nearby") {
            setUpListView("nearby")
        }
        if (sharedPrefs().getString("lastActive", "") == "search") {
            setUpListView("nearby")
        }

        if (sharedPrefs().getBoolean("showHotelAlert", false)) {
            val title = sharedPrefs().getString("hotelAlertTitle", "")
            val sub = sharedPrefs().getString("hotelAlertSubtitle", "")
            // With a "" default, a missing key still yields a non-null string.
            showError(title!!, sub!!)
            // The alert values are cleared after display, so it shows once per time the flag is
            // set.
            getEditor().putString("hotelAlertTitle", "").apply()
            getEditor().putString("hotelAlertSubtitle", "").apply()
            getEditor().putBoolean("showHotelAlert", false).apply()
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
        // Unregistering may throw if the receiver is not registered; the exception is ignored so
        // super.onPause always runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(feedbackWebViewReceiver)
        } catch (e: Exception) {

        }

        super.onPause()
    }

    override fun onDestroy() {
        // binding is lateinit and reading it before assignment throws, so it is checked first.
        if (::binding.isInitialized) {
            if (binding.mapView != null) {
                try {
                    binding.mapView.onDestroy()
                } catch (e: Throwable) {
                    // Any throwable is swallowed so super.onDestroy still runs.
                    System.out.println("Error while attempting MapView.onDestroy(), ignoring exception")
                }
            }
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (binding.mapView != null) {
            binding.mapView.onSaveInstanceState(outState)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (binding.mapView != null) {
            binding.mapView.onLowMemory()
        }
    }

}
