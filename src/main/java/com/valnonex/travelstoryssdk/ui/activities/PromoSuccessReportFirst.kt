/*
 * Reports a successful promo code as an event with location for the activity's current route,
 * carrying tour details, the code and its price.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.text.Editable
import com.valnonex.travelstoryssdk.data.TravelStorys

/**
 * Logs first success
 */
internal suspend fun applyPromo(
    activity: PurchaseActivity,
    enteredPromo: Editable,
    priceStr: String?
) {
    // Trailing arguments are key-value pairs; a null priceStr makes !! throw before anything is
    // reported.
    TravelStorys.getInstance().reportEventWithLocation(
        "successful_promo_code",
        activity.route,
        activity,
        "tour_id", activity.route.route.id.toString(),
        "tour_name", activity.route.route.title,
        "tour_organization", activity.route.route.org,
        "promo_code", enteredPromo.toString(),
        "promo_price", priceStr!!
    )
}
