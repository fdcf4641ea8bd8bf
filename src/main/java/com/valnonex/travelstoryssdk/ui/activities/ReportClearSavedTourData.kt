package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

/**
 * Logs the clear-saved-tour-data action under the "clear_saved_tour_data" event name.
 */
fun MoreOptionsActivity.reportClearSavedTourData() {
    TravelStorys.getInstance().reportEvent(
        eventName = "clear_saved_tour_data",
        activity = this
    )
}
