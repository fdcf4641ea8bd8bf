/*
 * Runs the activity's network quality check through its data manager.
 */
package com.valnonex.travelstoryssdk.ui.activities

suspend fun checkAccountNetwork(activity: DiscoveryActivity) {
    activity.dataManager.network.checkNetworkQuality(activity)
}
