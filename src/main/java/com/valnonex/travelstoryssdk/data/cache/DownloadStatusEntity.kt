/*
 * One row per route key; the ds column holds that route's DownloadStatus, serialized to JSON by
 * Converters.
 */
package com.valnonex.travelstoryssdk.data.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.valnonex.travelstoryssdk.data.model.DownloadStatus

@Entity(tableName = "download_statuses")
internal data class DownloadStatusEntity(
    @PrimaryKey @ColumnInfo(name = "routeKey") var routeKey: String,
    @ColumnInfo(name = "ds") var ds: DownloadStatus
) { }
