/*
 * Wraps a Route with a mutable asset list, a downloading flag and a percent value, and derives
 * total size, summed progress and counts of all and downloaded assets.
 */
package com.valnonex.travelstoryssdk.data.model

data class RouteDownload(
    val route: Route,
    val assets: MutableList<Asset> = mutableListOf(),
    var isDownloading: Boolean = false,
    var percentComplete: Int = 0
) {

    // Each count works on a snapshot of the asset list

    val totalMB: Long get() = assets.toList().map { it.size }.sum()

    fun getDownloadedMB(): Long {
        return assets.toList().map { it.progress }.sum()
    }

    val totalAssets: Int get() = assets.toList().size

    val downloadedAssets: Int get() = assets.toList().filter { it.downloaded }.size

}
