package com.valnonex.travelstoryssdk.ui.activities

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.animation.Animation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.libraries.places.api.net.PlacesClient
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.DROGroup
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.databinding.ActivityDiscoveryBinding
import com.valnonex.travelstoryssdk.services.GeofenceNotificationReceiver
import com.valnonex.travelstoryssdk.ui.adapters.RouteAdapter
import com.valnonex.travelstoryssdk.ui.controllers.RouteMapController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.util.ArrayList
import java.util.LinkedList
import java.util.Queue
import kotlin.coroutines.CoroutineContext

class DiscoveryActivity : BaseActivity(), CoroutineScope {

    companion object {
        const val TAG = "DiscoveryActivity"
    }

    // Application state vars
    private var lastScrollEventTime: Long = 0
    private val scrollDebounceTime = 1000L

    // Application State Vars
    private var searchDisplayed = false
    private lateinit var animFadeIn: Animation
    private lateinit var animFadeOut: Animation
    var showAlert = false
    var dark = false

    // Geofence Stuff
    lateinit var routeMapController: RouteMapController
    private var geofenceList: MutableList<Geofence> = mutableListOf()
    private lateinit var geofencingClient: GeofencingClient
    lateinit var binding: ActivityDiscoveryBinding
    // Coroutines
    lateinit var masterJob: Job
    /**
     * Coroutines launched in this scope run on the main thread and are all cancelled when
     * masterJob is cancelled; masterJob must be assigned before the first launch.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob

    // Places API
    private lateinit var placesClient: PlacesClient
    private lateinit var mMessageReceiver: BroadcastReceiver

    // Opens the feedback web view for the URL sent in a broadcast
    private val feedbackWebViewReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a missing url extra is ignored.
            intent?.getStringExtra("url")?.let { url ->
                showFeedbackWebView(url)
            }
        }
    }


    /**
     * Built lazily, so the notification text reads the activity title on first use; later title
     * changes never reach it.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(applicationContext, GeofenceNotificationReceiver::class.java)
            .putExtra(
                "title",
                "There is a tour near you!"
            )
            .putExtra(
                "text",
                title.toString() + " is near you."
            )
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its
        // extras; FLAG_IMMUTABLE is needed for newer Android versions to accept it.
        PendingIntent.getBroadcast(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    // Route data management
    private var downloadCount = 0
    private var downloadQueue: Queue<Route> = LinkedList<Route>()

    //Recycler View Vars
    private lateinit var viewAdapter: RouteAdapter
    private lateinit var viewManager: RecyclerView.LayoutManager

    var groups: List<DROGroup> = ArrayList()

    private lateinit var routeArray: List<DRO>
}
