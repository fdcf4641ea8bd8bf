/*
 * One row per cancelled geotag id; cancelledOn holds the epoch milliseconds at which CacheManager
 * recorded it.
 */
package com.valnonex.travelstoryssdk.data.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cancelled_geotags")
internal data class CancelledGeotagEntity (
    @PrimaryKey var id: String,
    @ColumnInfo(name = "cancelledOn") var cancelledOn: Long
) { }
