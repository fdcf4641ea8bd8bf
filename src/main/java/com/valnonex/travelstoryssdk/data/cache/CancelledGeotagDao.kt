/*
 * Room queries for cancelled geotag records, keyed by the geotag id string; inserting an id that
 * already exists replaces its row and its cancelledOn time.
 */
package com.valnonex.travelstoryssdk.data.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal interface CancelledGeotagDao {
    @Query("SELECT * FROM cancelled_geotags WHERE id=:geotagId")
    fun findByGeotagId(geotagId: String): CancelledGeotagEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg cancelledGeotags: CancelledGeotagEntity)

    @Query("DELETE FROM cancelled_geotags WHERE id=:geotagId")
    fun delete(geotagId: String)

    @Query("DELETE FROM cancelled_geotags")
    fun deleteAll()
}
