/*
 * Fetches the route named by a product's route key, passing the shared Data singleton along.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.PayloadProductInfo

/**
 * Gets the route for the bundle product
 */
internal suspend fun loadFullRoute(bundleProd: PayloadProductInfo, activity: PurchaseActivity): Boolean {
    // The Boolean comes straight from getRoute; routekey is not checked here.
    return TravelStorys.getInstance().getRoute(bundleProd.routekey, activity, Data.getInstance())
}
