/*
 * Handles incoming FCM messages. Every message is logged, and only those whose data holds a
 * "route" or "url" key become a local notification. Those keys are copied as extras onto an intent
 * for LaunchActivity, which is wrapped in a PendingIntent and posted on a default-importance
 * channel with the message's notification body as text.
 */
package com.valnonex.travelstoryssdk.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.ui.activities.LaunchActivity

class PushMessagingService : FirebaseMessagingService() {
    private lateinit var broadcaster: LocalBroadcastManager

    override fun onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this)
    }

    /**
     * Logs the message. One carrying `route` or `url` is shown as a notification that opens
     * LaunchActivity with those extras, as a tapped system-tray notification does.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        println("[FMS] From: ${remoteMessage.from}")

        println("[FMS] Message data payload: ${remoteMessage.data}")

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            println("[FMS] Message Notification Body: ${it.body}")
        }

        // Keeps just the two routing keys and drops other data entries; with neither present, no
        // notification is posted.
        val extras = remoteMessage.data.filterKeys { it == "route" || it == "url" }
        if (extras.isEmpty()) return
        val intent = Intent(this, LaunchActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        // Request code 0 with FLAG_UPDATE_CURRENT gives one shared PendingIntent whose extras each
        // new message replaces.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists has no further effect, so this runs on every
        // message.
        notificationManager.createNotificationChannel(NotificationChannel("PUSH_NOTIFICATION_CHANNEL", "Messages", NotificationManager.IMPORTANCE_DEFAULT))
        // The fixed ID 1 makes each new notification replace the previous one.
        notificationManager.notify(1, NotificationCompat.Builder(this, "PUSH_NOTIFICATION_CHANNEL")
            .setSmallIcon(R.drawable.logo)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(remoteMessage.notification?.body)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build())
    }
}
