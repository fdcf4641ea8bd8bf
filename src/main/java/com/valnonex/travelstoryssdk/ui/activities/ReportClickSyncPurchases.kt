/*
 * Reports "click_sync_purchases" through TravelStorys.getInstance(); it only records the event and
 * starts no sync itself.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

fun MoreOptionsActivity.reportClickSyncPurchases() {
    TravelStorys.getInstance().reportEvent(
        event = "click_sync_purchases",
        context = this
    )
}
