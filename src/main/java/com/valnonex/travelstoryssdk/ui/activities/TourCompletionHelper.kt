package com.valnonex.travelstoryssdk.ui.activities

import android.content.Context

import com.valnonex.travelstoryssdk.services.PositionService

/**
 * Helper class for tour completion functionality
 */
object TourCompletionHelper {

    /**
     * Check if the completion screen should be shown for a tour
     */
    fun shouldShowCompletionScreen(context: Context, routeId: Int): Boolean {
        // Check if already completed
        if (TourCompletionActivity.isTourCompleted(context, routeId)) {
            // A tour already marked completed never shows the screen again.
            return false
        }

        // Get completion status from position service
        val completionStatus = PositionService.getTrackCompletionStatus(context)
        // The status is fetched without routeId. A missing or non-Int count reads as 0.
        val visited = completionStatus["visited"] as? Int ?: 0
        // A zero total never counts as complete: 4 of 4 shows the screen, 0 of 0 does not.
        val total = completionStatus["total"] as? Int ?: 0

        // Check if all checkpoints are visited
        return visited >= total && total > 0
    }

    /**
     * Show the completion screen
     */
    fun showCompletionScreen(context: Context, routeId: Int) {
        // Any other context type opens nothing.
        if (context is BaseActivity) {
            context.openActivity(
                TourCompletionActivity::class.java,
                true,
                BaseActivity.UP,
                mapOf(TourCompletionActivity.ROUTE_ID to routeId)
            )
        }
    }

    /**
     * Check and show completion screen if conditions are met
     */
    fun checkAndShowCompletion(context: Context, routeId: Int) {
        if (shouldShowCompletionScreen(context, routeId)) {
            showCompletionScreen(context, routeId)
        }
    }
}
