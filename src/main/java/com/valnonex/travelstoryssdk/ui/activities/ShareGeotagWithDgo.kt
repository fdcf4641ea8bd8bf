package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.DGO
import com.valnonex.travelstoryssdk.data.model.Route

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Sends the same share_geotag event as logGeotagShared, so reports cannot tell the two apart. The
 * geotag ID is taken from the DGO's geotag.
 */
internal fun logDgoShared(route: Route, activity: BaseActivity, dgo: DGO) {
    GlobalScope.launch {
        TravelStorys.getInstance().reportEventWithLocation(
            "share_geotag",
            route,
            activity,
            "tour_id", route.route.id.toString(),
            "tour_name", route.route.title,
            "tour_organization", route.route.org,
            "geotag_id", dgo.geotag.id.toString()
        )
    }
}
