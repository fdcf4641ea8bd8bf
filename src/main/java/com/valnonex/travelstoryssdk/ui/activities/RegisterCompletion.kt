/*
 * Reports that a visitor has completed a route, then shows the outcome in the activity on the main
 * thread.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Register visitor completion with the API.
 */
internal fun TourMapActivity.registerCompletionImpl(scope: CoroutineScope, completionistId: Int, routeId: Int) {
    val travelStorys = TravelStorys.getInstance()
    // This runs synchronously on the caller's thread, and showCompletionImpl reads its response.
    val result = travelStorys.registerVisitorThresholdComplete(completionistId, this@registerCompletionImpl)
    // The alert work goes to Dispatchers.Main because showCompletionImpl saves a flag and shows
    // dialogs.
    scope.launch(Dispatchers.Main) {
        showCompletionImpl(result, routeId)
    }
}
