/*
 * Requests a route KML between two places. When one is returned, the itinerary is saved and the
 * route is shown.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.google.gson.Gson
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.GoogleMapKml
import com.valnonex.travelstoryssdk.data.model.GooglePlace
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadKmlRoute(origin: GooglePlace, dest: GooglePlace, activity: DiscoveryActivity, gson: Gson) {
    val ts = TravelStorys.getInstance()
    // Each endpoint is sent as a "latitude,longitude" string, e.g. "48.85,2.35".
    var kml = ts.getGoogleKml(origin.coordinates.latitude.toString() + "," + origin.coordinates.longitude, dest.coordinates.latitude.toString() + "," + dest.coordinates.longitude);
    if (!(kml == null)) {
        // Saving and showing run on the main dispatcher. A null KML skips both.
        withContext(Dispatchers.Main) {
            saveItineraryAndShowRoute(activity, Ref.ObjectRef<GoogleMapKml?>().also { it.element = kml }, gson);
        };
    }
}
