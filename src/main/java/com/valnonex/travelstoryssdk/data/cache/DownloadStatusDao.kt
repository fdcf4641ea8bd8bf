package com.valnonex.travelstoryssdk.data.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal interface DownloadStatusDao {
    @Query("SELECT * FROM download_statuses")
    fun getAll(): List<DownloadStatusEntity>

    /**
     * routeKey is the primary key, so this matches at most one row, or returns null if none.
     */
    @Query("SELECT * FROM download_statuses WHERE routeKey=:routeKey")
    fun findByRouteKey(routeKey: String): DownloadStatusEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg downloadStatuses: DownloadStatusEntity)

    /**
     * Deleting an absent route key changes nothing.
     */
    @Query("DELETE FROM download_statuses WHERE routeKey=:routeKey")
    fun delete(routeKey: String)

}
