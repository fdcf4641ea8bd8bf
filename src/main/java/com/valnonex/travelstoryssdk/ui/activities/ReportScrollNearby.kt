/*
 * Sends a scroll_nearby event through TravelStorys, passing the activity as context.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

suspend fun reportScrollNearby(activity: DiscoveryActivity) {
    TravelStorys.getInstance().reportEvent(
        "scroll_nearby",
        context = activity,
    )
}
