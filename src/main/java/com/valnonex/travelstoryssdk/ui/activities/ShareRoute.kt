package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.Route

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Like shareGeotag, but it sends share_tour with only the tour fields and no geotag ID.
 */
internal fun BaseActivity.shareRoute(route: Route) {
    GlobalScope.launch {
        TravelStorys.getInstance().reportEventWithLocation(
            "share_tour",
            route,
            this@shareRoute,
            "tour_id", route.route.id.toString(),
            "tour_name", route.route.title,
            "tour_organization", route.route.org
        )
    }
}
