/*
 * Follows the same steps as the list variant: getRoute on the key, then the matching entry from
 * Data's routes, or null when it is absent.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.Route

internal suspend fun RouteAdapter.loadRouteFromTour(route: DRO): Route? {
    getRoute(route.key)
    return Data.getInstance().routes[route.key]
}
