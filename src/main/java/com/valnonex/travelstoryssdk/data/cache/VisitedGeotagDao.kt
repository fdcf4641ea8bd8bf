/*
 * Room queries for visited geotag records keyed by geotag id; findByGeotagKey returns null for an
 * unvisited id, and REPLACE on insert updates lastVisited for a repeated id.
 */
package com.valnonex.travelstoryssdk.data.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal interface VisitedGeotagDao {
    @Query("SELECT * FROM visited_geotags WHERE id=:geotagId")
    fun findByGeotagKey(geotagId: String): VisitedGeotagEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg visitedGeotags: VisitedGeotagEntity)

    @Query("DELETE FROM visited_geotags WHERE id=:geotagId")
    fun delete(geotagId: String)

    @Query("DELETE FROM visited_geotags")
    fun deleteAll()
}
