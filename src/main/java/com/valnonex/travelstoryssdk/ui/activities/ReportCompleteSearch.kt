/*
 * Reports a complete_search event to TravelStorys, with the activity as context.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

suspend fun reportCompleteSearch(activity: DiscoveryActivity) {
    TravelStorys.getInstance().reportEvent(
        "complete_search",
        context = activity,
    )
}
