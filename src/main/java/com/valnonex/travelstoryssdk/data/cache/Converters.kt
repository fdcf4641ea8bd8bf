/*
 * Lets Room store DownloadStatus as a JSON text column through Gson: fromString decodes and
 * jsonToDownloadStatus encodes, and null passes through unchanged both ways.
 */
package com.valnonex.travelstoryssdk.data.cache

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.valnonex.travelstoryssdk.data.model.DownloadStatus

internal class Converters {
    @TypeConverter
    fun fromString(value: String?): DownloadStatus? {
        return value?.let { Gson().fromJson(value, DownloadStatus::class.java) }
    }

    @TypeConverter
    fun jsonToDownloadStatus(ds: DownloadStatus?): String? {
        return ds?.let { Gson().toJson(it) }
    }
}
