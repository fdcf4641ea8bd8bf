/*
 * Starts downloading a route into the chosen storage and then logs a download_tour event. The
 * event carries the route's id, title and organization, with the adapter's activity passed for
 * location.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.Route

fun reportDownloadStarted(
    dm: DownloadManager,
    storage: FileManager.Companion.StorageType,
    route: Route,
    adapter: RouteAdapter
) {
    dm.startDownloadingRoute(storage, route)
    // The arguments after the activity are alternating key and value strings, so every key must be
    // followed by its value.
    TravelStorys.getInstance().reportEventWithLocation(
        "download_tour",
        route,
        adapter.baseActivity,
        "tour_id",
        route.route.id.toString(),
        "tour_name",
        route.route.title,
        "tour_organization",
        route.route.org
    )
}
