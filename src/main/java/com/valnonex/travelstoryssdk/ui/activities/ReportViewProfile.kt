/*
 * Checks network quality first, then reports a view_profile event to TravelStorys.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

suspend fun reportViewProfile(activity: DiscoveryActivity) {
    activity.dataManager.network.checkNetworkQuality(activity)
    TravelStorys.getInstance().reportEvent(
        "view_profile",
        context = activity,
    )
}
