/*
 * Reports a completed bundle purchase through the shared TravelStorys singleton and returns its
 * Boolean result.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.PurchaseBundle

/**
 * Sends the purchase info for the bundle
 */
internal suspend fun bundlePurchaseSuccess(activity: PurchaseActivity, item: PurchaseBundle): Boolean {
    // Product ids are sent as one comma-joined string, so a list of 12 and 40 becomes "12,40".
    return TravelStorys.getInstance().sendPurchaseInfo(
        activity.dataManager.user,
        activity,
        item.products.joinToString(","),
        item.iapID,
        item.price
    )
}
