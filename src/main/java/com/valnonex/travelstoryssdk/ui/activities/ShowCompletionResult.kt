/*
 * Turns a completion response into stored state and an alert. On success it marks the route as
 * submitted, refreshes the progress button and shows alert text. On failure it shows a retry
 * message.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.model.api.ApiResponse

/** Show completion submission result. */
internal fun TourMapActivity.showCompletionImpl(response: ApiResponse, routeId: Int) {
    if (response.success) {
        // The key is per route, so routeId 12 is stored as completion_submitted_12.
        editor.putBoolean("completion_submitted_$routeId", true).apply()
        updateProgressButton()
        val visitorTracking = route.visitorTracking
        // Only the first visitor-tracking entry supplies the title and content. A null or empty
        // list falls back to the default text.
        val title = if (visitorTracking != null && visitorTracking.isNotEmpty()) {
            visitorTracking.first().completionAlertTitle
        } else {
            "Tour Complete!"
        }
        val content = if (visitorTracking != null && visitorTracking.isNotEmpty()) {
            visitorTracking.first().completionAlertContent
        } else {
            "Congratulations! Your completion has been recorded!"
        }
        showError(title, content, null, "OK")
    } else {
        // Nothing is stored on failure, so the route stays unmarked and the submission can be
        // tried again.
        showError("Error", "Failed to submit completion. Please try again.", null, "OK")
    }
}
