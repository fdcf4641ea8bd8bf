/*
 * Owns everything drawn on one GoogleMap, for either a tour or the discovery screen. onMapReady
 * stores the map, applies the style, the info-window adapter and the listeners, then draws the
 * tour when route is set and the discovery pins otherwise. Drawn objects stay in lists and maps
 * keyed by geotag id or floor so later calls can redraw, hide or remove them. Map clicks and user
 * pans go out as local broadcasts.
 */
package com.valnonex.travelstoryssdk.ui.controllers

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Location
import com.valnonex.travelstoryssdk.data.cache.CacheManager
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.Asset
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.DROGroup
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.GoogleMapKml
import com.valnonex.travelstoryssdk.data.model.MarkerItem
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.Track
import com.valnonex.travelstoryssdk.services.PositionService
import com.valnonex.travelstoryssdk.ui.activities.BaseActivity
import com.valnonex.travelstoryssdk.ui.adapters.MapInfoWindowAdapter
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws a tour (route, track: geotag pins, KML, trip, indoor floors) or the discovery map (a pin per DRO, the
 * itinerary KML) once the map is ready. Members called before that only record state.
 */
class RouteMapController private constructor(
    private val activity: BaseActivity,
    private val route: Route?,
    private val track: Track?,
    private val developerMode: Boolean,
    private val showGeotags: Boolean,
    private val dark: Boolean,
    private val liteTags: List<String>,
    private val mapStyle: Int?,
    private val drosList: List<DRO>,
    private val applyUserLocation: Boolean,
    private val kml: GoogleMapKml?
) : OnMapReadyCallback {

    /**
     * Tour map: leaves mapStyle, the DRO list, user-location recentring and the itinerary KML
     * empty, so onMapReady takes the route branch.
     */
    constructor(activity: BaseActivity, route: Route, track: Track, developerMode: Boolean, showGeotags: Boolean = false,
                dark: Boolean = false, liteTags: List<String> = emptyList(), showZoomOverlay: Boolean = true, onCampusTour: Boolean = false) :
            this(activity, route, track, developerMode, showGeotags, dark, liteTags, null, emptyList(), false, null)

    /**
     * Discovery map: route and track are null, which selects the DRO-marker branch in onMapReady
     * and the zoom-10 recentre in getMyLocation.
     */
    constructor(baseActivity: BaseActivity, fragment: Fragment?, mapStyle: Int?, developerMode: Boolean, drosList: List<DRO>, dros: List<DROGroup>,
                applyUserLocation: Boolean, showAdminRegions: Boolean, dark: Boolean, kml: GoogleMapKml?) :
            this(baseActivity, null, null, developerMode, false, dark, emptyList(), mapStyle, drosList, applyUserLocation, kml)

    /**
     * Null until onMapReady; the drawing methods return early without it.
     */
    private var map: GoogleMap? = null
    /**
     * Pairs each drawn geotag with its marker; floor visibility, floor bounds and
     * openInfoWindowOfGeotag all read this list.
     */
    private val geotagMarkers = mutableListOf<Pair<Geotag, Marker>>()
    private val areas = mutableMapOf<Int, Polyline>()
    /**
     * Maps a floor number to its floor-plan overlay; filled once by the first setIndoorUI that
     * runs with a map.
     */
    private val floors = mutableMapOf<Int, GroundOverlay>()
    private val kmlLines = mutableListOf<Polyline>()
    private val discoveryMarkers = mutableListOf<Marker>()
    private var tripLine: Polyline? = null
    /**
     * The floor last asked for, or null for outdoors; it is set even before the map exists so that
     * onMapReady can restore it.
     */
    private var indoorLevel: Int? = null
    val itinMarkers = mutableListOf<Marker>()

    val currentMapType: Int
        get() = map?.mapType ?: GoogleMap.MAP_TYPE_NORMAL

    /**
     * Reading this property recentres the camera; the JVM name lets Java call it as myLocation().
     */
    val myLocation: Unit
        @JvmName("myLocation") get() = getMyLocation()

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, mapStyle ?: style(dark)))
        // One adapter both renders info windows and handles their clicks; it gets a null routeKey
        // on the discovery map.
        MapInfoWindowAdapter(activity, route?.routeKey).let {
            googleMap.setInfoWindowAdapter(it)
            googleMap.setOnInfoWindowClickListener(it)
        }
        googleMap.setOnMapClickListener { broadcast("mapClicked") }
        // Only gesture-driven moves count as a pan; camera moves made by this class do not
        // broadcast.
        googleMap.setOnCameraMoveStartedListener { if (it == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) broadcast("mapPanned") }
        // Enabling the location layer without fine-location permission would throw
        // SecurityException.
        googleMap.isMyLocationEnabled = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (route == null) {
            addDiscoveryMarkers()
            if (applyUserLocation) getMyLocation()
            kml?.let {
                paintGoogleKMl(it)
                // Runs after addDiscoveryMarkers so that it can prune them; the stored distance is
                // in miles and defaults to 0.
                removeMarkersItin(it, activity.sharedPrefs().getFloat("itin_dist", 0F))
            }
            return
        }
        // as TourMapActivity.shouldShowGeotagOnMap: feedback waypoints only in developer mode
        val tags = route.geotags.filter { it.live && !it.hidden && it.track == track!!.id && (it.flags != "FEEDBACK" || developerMode) }
        // tags is built even when showGeotags is false, because the camera bounds below still use
        // it. Each pin uses the route's own icon when one exists, else the bundled drawable for
        // that pin, else the default pin.
        if (showGeotags) tags.forEach { g ->
            val icon = Data.getIconAssetFromRoute(activity, route, g.pin)?.let { Data.getIconFromRoute(activity, route, g.pin) }
                ?: BitmapDescriptorFactory.fromResource(Data.GEOTAG_PINS[g.pin] ?: R.drawable.pin_default)
            // An empty liteTags enables every tag; otherwise ids are matched as strings, e.g.
            // liteTags ["12"] keeps geotag 12's icon and gives all others the default pin.
            val lite = liteTags.isEmpty() || g.id.toString() in liteTags
            val marker = googleMap.addMarker(MarkerOptions().position(LatLng(g.lat, g.lng)).title(g.title).snippet(g.subtitle)
                .icon(if (lite) icon else BitmapDescriptorFactory.fromResource(R.drawable.pin_default)))
            // Enabled markers carry their Geotag and the others the string "disabled", so readers
            // of the tag can tell them apart.
            marker.tag = if (lite) g else "disabled"
            geotagMarkers += g to marker
            paint(g)
        }
        addKml(route, ContextCompat.getColor(activity, R.color.route_color_1))
        val level = indoorLevel
        // A floor chosen before the map was ready is applied here with a camera move. Otherwise
        // the camera fits all filtered tags with 100 px padding, or goes to the route point at
        // zoom 15 when there are none.
        if (level != null) setIndoorUI(level, true) else {
            setOutdoorUI(false)
            bounds(tags)?.let { googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(it, 100)) }
                ?: googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(route.route.lat, route.route.lng), 15f))
        }
    }

    /** In developer mode, (re)draws the geotag's trigger area, coloured by its state. */
    fun paint(geotag: Geotag) {
        val map = map ?: return
        // The old outline is removed first, so repeated calls replace it rather than stack.
        areas.remove(geotag.id)?.remove()
        if (!developerMode || geotag.triggerMode == Geotag.TRIGGER_BEACON) return
        // The first match wins: a cancelled tag is drawn as cancelled even if it also needs
        // earlier tags.
        val color = when {
            CacheManager.isCancelled(activity, geotag) -> R.color.map_circle_stroke_cancelled
            geotag.prevSetList.any { !CacheManager.wasVisited(activity, it) } -> R.color.map_circle_stroke_needs_prev
            geotag.triggerMode == Geotag.TRIGGER_POLYGON -> R.color.map_polygon_stroke
            geotag.directional -> R.color.map_direction_stroke
            else -> R.color.map_circle_stroke
        }
        val c = LatLng(geotag.lat, geotag.lng)
        val r = geotag.radius.toDouble()
        // A circle is 37 points at 10° steps; 0° and 360° coincide, which closes the ring.
        val points = when {
            // The first vertex is appended to close the polygon outline.
            geotag.triggerMode == Geotag.TRIGGER_POLYGON -> geotag.polygon_2.let { it + it.take(1) }
            geotag.directional -> {
                // the same sector as Position.isInsideSector
                val start = (360 + ((450 - geotag.angleCenter).rem(360) - geotag.angleWidth / 2)).rem(360)
                // 33 arc points, with the centre added at both ends, close the wedge.
                listOf(c) + (0..32).map { offset(c, r, start + it / 32.0 * geotag.angleWidth) } + c
            }
            else -> (0..36).map { offset(c, r, it * 10.0) }
        }
        areas[geotag.id] = map.addPolyline(PolylineOptions().addAll(points).color(ContextCompat.getColor(activity, color)).width(4f))
    }

    /** In developer mode, draws the positions PositionService has recorded on this tour. */
    fun paintTrip(developerMode: Boolean) {
        // The parameter shadows the field, so passing false just removes the existing line.
        val map = map ?: return
        tripLine?.remove()
        tripLine = if (developerMode) map.addPolyline(PolylineOptions().addAll(PositionService.trip.map { LatLng(it.latitude, it.longitude) })
            .color(ContextCompat.getColor(activity, R.color.red)).width(6f)) else null
    }

    fun openInfoWindowOfGeotag(geotag: Geotag) {
        // Does nothing for a geotag that was filtered out or never drawn.
        val marker = geotagMarkers.firstOrNull { it.first.id == geotag.id }?.second ?: return
        map?.animateCamera(CameraUpdateFactory.newLatLng(marker.position))
        marker.showInfoWindow()
    }

    fun setInitIndoorFloor(floor: Int) = setIndoorUI(floor, true)

    /** Shows the floor plan of [level] and the beacon geotags on that floor. */
    fun setIndoorUI(level: Int, switching: Boolean) {
        // Recorded before the map check so that onMapReady can replay it.
        indoorLevel = level
        val map = map ?: return
        val route = route ?: return
        // Built only once: a floor is skipped when its plan file is not on disk or no tags give it
        // bounds, and it is not retried later.
        if (floors.isEmpty()) route.indoorMaps.forEach { im ->
            val path = FileManager.getInstance(activity).getPathOrNull(Asset(im.id, true, Asset.TYPE_FLOOR_PLAN, im.url, "", 0, 0, 0, false))
            val bounds = bounds(floorTags(im.floor))
            if (path != null && bounds != null)
                floors[im.floor] = map.addGroundOverlay(GroundOverlayOptions().image(BitmapDescriptorFactory.fromPath(path)).positionFromBounds(bounds))
        }
        floors.forEach { (floor, overlay) -> overlay.isVisible = floor == level }
        // Only beacon markers on this floor stay visible; beaconFloor is a string, so level 2
        // matches "2".
        geotagMarkers.forEach { (g, m) -> m.isVisible = g.triggerMode == Geotag.TRIGGER_BEACON && g.beaconFloor == level.toString() }
        if (switching) bounds(floorTags(level))?.let { map.animateCamera(CameraUpdateFactory.newLatLngBounds(it, 100)) }
    }

    fun setOutdoorUI(switching: Boolean) {
        indoorLevel = null
        val map = map ?: return
        floors.values.forEach { it.isVisible = false }
        geotagMarkers.forEach { (g, m) -> m.isVisible = g.triggerMode != Geotag.TRIGGER_BEACON }
        // Fits the camera to the non-beacon tags only; with none, the camera stays put.
        if (switching) bounds(geotagMarkers.map { it.first }.filter { it.triggerMode != Geotag.TRIGGER_BEACON })
            ?.let { map.animateCamera(CameraUpdateFactory.newLatLngBounds(it, 100)) }
    }

    fun toggleMapType(dark: Boolean) {
        val map = map ?: return
        if (map.mapType == GoogleMap.MAP_TYPE_SATELLITE) {
            map.mapType = GoogleMap.MAP_TYPE_NORMAL
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, mapStyle ?: style(dark)))
        } else map.mapType = GoogleMap.MAP_TYPE_SATELLITE
    }

    /** Recentres on the user: the tour's last recorded position, else the last known location. */
    fun getMyLocation() {
        // On a tour, the last recorded trip point is used first; the discovery map always uses
        // Location.
        val p = (if (route != null) PositionService.trip.lastOrNull() else null) ?: Location(activity).location
        // A 0,0 position is treated as having no fix and leaves the camera alone.
        if (p.latitude != 0.0 || p.longitude != 0.0)
            map?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(p.latitude, p.longitude), if (route != null) 17f else 10f))
    }

    /** Draws the route's downloaded KML lines; [color] is ARGB hex without '#'. */
    fun addKmlToMap(route: Route, color: String) = addKml(route, Color.parseColor("#$color"))

    fun removeKmls() {
        kmlLines.forEach { it.remove() }
        kmlLines.clear()
    }

    fun addDiscoveryMarkers() {
        val map = map ?: return
        // Nothing is cleared first, so a second call adds a second pin for each DRO.
        drosList.map { MarkerItem(MarkerOptions().position(LatLng(it.lat, it.lng)).title(it.title).snippet(it.subtitle), it) }
            .forEach { item -> discoveryMarkers += map.addMarker(item.marker).apply { tag = item.tag } }
    }

    fun clearDiscoveryMarkers() {
        discoveryMarkers.forEach { it.remove() }
        discoveryMarkers.clear()
    }

    fun paintGoogleKMl(kml: GoogleMapKml) {
        val map = map ?: return
        // Lines use route_color_1 at width 8, and the camera fits kml.bounds with 100 px padding.
        kmlLines += lines(kml.kml).map { map.addPolyline(PolylineOptions().addAll(it).color(ContextCompat.getColor(activity, R.color.route_color_1)).width(8f)) }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(kml.bounds, 100))
    }

    fun removeGoogleKml() = removeKmls()

    /** Keeps (as [itinMarkers]) the tour markers within [miles] of the itinerary line and removes the rest. */
    fun removeMarkersItin(kml: GoogleMapKml, miles: Float) {
        val line = lines(kml.kml)
        // The tolerance is in metres at 1609.344 per mile (e.g. 0.5 miles is 804.672 m), checked
        // geodesically against every coordinates line.
        val (near, far) = discoveryMarkers.partition { m -> line.any { PolyUtil.isLocationOnPath(m.position, it, true, miles * 1609.344) } }
        far.forEach { it.remove() }
        // discoveryMarkers keeps only the near markers, so a later clearDiscoveryMarkers removes
        // exactly the pins still shown.
        discoveryMarkers.retainAll(near)
        itinMarkers.clear()
        itinMarkers += near
    }

    private fun addKml(route: Route, color: Int) {
        // Loads each KML asset in the required and route lists through FileManager and draws every
        // line in the given colour.
        val map = map ?: return
        (route.assets.required + route.assets.route).filter { it.type == Asset.TYPE_KML }.forEach { asset ->
            kmlLines += lines(FileManager.getInstance(activity).load(asset.filename)).map { map.addPolyline(PolylineOptions().addAll(it).color(color).width(8f)) }
        }
    }

    // Each <coordinates> element ("lng,lat[,alt]" tuples) becomes one line
    private fun lines(kml: String): List<List<LatLng>> = Regex("<coordinates>([^<]*)</coordinates>").findAll(kml).map { m ->
        m.groupValues[1].trim().split(Regex("\\s+")).mapNotNull { t -> t.split(",").takeIf { it.size >= 2 }?.let { LatLng(it[1].toDouble(), it[0].toDouble()) } }
    }.toList()

    // A floor plan spans its floor's geotags, else all of the tour's
    private fun floorTags(floor: Int) = geotagMarkers.map { it.first }.let { tags -> tags.filter { it.beaconFloor == floor.toString() }.ifEmpty { tags } }

    /**
     * Returns null for an empty list because LatLngBounds.Builder.build fails with zero points.
     */
    private fun bounds(tags: List<Geotag>): LatLngBounds? =
        if (tags.isEmpty()) null else LatLngBounds.builder().apply { tags.forEach { include(LatLng(it.lat, it.lng)) } }.build()

    /**
     * Small-distance approximation: metres divided by the Earth's radius give radians, and
     * longitude is scaled by 1/cos(latitude); e.g. 100 m north adds about 0.000899° of latitude.
     */
    private fun offset(c: LatLng, meters: Double, heading: Double): LatLng {
        val h = heading * PI / 180
        return LatLng(c.latitude + meters * cos(h) / 6371009.0 * 180 / PI, c.longitude + meters * sin(h) / 6371009.0 * 180 / PI / cos(c.latitude * PI / 180))
    }

    private fun style(dark: Boolean) = if (dark) R.raw.map_style_dark else R.raw.map_style

    /**
     * Sent as a switchLocation action, with the event in the message extra.
     */
    private fun broadcast(message: String) =
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("switchLocation").putExtra("message", message))
}
