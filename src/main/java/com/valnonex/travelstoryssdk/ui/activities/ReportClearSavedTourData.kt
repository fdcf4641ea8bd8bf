/*
 * Sends the "clear_saved_tour_data" event through TravelStorys.getInstance(), passing the calling
 * MoreOptionsActivity as context.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

fun MoreOptionsActivity.reportClearSavedTourData() {
    TravelStorys.getInstance().reportEvent(
        event = "clear_saved_tour_data",
        context = this
    )
}
