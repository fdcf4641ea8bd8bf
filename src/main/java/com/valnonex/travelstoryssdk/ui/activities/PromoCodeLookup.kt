package com.valnonex.travelstoryssdk.ui.activities

import android.text.Editable
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.PromotionCodeInfo

/**
 * Uses the promo code to try to get the route info
 */
internal suspend fun lookupPromo(enteredPromo: Editable, activity: PurchaseActivity): PromotionCodeInfo? {
    // The Editable is read once as a String here; a null result is passed through.
    return TravelStorys.getInstance().getPurchaseCode(enteredPromo.toString(), activity)
}
