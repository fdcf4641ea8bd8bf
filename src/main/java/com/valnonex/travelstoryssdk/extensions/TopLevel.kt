/*
 * Holds device and ad-ID globals and runs one-time SDK startup. initGlobalData starts a background
 * coroutine that resolves idfa and then registers appLifecycleObserver on the main thread.
 * Meanwhile the caller's thread sets up Segment when a key is configured and requests the FCM
 * token. Both globals are filled in asynchronously, so for a while after the call returns they may
 * still be unset.
 */
package com.valnonex.travelstoryssdk.extensions

import android.content.Context
import android.os.Build

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.segment.analytics.Analytics
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.ui.lifecycle.AppLifecycleObserver

import androidx.lifecycle.ProcessLifecycleOwner

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

const val os: String = "Android"
val osVersion: String = "API ${Build.VERSION.SDK_INT}"
val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"

/**
 * Stays "NOT_SET" until initGlobalData's coroutine stores the ID or a fallback label.
 */
var idfa = "NOT_SET"
/**
 * Reading this before initGlobalData's coroutine assigns it throws
 * UninitializedPropertyAccessException.
 */
lateinit var appLifecycleObserver: AppLifecycleObserver

fun randomString(length: Int) : String {
    val charPool : List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
    // Each character is drawn on its own from the 62-symbol pool, at indices 0..61 because the
    // upper bound is exclusive; a length of 0 or below gives an empty range and an empty string.
    return (1..length)
        .map { kotlin.random.Random.nextInt(0, charPool.size) }
        .map(charPool::get)
        .joinToString("")
}

val Context.isSegmentEnabled: Boolean get() = getString(R.string.segmentAnalyticsKey).isNotEmpty()

fun initGlobalData(context: Context) {
    // Runs on the default dispatcher because fetching the advertising ID blocks and may not be
    // done on the main thread.
    GlobalScope.launch {
        idfa = try {
            AdvertisingIdClient
                .getAdvertisingIdInfo(context)
                .id ?: "NOT_FOUND"
        } catch (e: IOException) {
            "UNKNOWN"
        } catch (e: GooglePlayServicesNotAvailableException) {
            "NOT_AVAILABLE"
        } catch (e: GooglePlayServicesRepairableException) {
            "REPAIRABLE"
        }

        appLifecycleObserver = AppLifecycleObserver(context.applicationContext)
        // Lifecycle observers must be added on the main thread, hence the switch to
        // Dispatchers.Main.
        GlobalScope.launch(Dispatchers.Main) {
            ProcessLifecycleOwner
                .get()
                .lifecycle
                .addObserver(appLifecycleObserver)
        }
    }

    val segmentAnalyticsKey: String = context.getString(R.string.segmentAnalyticsKey)
    if (segmentAnalyticsKey.isNotEmpty()) {
        try {
            val analytics = Analytics
                .Builder(context, segmentAnalyticsKey)
                .trackApplicationLifecycleEvents()
                .recordScreenViews()
                .build()
            Analytics.setSingletonInstance(analytics)
        } catch (e: IllegalStateException) {
            // Reached when a Segment singleton already exists; that instance is reset instead of
            // being replaced.
            Analytics.with(context).reset()
        }
    }

    FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
        if (!task.isSuccessful) {
            println("[NOTIFICATIONS] Get Id failed: ${task.exception}")
            return@OnCompleteListener
        }

        // FCM registration token
        val token = task.result
        println("[NOTIFICATIONS]FCM Token: $token")
    })
}
