package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.Route

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Like logGeotagShared, but it sends share_tour with only the tour fields and no geotag ID.
 */
internal fun logRouteShared(route: Route, activity: BaseActivity) {
    GlobalScope.launch {
        TravelStorys.getInstance().reportEventWithLocation(
            "share_tour",
            route,
            activity,
            "tour_id", route.route.id.toString(),
            "tour_name", route.route.title,
            "tour_organization", route.route.org
        )
    }
}
