/*
 * Reports a "favorite_tour" event through the TravelStorys singleton, passing the route, the
 * adapter's activity, and the tour id, name and organization as key/value pairs.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.DRO

internal suspend fun RouteAdapter.reportFavoriteTour(route: DRO) {
    TravelStorys.getInstance().reportEventWithLocation("favorite_tour", route, baseActivity, "tour_id", route.id.toString(), "tour_name", route.title, "tour_organization", "0")
}
