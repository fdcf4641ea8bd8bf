package com.valnonex.travelstoryssdk.ui.activities

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationServices
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.DROGroup
import com.valnonex.travelstoryssdk.data.model.GoogleMapKml
import com.valnonex.travelstoryssdk.databinding.ActivityDiscoveryBinding
import com.valnonex.travelstoryssdk.ui.controllers.RouteMapController
import kotlinx.coroutines.CoroutineScope

class DiscoveryActivity : BaseActivity(), CoroutineScope {

    private var dark = false

    internal lateinit var routeMapController: RouteMapController
    private lateinit var geofencingClient: GeofencingClient
    internal lateinit var binding: ActivityDiscoveryBinding
    private val groups = mutableListOf<DROGroup>()

    fun sortDROs(dros: List<DRO>) {
        class DroSortEntry(val dro: DRO, val distance: Double, val lat: Double, val lng: Double, var grouped: Boolean)

        val sortedDros = mutableListOf<DroSortEntry>()
        for (dro in dros) {
            val lat: Double
            val lng: Double
            val distance: Double
            /**
             * When regression.b is 0.0 the route's own point is used and its distance is 0, so it
             * sorts ahead of every consolidated route.
             */
            if (dro.regression.b == 0.0) {
                val loc = Location("")
                loc.latitude = dro.lat
                loc.longitude = dro.lng
                lat = dro.lat
                lng = dro.lng
                distance = 0.0
            } else {
                // consolidate must run before closestCoordinate and distance are read, since those
                // supply this entry's position and sort key.
                dro.consolidate(context = this)
                val closestCoordinate = dro.closestCoordinate
                distance = dro.distance
                lat = closestCoordinate.latitude
                lng = closestCoordinate.longitude
            }
            sortedDros.add(DroSortEntry(dro, distance, lat, lng, false))
        }
        // Ascending distance means the nearest ungrouped route always becomes the next group
        // anchor.
        sortedDros.sortBy { it.distance }
        // Greedy clustering: every route joins exactly one group, either as its anchor or as a
        // member of the first earlier anchor within range.
        for (i in sortedDros.indices) {
            if (!sortedDros[i].grouped) {
                sortedDros[i].grouped = true
                val groupOrigin = Location("")
                groupOrigin.latitude = sortedDros[i].lat
                groupOrigin.longitude = sortedDros[i].lng

                // The group takes its anchor's distance and position; later members do not move
                // the anchor.
                val group = DROGroup(sortedDros[i].distance, mutableListOf(sortedDros[i].dro), groupOrigin, "", "")

                for (n in 1 until sortedDros.size) {
                    // Already-grouped routes are skipped, so a route within range of two anchors
                    // stays with the nearer, earlier one.
                    if (i != n && !sortedDros[n].grouped) {
                        val dro = sortedDros[n]
                        val droLocation = Location("")
                        droLocation.latitude = dro.lat
                        droLocation.longitude = dro.lng
                        // about 30 miles, in meters
                        if (group.anchor.distanceTo(droLocation) < 48280.2) {
                            group.includedDROs.add(dro.dro)
                            sortedDros[n].grouped = true
                        }
                    }
                }

                groups.add(group)
            }
        }
    }

    // Creates geofences for up to 20 groups of nearby routes
    fun createGeofenceFromDros() {
        // Without background location no channel or geofence is set up, and groups stays unfilled;
        // the prompt appears only in developer mode.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (dataManager.developerMode) {
                val activity = this
                showError("Geofences not created", "Please change location status to Always", "Later",
                    "Change Location Settings", {
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION
                            ),
                            1
                        )
                        activity.editor.putBoolean("backgroundNotification", false).commit()
                    }, {
                        println("User Denied Background Location")
                    })
            }
            return
        }
        // With the notifications preference off, nothing is registered.
        if (!sharedPrefs().getBoolean("notifications", false)) {
            return
        }
        geofencingClient = LocationServices.getGeofencingClient(this)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val name: CharSequence = getString(R.string.app_name)
        val description: String = getString(R.string.app_name)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        // The channel must exist before geofence notifications can post on it; creating it again
        // with the same id updates the existing channel.
        val channel = NotificationChannel("REMINDER_NOTIFICATION_CHANNEL", name, importance)
        channel.description = description
        notificationManager.createNotificationChannel(channel)

        // Clears geofences registered through this pending intent so repeated runs replace them
        // instead of adding more.
        geofencingClient.removeGeofences(geofencePendingIntent).addOnSuccessListener {
            println("Nuked geofences")
        }

        if (sharedPrefs().getBoolean("notifications", false)) {
            requestBackgroundLocation()
        }

        if (sharedPrefs().getBoolean("notifications", false)) {

            val regularDros = mutableListOf<DRO>()
            val rampDros = mutableListOf<DRO>()
            // This fills groups, which the map controller also receives.
            sortDROs(Data.getInstance().getSortedRoutes(context = this))

            // At most 20 geofences; because groups follow ascending distance, these are the
            // nearest 20 groups.
            for (i in 0 until 20) {
                if (i < groups.size) {
                    val group = groups[i]
                    createGeofence(group, geofencingClient)
                }
            }
        }

        if(dataManager.developerMode) {
        }
    }

    fun inAppReview() {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                }
            } else {
                // There was some problem, log the error.
                Log.d("Error: ", task.exception.toString())
            }
        }
    }

    private fun setupMapView(savedInstanceState: Bundle?) {

        // Runs before the controller is built so groups is filled when passed as dros; if it
        // returned early, the map gets no groups.
        createGeofenceFromDros()

        var kml: GoogleMapKml? = null

        // An empty stored string means no itinerary, and kml stays null.
        val kmlIsEmpty = sharedPrefs().getString("itin_kml", "") == ""
        if(!kmlIsEmpty) {
            kml = Gson().fromJson(sharedPrefs().getString("itin_kml",""), GoogleMapKml::class.java)
        }

        // Both branches differ only in the dark flag.
        if(dark) {
            routeMapController = RouteMapController(
                baseActivity = this@DiscoveryActivity,
                fragment = null,
                mapStyle = null,
                developerMode = dataManager.developerMode,
                drosList = Data.getInstance().getSortedRoutes(context = this), dros = groups, applyUserLocation = true,
                showAdminRegions = false, dark = true, kml = kml)
        } else {
            routeMapController = RouteMapController(
                baseActivity = this@DiscoveryActivity,
                fragment = null,
                mapStyle = null,
                developerMode = dataManager.developerMode,
                drosList = Data.getInstance().getSortedRoutes(context = this), dros = groups, applyUserLocation = true,
                showAdminRegions = false, dark = false, kml = kml)
        }

        // MapView needs its lifecycle onCreate forwarded before getMapAsync can deliver the map.
        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.getMapAsync(routeMapController)
    }

}
