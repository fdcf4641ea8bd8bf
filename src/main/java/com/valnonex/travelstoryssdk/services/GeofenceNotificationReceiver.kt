/*
 * Turns geofence broadcasts into notifications: on an enter or dwell transition, each triggering
 * geofence's request ID is passed to DiscoveryActivity.showNotification, while exits and errors
 * are only logged. A null intent yields no event and so no transition, and nothing is shown.
 */
package com.valnonex.travelstoryssdk.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.valnonex.travelstoryssdk.ui.activities.DiscoveryActivity

class GeofenceNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return

        val geofencingEvent = if (intent != null) {
            GeofencingEvent.fromIntent(intent)
        } else {
            null
        }

        // An error is only printed; execution goes on to the transition check.
        if (geofencingEvent != null && geofencingEvent.hasError()) {
            //handle errors
            val errorMessage = "ERROR CODE ${geofencingEvent.errorCode}"
            println(errorMessage)
        }

        val geofenceTransition = geofencingEvent?.geofenceTransition

        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL || geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            // Get the geofences that were triggered. A single event can trigger
            // multiple geofences.
            val triggeringGeofences = geofencingEvent!!.triggeringGeofences!!
            // One event may list several geofences, and each gets its own showNotification call.
            for (geofence: Geofence in triggeringGeofences) {
                println("${geofence.requestId} was triggered.")
                DiscoveryActivity.showNotification(context.applicationContext, geofence.requestId)
            }
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            println("GEOFENCE EXIT")
        }
    }
}
