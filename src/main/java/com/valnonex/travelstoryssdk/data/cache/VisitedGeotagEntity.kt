/*
 * One row per visited geotag id; lastVisited holds the epoch milliseconds of the latest recorded
 * visit.
 */
package com.valnonex.travelstoryssdk.data.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "visited_geotags")
internal data class VisitedGeotagEntity (
    @PrimaryKey var id: String,
    @ColumnInfo(name = "lastVisited") var lastVisited: Long
) { }
