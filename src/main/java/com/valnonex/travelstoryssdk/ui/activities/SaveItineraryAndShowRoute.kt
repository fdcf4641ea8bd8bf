/*
 * Paints a finished itinerary on the map and saves it as JSON. It then shows the clear and
 * download-all buttons, stores the marker route keys and loads each marked route.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.view.View
import com.google.gson.Gson
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.GoogleMapKml
import kotlin.jvm.internal.Ref

fun saveItineraryAndShowRoute(
    activity: DiscoveryActivity,
    kml: Ref.ObjectRef<GoogleMapKml?>,
    gson: Gson
) {
    activity.routeMapController.paintGoogleKMl(kml.element!!)
    // The saved itin_dist preference falls back to 0 when none was stored.
    activity.routeMapController.removeMarkersItin(kml.element!!, activity.sharedPrefs().getFloat("itin_dist", 0F))
    val json = gson.toJson(kml.element)
    activity.editor.putString("itin_kml", json).commit()
    println("KML JSON: $json")

    activity.binding.itineraryForm.visibility = View.GONE
    activity.binding.itinClearButton.visibility = View.VISIBLE
    activity.binding.itinDownloadAllBtn.visibility = View.VISIBLE

    val itinMarkers = activity.routeMapController.itinMarkers
    // Only markers tagged with a DRO count, so tags with keys a and b give "a,b" and untagged
    // markers are skipped.
    val routeKeys = itinMarkers.mapNotNull { (it.tag as? DRO)?.key }.joinToString(",")
    activity.editor.putString("itin_keys", routeKeys).commit()

    for (m in itinMarkers) {
        (m.tag as? DRO)?.let { dro ->
            activity.getRouteObj(dro.key)
        }
    }
    activity.hideProgress()

    TravelStorys.getInstance().reportEvent(
        "create_route",
        context = activity
    )
}
