/*
 * Splits download counts into internal, external and combined totals, and toString renders them as
 * one progress line.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class DownloadStatusLocation(
    var internal: DownloadStatusData = DownloadStatusData(),
    var external: DownloadStatusData = DownloadStatusData(),
    var total: DownloadStatusData = DownloadStatusData()
) : Serializable {
    override fun toString(): String {
        // Bytes become megabytes with two decimals in the default locale, so 5242880 gives "5.00
        // MB".
        var downloadSize = "${String.format("%.2f", (total.downloadSize.toFloat() / (1024 * 1024)))} MB"

        if (this.internal.downloadAssets == 0 && this.external.downloadAssets == 0) {
            return "0 / ${this.total.totalAssets} $downloadSize"
        }
        // With 3 internal, 2 external, 5 downloaded and 10 in total this gives "5 (3i - 2e) / 10
        // 5.00 MB". When one side is zero, only the other side's count is shown.
        if (this.internal.downloadAssets != 0 && this.external.downloadAssets != 0) {
            return "${this.total.downloadAssets} (${this.internal.downloadAssets}i - ${this.external.downloadAssets}e) / ${this.total.totalAssets}  $downloadSize"
        } else if (this.internal.downloadAssets != 0) {
            // There are only assets wrt the internal storage.
            return "${this.internal.downloadAssets}i / ${this.total.totalAssets}  $downloadSize"
        } else {
            return "${this.external.downloadAssets}e / ${this.total.totalAssets}  $downloadSize"
        }
    }
}
