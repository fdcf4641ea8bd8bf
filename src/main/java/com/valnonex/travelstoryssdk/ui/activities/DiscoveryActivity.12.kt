package com.valnonex.travelstoryssdk.ui.activities

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.DROGroup
import com.valnonex.travelstoryssdk.databinding.ActivityDiscoveryBinding
import java.util.ArrayList
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope

open class DiscoveryActivity : BaseActivity(), CoroutineScope {

    private lateinit var binding: ActivityDiscoveryBinding
    private var deepLinkPOI: Long = 0
    private var scrollChange = 0

    var sessionType = ""

    private var geofenceList: MutableList<Geofence> = ArrayList()

    /**
     * Created once and reused, so every registration targets the same receiver intent.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(this, GeofenceBroadcastReceiver::class.java)
        PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getGeofencingRequest(): GeofencingRequest {
        return GeofencingRequest.Builder().apply {
            // Fires at once for regions the device is already inside when added.
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            addGeofences(geofenceList)
        }.build()
    }

    fun createGeofence(
        group: DROGroup,
        geofencingClient: GeofencingClient
    ) {
        // A negative radius means no geofence is wanted for this group.
        if (group.getRadius(this) < 0)
            return

        val lat: Double = group.anchor.latitude
        val lon: Double = group.anchor.longitude

        // NaN coordinates would give an invalid circular region, so the group is skipped.
        if (lat.isNaN() || lon.isNaN() || lat == null || lon == null)

            return

        // The list only grows, so each call resubmits every geofence added so far, not just this
        // one.
        geofenceList.add(
            Geofence.Builder()
                .setRequestId(group.identifier) // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setCircularRegion(
                    group.anchor.latitude,
                    group.anchor.longitude,
                    group.getRadius(this).toFloat()
                )
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(
                    Geofence.GEOFENCE_TRANSITION_ENTER
                            or Geofence.GEOFENCE_TRANSITION_EXIT
                            or Geofence.GEOFENCE_TRANSITION_DWELL
                )
                .setNotificationResponsiveness(
                    1000 * 60 * 1
                )
                .setLoiteringDelay(
                    1000 * 10
                )
                .build()
        )

        // Saved by request id so showNotification can later build the notification from the id
        // alone.
        editor.putString(group.identifier + "_title", group.title).commit()
        editor.putString(group.identifier + "_body", group.body).commit()

        // Without background location permission the geofence is only queued and its text saved,
        // never registered.
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            geofencingClient.addGeofences(getGeofencingRequest(), geofencePendingIntent)?.run {
                addOnSuccessListener {
                    // Geofences added
                    println("succesfully added ${group.identifier}'s geofence")
                }
                addOnFailureListener {
                    // Failed to add geofences
                    println("failed to add ${group.identifier}s geofence.")
                }
            }
        }
    }

    private fun showFeedbackWebView(url: String, replaceActivity: Boolean = false) {
        // Opened after a 300 ms delay on the main thread.
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            openActivity(
                WebViewActivity::class.java,
                !replaceActivity,
                0,
                mapOf("url" to url)
            )
        }, 300L)
    }

    /**
     * Check if there's a pending feedback URL to show
     */
    private fun checkForPendingFeedbackUrl() {
        val pendingUrl = sharedPrefs().getString("pending_feedback_url", null)
        if (pendingUrl != null) {
            // Clear the pending URL
            sharedPrefs().edit().remove("pending_feedback_url").apply()
            // Show the feedback WebView
            showFeedbackWebView(pendingUrl, false)
        }
    }

    companion object {
        fun removeGeofences(
            context: Context,
            triggeringGeofenceList: List<Geofence>
        ) {
            val geofencingClient =
                LocationServices.getGeofencingClient(context)

            val geofenceIdList = mutableListOf<String>()

            // map is used only for its side effect of collecting request ids.
            triggeringGeofenceList.map {
                geofenceIdList.add(it.requestId)
            }

            geofencingClient.removeGeofences(geofenceIdList)?.run {
                addOnSuccessListener {
                    // Geofences removed
                    println("removed triggered geofence.")
                }
            }
        }

        fun showNotification(context: Context?, message: String)
        {
            // The generator is seeded with a fixed value, so this yields the same id on every
            // call, somewhere in 1590–1618.
            var notificationId: Int = Random(1589).nextInt(
                1,
                30
            ) + 1589

            // Stored under "<message>_id"; message is the geofence request id used as the key
            // prefix for the title and body saved in createGeofence.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("${message}_id", notificationId).commit()

            println("[GEOFENCES] message: $message")

            val resultIntent = Intent(context, LaunchActivity::class.java)
            resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            resultIntent.putExtra("nearby_notification", true)

            resultIntent.putExtra("tours", message)

            val stackbuilder = TaskStackBuilder.create(context)
            stackbuilder.addNextIntentWithParentStack(resultIntent)

            // Request code 0 with FLAG_UPDATE_CURRENT means each call updates the extras of one
            // shared PendingIntent rather than making a new one.
            val resultPendingIntent: PendingIntent? = stackbuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            // Falls back to an empty title or body when createGeofence never stored one for this
            // id.
            val notificationTitle =
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                    "${message}_title",
                    ""
                )!!

            val notificationBody =
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                    "${message}_body",
                    ""
                )!!

            // context must be non-null here or this throws.
            val builder = NotificationCompat.Builder(context!!.applicationContext, "REMINDER_NOTIFICATION_CHANNEL")
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(notificationTitle)
                .setContentText(notificationBody)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notificationBody))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // The key "<message>" holds the time in seconds this notification was last shown;
            // empty means never shown.
            val previousNotification = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(message, "")

            val currentTime = System.currentTimeMillis()
            val unixTime = currentTime / 1000

            if (previousNotification == "") {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(message, unixTime.toString()).commit()

                notificationManager.notify(notificationId, builder.build())
            } else {
                val previousNotificationAbove = previousNotification!!.toInt()

                // 604800 s is seven days. Example: shown at 1,000,000 s, it is shown again only
                // after 1,604,800 s.
                val weekFromPreviousNotification = previousNotificationAbove + 604800

                println("[GEOFENCES] week from last trigger: $weekFromPreviousNotification")

                if (unixTime > weekFromPreviousNotification) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(message, unixTime.toString()).commit()

                    notificationManager.notify(notificationId, builder.build())

                    val geofencingClient =
                        LocationServices.getGeofencingClient(context)

                    // The triggered geofence is removed whether or not the notification is shown,
                    // so each fence fires at most once per registration.
                    geofencingClient.removeGeofences(listOf(message))?.run {
                        addOnSuccessListener {
                            // Geofences removed
                            println("removed triggered geofence.")
                        }
                    }
                } else {
                    println("Not showing $message notification.")

                    val geofencingClient =
                        LocationServices.getGeofencingClient(context)

                    geofencingClient.removeGeofences(listOf(message))?.run {
                        addOnSuccessListener {
                            // Geofences removed
                            println("removed triggered geofence.")
                        }
                    }
                }
            }
        }
    }

    fun clearSearchBox(view: View) {
        binding.searchText.text.clear()
    }

    override fun onResume() {
        super.onResume()
        checkForPendingFeedbackUrl()
    }

    override fun onRestart() {
        super.onRestart()
    }

    fun noClick(view: View) {

    }

    protected open fun launchRoute() {
        Data.instance.routes[deepLinkRoute]?.let {
            if (it.linkEnabled()) {
                openActivity(
                    PreviewActivity::class.java,
                    true,
                    0,
                    mapOf("routeKey" to it.routeKey)
                )
            }
        }
        // Cleared even when the route is missing or its link is disabled, so a deep link is used
        // only once.
        deepLinkRoute = ""
    }

}
