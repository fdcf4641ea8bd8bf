/*
 * Logs a play_tour event with the route's id, title and organization, the given hotel id and the
 * first track's title.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.Route

fun reportPlayStarted(
    route: Route,
    adapter: RouteAdapter,
    hotelId: String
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
        "hotel_id",
        hotelId,
        "track_name",
        route.tracks[0].title
    )
}
