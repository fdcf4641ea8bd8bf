package com.valnonex.travelstoryssdk.services

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PushMessagingService : FirebaseMessagingService() {
    private lateinit var broadcaster: LocalBroadcastManager

    override fun onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this)
    }

    /**
     * This only logs the sender, data and notification body, and it displays nothing.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        println("[FMS] From: ${remoteMessage.from}")

        println("[FMS] Message data payload: ${remoteMessage.data}")

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            println("[FMS] Message Notification Body: ${it.body}")
        }
    }
}
