/*
 * Reports a completed single-product purchase through the shared TravelStorys singleton and
 * returns its Boolean result.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.PayloadProductInfo

/**
 * Sends the purchase info for the product
 */
internal suspend fun productPurchaseSuccess(activity: PurchaseActivity, product: PayloadProductInfo): Boolean {
    // Same call as the bundle path, but only this product's id is sent, as its string form.
    return TravelStorys.getInstance().sendPurchaseInfo(
        activity.dataManager.user,
        activity,
        product.id.toString(),
        product.iapID,
        product.price
    )
}
