/*
 * Persists SDK settings and the DataManager in Android SharedPreferences. Each setting is a
 * property backed by a DelegatesExt preference delegate, with its own key and default. The
 * DataManager is stored whole as Gson JSON under one key in the "default" file, and it is read
 * back from that same entry.
 */
package com.valnonex.travelstoryssdk.data

import android.content.Context

import com.google.gson.Gson
import com.valnonex.travelstoryssdk.data.manager.DataManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.manager.FileManager.Companion.StorageType
import com.valnonex.travelstoryssdk.data.model.User
import com.valnonex.travelstoryssdk.extensions.DelegatesExt

class Preferences(val context: Context) {
    /**
     * The default is chosen once, when this object is built: EXTERNAL if FileManager reports
     * external memory available, otherwise INTERNAL.
     */
    var storageType: StorageType by DelegatesExt.preference(
        context,
        "storageType",
        if (FileManager.getInstance(context).isExternalMemoryAvailable()) {
            StorageType.EXTERNAL
        } else {
            StorageType.INTERNAL
        }
    )
    var user: User by DelegatesExt.preference(context, "tsUser", User.NONE)
    var tid: Int by DelegatesExt.preference(context, "tsTID", 0)
    var developerMode: Boolean by DelegatesExt.preference(context, "tsDevMode", false)
    var debugDb: Boolean by DelegatesExt.preference(context, "tsDebugDb", false)
    var analyticsToast: Boolean by DelegatesExt.preference(context, "tsAnalyticsToast", false)
    var downloadedRoutes: List<String> by DelegatesExt.preference(context, "downloadedRoutes", listOf<String>())

    fun saveDataManager(dataManager: DataManager, synchronously: Boolean = false) {
        with(context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()) {
            val json = Gson().toJson(dataManager)
            // commit writes to disk before returning and blocks the caller. apply updates the
            // in-memory values at once and writes to disk in the background.
            if (synchronously) {
                putString("dataManager", json).commit()
            } else {
                putString("dataManager", json).apply()
            }

        }
    }

    fun retrieveDataManager(): DataManager? {
        val preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE)
        val gson = Gson()
        val json = preferences.getString("dataManager", "")
        // A missing or empty entry gives null. Malformed JSON makes Gson throw instead.
        return if (json != null && json.isNotEmpty()) {
            gson.fromJson(json, DataManager::class.java)
        } else {
            null
        }
    }


}
