/*
 * Wraps a route load in a progress message: the activity fetches the route only when its cache
 * returns null, then the preview opens.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import com.valnonex.travelstoryssdk.data.model.DRO

internal suspend fun RouteAdapter.showRouteThenPreview(route: DRO) {
    baseActivity.showProgress("Loading Tour. Please wait...")
    if (baseActivity.getRouteFromCache(route.key) == null) baseActivity.getRoute(route.key)
    baseActivity.hideProgress()
    loadPreview(route)
}
