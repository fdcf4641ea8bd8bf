package com.valnonex.travelstoryssdk.data

/**
 * Different network for which we may have different experience
 */
enum class NetworkQuality {
    /**
     * NOT_CHECKED is the value Network holds until checkNetworkQuality runs.
     */
    NOT_CHECKED, NO_CONNECTION, LOW_QUALITY, GOOD_QUALITY
}
