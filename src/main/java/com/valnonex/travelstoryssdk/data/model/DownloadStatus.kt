/*
 * Tracks download progress in three buckets. isFullyDownloaded checks only the totals of required
 * and route, so the total bucket never affects it.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class DownloadStatus(
    var total: DownloadStatusLocation = DownloadStatusLocation(),
    var required: DownloadStatusLocation = DownloadStatusLocation(),
    var route: DownloadStatusLocation = DownloadStatusLocation()
) : Serializable {
    val isFullyDownloaded: Boolean get() {
        if (required.total.downloadAssets != required.total.totalAssets) {
            return false
        }
        return route.total.downloadAssets == route.total.totalAssets
    }
}
