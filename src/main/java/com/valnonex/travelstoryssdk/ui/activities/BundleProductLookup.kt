package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.PayloadProductInfo

/**
 * Looks up the product for this route
 *
 * @return Product info or null if the route is unknown
 */
internal suspend fun bundleProductFor(activity: PurchaseActivity, routeKey: String): PayloadProductInfo? {
    // Runs first so that the discRoutes read below sees the refilled map.
    Data.getInstance().refillDRO(activity)
    val bundleRoute = Data.getInstance().discRoutes[routeKey]
    val bundleProd = if (bundleRoute != null) {
        println("[BILLING] Checking product for route: ${bundleRoute.id}")
        TravelStorys.getInstance().getProductInfo(bundleRoute.id, activity.dataManager.debugDb)
    } else {
        // An unknown routeKey returns null without ever calling getProductInfo.
        null
    }
    return bundleProd
}
