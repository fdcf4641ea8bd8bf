/*
 * Starts the route download into the given storage first, then reports a download_tour event. The
 * event holds the tour id, name and organization and uses the adapter's activity for location.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.Route

fun reportDownloadStartedSecond(
    dm: DownloadManager,
    storage: FileManager.Companion.StorageType,
    route: Route,
    adapter: RouteAdapter
) {
    dm.startDownloadingRoute(storage, route)
    // The download call above runs before reporting, so the event is logged after the download is
    // requested.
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
