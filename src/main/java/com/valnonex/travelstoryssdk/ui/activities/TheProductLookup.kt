package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.PayloadProductInfo

/**
 * Looks up the product
 *
 * @return Product info or null if not found
 */
internal suspend fun theProduct(activity: PurchaseActivity): PayloadProductInfo? {
    println("[BILLING] Checking product for route: ${activity.route.route.id}")
    // Always uses the activity's current route id, with the same debugDb flag as the bundle
    // lookup.
    return TravelStorys.getInstance().getProductInfo(activity.route.route.id, activity.dataManager.debugDb)
}
