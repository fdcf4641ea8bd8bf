/*
 * Room database holding three tables: download statuses per route, visited geotags and cancelled
 * geotags. DownloadStatus values are stored as JSON through Converters. Callers get one shared
 * instance with CacheDatabase(context) and reach each table through its DAO.
 */
package com.valnonex.travelstoryssdk.data.cache

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [DownloadStatusEntity::class, VisitedGeotagEntity::class, CancelledGeotagEntity::class], version = 1)
@TypeConverters(Converters::class)
internal abstract class CacheDatabase : RoomDatabase() {
    abstract fun dsDao(): DownloadStatusDao
    abstract fun vgDao(): VisitedGeotagDao
    abstract fun cgDao(): CancelledGeotagDao


    companion object {
        private val LOCK = Any()
        @Volatile private var instance: CacheDatabase? = null

        /**
         * The volatile read skips locking once the database is built, and the second check inside
         * the lock keeps two threads from each building one.
         */
        operator fun invoke(context: Context) =
            instance ?: synchronized(LOCK) {
                instance ?: buildDatabase(context).also { instance = it }
            }

        private fun buildDatabase(context: Context)
            = Room.databaseBuilder(
                context,
                CacheDatabase::class.java,
                "ts-cache.db",
            )
            .fallbackToDestructiveMigration()
            .allowMainThreadQueries()
            .build()
    }
}
