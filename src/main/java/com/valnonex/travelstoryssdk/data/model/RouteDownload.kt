package com.valnonex.travelstoryssdk.data.model

/**
 * percentComplete has no default and must always be passed.
 */
data class RouteDownload(
    val route: Route,
    val assets: MutableList<Asset> = mutableListOf(),
    var isDownloading: Boolean = false,
    var percentComplete: Int
) {

    // Each count works on a snapshot of the asset list

    fun getTotalMB(): Long {
        // Sums Asset.size as given; an empty list yields 0.
        return assets.toList().map { it.size }.sum()
    }

    fun getDownloadedMB(): Long {
        return assets.toList().map { it.progress }.sum()
    }

    fun getTotalAssets(): Int {
        return assets.toList().size
    }

    fun getDownloadedAssets(): Int {
        return assets.toList().filter { it.downloaded }.size
    }

}
