/*
 * Supplies Google Maps info-window views for markers and handles taps on those windows, choosing
 * behaviour from the type or string value of each marker's tag. When a window is about to show,
 * getInfoWindow returns null so the map uses getInfoContents. For a Geotag tag, it also broadcasts
 * the geotag's coordinates under the "switchLocation" action. A tap either broadcasts, opens an
 * activity or, for DRO routes, checks the network off the main thread before deciding whether to
 * open the preview. Navigation and dialogs happen only when the context is a BaseActivity.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.valnonex.travelstoryssdk.data.NetworkQuality
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.model.DGO
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.MarkerItem
import com.valnonex.travelstoryssdk.databinding.ViewMapInfoWindowBinding
import com.valnonex.travelstoryssdk.ui.activities.BaseActivity
import com.valnonex.travelstoryssdk.ui.activities.GeotagPreviewActivity
import com.valnonex.travelstoryssdk.ui.activities.PreviewActivity
import com.valnonex.travelstoryssdk.ui.activities.TourGeotagActivity

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * When routeKey is null, tapping a Geotag only broadcasts its id and opens no page.
 */
class MapInfoWindowAdapter(val context: Context, val routeKey: String?) : GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener, CoroutineScope {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var clickedClusterItem: MarkerItem? = null
    /**
     * Replaced with a new job at the start of every info-window click, before launch reads
     * coroutineContext, so coroutines run on the main dispatcher under that job.
     */
    lateinit var masterJob: Job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob

    override fun getInfoContents(marker: Marker): View? {
        val binding = ViewMapInfoWindowBinding.inflate(inflater,null, false)

        binding.title.text = marker.title
        binding.subtitle.text = marker.snippet
        println("Marker's tag is $marker.tag")
        // The arrow hint is hidden for null and "purchase" tags, which onInfoWindowClick turns
        // into no navigation.
        if (marker.tag == null || marker.tag == "purchase") {
            println("Marker's Tag is null.")
            binding.arrow.visibility = View.GONE
        }
        if (marker.tag is Geotag) {
            // Untouchable geotags show only the title: no arrow and an emptied subtitle.
            if (!(marker.tag as Geotag).touchable) {
                binding.arrow.visibility = View.GONE
                binding.subtitle.text = ""
            }
        }
        if (marker.tag == "disabled") {
            binding.arrow.visibility = View.GONE
        }

        // A "label" tag hides the inflated root view, so the window carries no visible content.
        if (marker.tag == "label")
            binding.root.visibility = View.GONE
        return binding.root
    }

    /**
     * Returning null lets the map frame the view from getInfoContents. This method is used only to
     * broadcast the shown geotag's position as "lat,lng", for example "44.5,-123.2".
     */
    override fun getInfoWindow(marker: Marker): View? {
        println("INFO WINDOW SHOWN")
        if (marker.tag is Geotag) {
            val geotag = marker.tag as Geotag

            //Broadcast the coordinates of the shown geotag.
            val intent = Intent("switchLocation")
            intent.putExtra("coordinates", "${geotag.lat},${geotag.lng}")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
        return null
    }

    override fun onInfoWindowClick(marker: Marker?) {

        masterJob = Job(null)

        println("The Marker Tag is ${marker?.title}")
        if (marker != null) {
            println("The maker tag is ${marker.tag}")
        }
        if (marker == null) {
            return
        }
        // Untagged, label and disabled markers stop here; disabled ones first tell the user the
        // site comes with the tour purchase.
        if (marker.tag == null) {
            return
        }

        //Next, we check if the marker is a label, if so, return
        if (marker.tag == "label") {
            return
        }

        if (marker.tag == "disabled") {
            Toast.makeText(
                context,
                "Access to this site is included with the purchase of this tour.",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        if (marker.tag is Geotag) {
            println("The marker tag is geotag")
            //We've clicked on the geotag (poi)
            val geotag = marker.tag as Geotag

            //Broadcast the id of the clicked geotag.
            val intent = Intent("switchLocation")
            // Listeners of "switchLocation" get a "geotag" id extra here, where getInfoWindow
            // sends a "coordinates" extra.
            intent.putExtra("geotag", geotag.id)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

            //If the geotag is touchable, load the corresponding tour geotag page.
            if (context is BaseActivity && routeKey != null && geotag.touchable) {
                context.openActivity(
                    TourGeotagActivity::class.java,
                    true,
                    params = mapOf("routeKey" to routeKey, "geotag" to geotag)
                )
            }
        }

        if (marker.tag is DRO) {

            val route: DRO = marker.tag as DRO

            if (context is BaseActivity) {
                //Refresh the network quality and report the tour selection
                launch {
                    // The network check and event report run on the IO dispatcher. The code below
                    // resumes on the main thread only after both finish, so it reads the refreshed
                    // network quality.
                    withContext(Dispatchers.IO) {
                        context.dataManager.network.checkNetworkQuality(context)
                        TravelStorys.getInstance().reportEventWithLocation(
                            "select_tour_on_map",
                            route,
                            context,
                            "tour_id",
                            route.id.toString(),
                            "tour_name",
                            route.title,
                            "tour_organization",
                            "0"
                        )
                    }
                val downloadManager = DownloadManager.getInstance(context)
                println("NETWORK QUALITY: ${context.dataManager.network.quality}")
                downloadManager.checkDownloadStatus(route.key)

                // The preview opens when the route is linkable, public and the network is good, or
                // when Data already holds the route under its key whatever the network; for
                // example, a private route already in Data still opens offline. Otherwise, low
                // quality shows a warning whose positive action opens the preview anyway, and
                // anything else shows a no-connection error.
                if ((route.linkEnabled() && !route.private && context.dataManager.network.quality == NetworkQuality.GOOD_QUALITY) || Data.getInstance().routes[route.key] != null) {
                    loadPreview(context, route)
                } else if (context.dataManager.network.quality == NetworkQuality.LOW_QUALITY) {
                    context.showError(
                        "Slow Internet Connection",
                        "You may have trouble viewing this tour with your current network connection.",
                        onPositive = { loadPreview(context, route) })
                } else {
                    context.showError(
                        "No Internet Connection",
                        "Please connect to the internet to view this tour."
                    )
                }
                }

            }
        }

        if (marker.tag is DGO) {
            val dgo = marker.tag as DGO

            if (context is BaseActivity) {
                // The geotag's text is requested for download, using the storage type from
                // Preferences, before the preview screen opens.
                DownloadManager.getInstance(context)
                    .downloadTxt(dgo.geotag.text, Preferences(context).storageType)
                context.openActivity(
                    GeotagPreviewActivity::class.java,
                    true,
                    params = mapOf(
                        "routekey" to dgo.geotag.routeKey,
                        "geotag" to dgo
                    )
                )
            }

        }
    }

    /**
     * Opens PreviewActivity with the route key, and does nothing when the context is not a
     * BaseActivity.
     */
    fun loadPreview(context: Context, route: DRO) {
        if (context is BaseActivity)
            context.openActivity(
                PreviewActivity::class.java,
                true,
                params = mapOf("routeKey" to route.key)
            )
    }


}
