/*
 * Reports a share_geotag event on a background coroutine, passing the route and activity plus
 * key/value pairs for the tour ID, title, organization and the geotag's ID.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.Route

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun logGeotagShared(route: Route, activity: BaseActivity, geotag: Geotag) {
    GlobalScope.launch {
        // The arguments after the activity alternate between a key and its value.
        TravelStorys.getInstance().reportEventWithLocation(
            "share_geotag",
            route,
            activity,
            "tour_id", route.route.id.toString(),
            "tour_name", route.route.title,
            "tour_organization", route.route.org,
            "geotag_id", geotag.id.toString()
        )
    }
}
