/*
 * Loads the route named by routeKey by delegating to the activity's getRoute.
 */
package com.valnonex.travelstoryssdk.ui.activities

internal suspend fun TourMapActivity.loadRouteImpl(routeKey: String) {
    getRoute(routeKey)
}
