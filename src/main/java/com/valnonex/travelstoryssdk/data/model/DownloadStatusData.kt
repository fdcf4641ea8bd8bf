/*
 * Counts for one part of a download: bytes, assets downloaded and assets expected.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class DownloadStatusData(
    var downloadSize: Long = 0,
    var downloadAssets: Int = 0,
    var totalAssets: Int = 0,
) : Serializable
