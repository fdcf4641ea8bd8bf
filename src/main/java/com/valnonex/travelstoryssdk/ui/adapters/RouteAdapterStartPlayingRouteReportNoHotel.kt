/*
 * Logs a play_tour event for a route, with no hotel id, naming the first track.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.Route

fun reportPlayStartedNoHotel(
    route: Route,
    adapter: RouteAdapter
) {
    TravelStorys.getInstance().reportEventWithLocation(
        "play_tour",
        route,
        adapter.baseActivity,
        "tour_id",
        route.route.id.toString(),
        "tour_name",
        route.route.title,
        "tour_organization",
        route.route.org,
        "track_name",
        route.tracks[0].title
    )
}
