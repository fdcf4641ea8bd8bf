/*
 * Drives the discovery screen under Robolectric, starting each test from MainActivity through
 * start(). start() resets the harness, grants fine location, places a simulated GPS fix, writes
 * the onboarding flags to the default shared preferences and follows the start chain until a
 * DiscoveryActivity appears. The helpers read the route list through its RouteAdapter, lay out the
 * RecyclerView so its rows exist as view holders, click views and dialog buttons, and take intents
 * from the queue of started activities. UI actions are mostly followed by AppHarness.idle before
 * the next assertion.
 */
package com.valnonex.travelstorys

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.LocationServices
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.ui.activities.DiscoveryActivity
import com.valnonex.travelstoryssdk.ui.activities.GeotagPreviewActivity
import com.valnonex.travelstoryssdk.ui.activities.LoginActivity
import com.valnonex.travelstoryssdk.ui.activities.PreviewActivity
import com.valnonex.travelstoryssdk.ui.activities.PurchaseActivity
import com.valnonex.travelstoryssdk.ui.adapters.RouteAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDateTime
import java.util.Locale

/** Discovery and its deep-link commands, reached from MainActivity with onboarding done. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the preferences are looked up again at each use; the values start() writes here
     * are the ones MainActivity then reads.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * The four titles the list shows, in this order, when no tab, search or hotel entry filters
     * it; the map test compares them sorted.
     */
    private val bend = listOf("River Walk", "Canyon Drive", "Secret Garden", "Lighthouse Trail")

    /**
     * The order of steps matters: the permission, the location fix and the preferences are all in
     * place before MainActivity is opened. With tutorialDone false the "tutorial" flag stays false
     * and discovery opens in tutorial mode; extra pairs are written as string preferences, as the
     * deep-link test does with "branch".
     */
    private fun start(tutorialDone: Boolean = true, vararg extra: Pair<String, String>): DiscoveryActivity {
        AppHarness.server
        AppHarness.reset()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fix carries the current time as its timestamp.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 44.05; longitude = -121.31; time = System.currentTimeMillis() })
        // permissionsShown true takes the start chain past the permissions screen. The inner apply
        // is Kotlin's scope function on the editor, and commit() writes synchronously, so every
        // value is stored before the activity starts.
        prefs.edit().putBoolean("permissionsShown", true).putBoolean("tutorial", tutorialDone).apply { extra.forEach { putString(it.first, it.second) } }.commit()
        val d = AppHarness.follow(AppHarness.open(MainActivity::class.java)) { it is DiscoveryActivity } as DiscoveryActivity
        AppHarness.idle(500)
        return d
    }

    /**
     * The `!!` makes a missing id fail at once with a NullPointerException instead of later.
     */
    private fun v(a: Activity, id: Int) = a.findViewById<View>(id)!!

    /**
     * Idles after the click so the click's effects are in place before the caller asserts.
     */
    private fun tap(a: Activity, id: Int) { v(a, id).performClick(); AppHarness.idle() }

    /**
     * Reads the adapter's visibleValues, the values left after tab and search filtering, so it
     * needs no layout pass.
     */
    private fun titles(d: DiscoveryActivity) = (d.binding.routeListView.adapter as RouteAdapter).visibleValues.map { it.title }

    /**
     * Finds the view holder whose title text equals title, and throws NoSuchElementException if no
     * row has it.
     */
    private fun row(d: DiscoveryActivity, title: String): RouteAdapter.RouteAdapterHolder {
        val list = d.binding.routeListView
        // A manual measure and layout into a 1080 by 20000 area makes the RecyclerView bind every
        // row as a child, so each tour has a holder to find.
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as RouteAdapter.RouteAdapterHolder }
            .first { it.binding.routeTitle.text == title }
    }

    private fun dialogButton(text: String) {
        // Searches the latest dialog's decor view for a Button whose label equals text; the `!!`
        // that follows throws if none matches.
        val b = ShadowDialog.getLatestDialog().window!!.decorView.let { v -> find(v) { it is Button && it.text.toString() == text } }
        b!!.performClick(); AppHarness.idle()
    }

    /**
     * Depth-first, pre-order: returns v if it matches, otherwise the first match among its
     * children in child order, and null for a leaf that does not match.
     */
    private fun find(v: View, p: (View) -> Boolean): View? = if (p(v)) v else (v as? android.view.ViewGroup)?.let { g ->
        (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), p) } }

    /**
     * Each call removes the next intent from the shadow application's queue, so consecutive calls
     * return consecutive started activities, and null once the queue is empty.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun tourListShowsServerToursInEachTab() {
        val d = start()
        // A positive intrinsic width shows the account button has a drawable set.
        assertTrue(d.binding.buttonAccount.drawable.intrinsicWidth > 0)
        assertEquals(bend, titles(d))
        // The River Walk row's texts in the order AppHarness.texts returns them: distance, region,
        // description, then title.
        assertEquals(listOf("1 mi", "Oregon", "Stories along the river path", "River Walk"), AppHarness.texts(row(d, "River Walk").itemView))
        // Canyon Drive's action button shows a notice dialog, and confirming it with OK starts
        // PurchaseActivity.
        row(d, "Canyon Drive").binding.actionButton.performClick(); AppHarness.idle()
        assertTrue(AppHarness.dialogTexts().any { it.startsWith("The canyon road is closed") })
        dialogButton(app.getString(android.R.string.ok))
        assertEquals(PurchaseActivity::class.java.name, nextStarted().component!!.className)
        tap(d, R.id.favorites)
        // Nothing has been favourited in this run yet, so the favorites tab is empty.
        assertEquals(emptyList<String>(), titles(d))
        tap(d, R.id.nearby)
        // The click is not followed by idle; waitFor keeps polling until the download records
        // river-walk in the downloaded routes.
        row(d, "River Walk").binding.actionButton.performClick()
        AppHarness.waitFor { Preferences(app).downloadedRoutes.contains("river-walk") }
        tap(d, R.id.downloaded)
        assertEquals(listOf("River Walk"), titles(d))
    }

    @Test
    fun searchFiltersTours() {
        val d = start()
        tap(d, R.id.search)
        // The two-letter query still keeps all four tours.
        d.binding.searchText.setText("li"); AppHarness.idle()
        assertEquals(bend, titles(d))
        d.binding.searchText.setText("lighthouse"); AppHarness.idle()
        assertEquals(listOf("Lighthouse Trail"), titles(d))
        // geology appears in no title, yet it selects Canyon Drive, so the search also matches
        // text other than the title.
        d.binding.searchText.setText("geology"); AppHarness.idle()
        assertEquals(listOf("Canyon Drive"), titles(d))
        // The rows show the region as "Oregon", and the lowercase query still keeps all four, so
        // matching ignores case.
        d.binding.searchText.setText("oregon"); AppHarness.idle()
        assertEquals(bend, titles(d))
        // A query that matches nothing leaves an empty list.
        d.binding.searchText.setText("zzzzzz"); AppHarness.idle()
        assertEquals(emptyList<String>(), titles(d))
    }

    @Test
    fun tripListsToursAlongServerKmlLine() {
        val d = start()
        tap(d, R.id.map)
        tap(d, R.id.itineraryPlanningBtn)
        // The map tab has to be open before the itinerary button shows the planning form.
        assertEquals(View.VISIBLE, d.binding.itineraryForm.visibility)
        // Sets the fragment's shadow geocoder to return one address with this name and these
        // coordinates, then searches the name so the fragment takes that place.
        fun place(fragment: Int, name: String, lat: Double, lng: Double) {
            val f = d.supportFragmentManager.findFragmentById(fragment) as AutocompleteSupportFragment
            shadowOf(f.geocoder).setFromLocation(listOf(Address(Locale.US).apply { featureName = name; latitude = lat; longitude = lng }))
            f.search(name); AppHarness.idle()
        }
        place(R.id.autocomplete_fragment, "Bend", 44.0582, -121.3153)
        place(R.id.autocomplete_fragment2, "Prineville", 44.38, -121.15)
        val distance = find(v(d, R.id.itinDist)) { it is EditText } as EditText
        // Setting the text alone stores nothing; the focus-lost callback is invoked by hand to
        // make the field save its value.
        distance.setText("1"); distance.onFocusChangeListener.onFocusChange(distance, false)
        // An entry of "1" is stored under itin_dist as 10f, ten times the typed number.
        assertEquals(10f, prefs.getFloat("itin_dist", 0f))
        tap(d, R.id.createPlanBtn)
        AppHarness.waitFor { prefs.getString("itin_keys", "") != "" }
        // The tours along the planned line come back as comma-separated keys in order, and the map
        // then holds one marker for each.
        assertEquals("river-walk,canyon-drive", prefs.getString("itin_keys", ""))
        assertEquals(listOf("River Walk", "Canyon Drive"), d.binding.mapView.map.markers.map { it.title })
        tap(d, R.id.itin_download_all_btn)
        // Download all asks for confirmation first; "Yes" starts both downloads.
        dialogButton("Yes")
        // A longer wait of 30000 for both downloads; they are compared as a set because completion
        // order is not asserted.
        AppHarness.waitFor(30000) { Preferences(app).downloadedRoutes.size == 2 }
        assertEquals(setOf("river-walk", "canyon-drive"), Preferences(app).downloadedRoutes.toSet())
    }

    @Test
    fun favouriteSticks() {
        var d = start()
        // One tour is favourited from its list row and the other from its preview screen, so both
        // paths are covered.
        row(d, "Lighthouse Trail").binding.favorite.performClick()
        row(d, "River Walk").binding.root.performClick()
        val preview = AppHarness.follow(d) { it is PreviewActivity && "River Walk" in AppHarness.texts(it) }
        tap(preview, R.id.favorite)
        // Both screens are finished and start() runs again; the favourites still show afterwards,
        // so they persist across a fresh start.
        preview.finish(); d.finish()
        d = start()
        tap(d, R.id.favorites)
        // Listed in the same relative order as the full list, not in the order they were
        // favourited.
        assertEquals(listOf("River Walk", "Lighthouse Trail"), titles(d))
        row(d, "River Walk").binding.favorite.performClick()
        // The tab is tapped again so the list refilters after River Walk's favourite is cleared.
        tap(d, R.id.favorites)
        assertEquals(listOf("Lighthouse Trail"), titles(d))
    }

    @Test
    fun tutorialStepsThrough() {
        val d = start(tutorialDone = false)
        assertEquals(View.VISIBLE, d.binding.tutorialStep1.visibility)
        assertEquals(View.GONE, d.binding.tutorialStep3.visibility)
        // In tutorial mode the list holds only the single tutorial tour.
        assertEquals(listOf("TravelStorys Tour"), titles(d))
        tap(d, R.id.map)
        // Tapping the map tab during the tutorial leaves the list showing.
        assertEquals(View.VISIBLE, d.binding.routeListView.visibility)
        tap(d, R.id.tutorialStep1)
        assertEquals(View.VISIBLE, d.binding.tutorialStep2.visibility)
        assertEquals(View.VISIBLE, v(d, R.id.tutorial_Download).visibility)
        assertEquals(listOf("Download the tour to take it with you."), AppHarness.texts(v(d, R.id.tutorial_Download)))
        // The tour's action button moves the tutorial from its download hint to its downloading
        // hint.
        row(d, "TravelStorys Tour").binding.actionButton.performClick(); AppHarness.idle()
        assertEquals(View.VISIBLE, v(d, R.id.tutorial_Downloading).visibility)
        tap(d, R.id.tutorial_Downloading)
        assertEquals(View.VISIBLE, v(d, R.id.tutorial_BeginTour).visibility)
        tap(d, R.id.tutorial_BeginTour)
        AppHarness.idle(600)
        // Beginning the tour stores the tutorial flag, and the list returns to the four server
        // tours.
        assertTrue(prefs.getBoolean("tutorial", false))
        assertEquals(bend, titles(d))
    }

    @Test
    fun geofenceEventPostsNotification() {
        // Background location and the notifications preference are set before start(), because
        // geofences are registered during start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        prefs.edit().putBoolean("notifications", true).commit()
        start()
        val client = LocationServices.getGeofencingClient(app)
        // Three geofences are registered in this order; the ID "101,104" holds two comma-separated
        // parts.
        assertEquals(listOf("101,104", "103", "102"), client.geofences.keys.toList())
        // Fires that geofence's pending intent with an enter transition. The two-part ID becomes a
        // single notification naming two tours, and single() fails unless exactly one notification
        // was posted.
        client.pendingIntents.getValue("101,104").send(app, 0, Intent()
            .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
            .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, arrayListOf("101,104")))
        AppHarness.idle()
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("2 Tours Near You!", shadowOf(n).contentTitle)
        assertEquals("River Walk and Canyon Drive nearby.", shadowOf(n).contentText)
    }

    @Test
    fun mapTabHoldsMarkerPerTour() {
        val d = start()
        tap(d, R.id.map)
        assertEquals(View.VISIBLE, d.binding.mapView.visibility)
        // The list is made INVISIBLE, not GONE, while the map shows.
        assertEquals(View.INVISIBLE, d.binding.routeListView.visibility)
        val markers = d.binding.mapView.map.markers
        assertEquals(bend.sorted(), markers.map { it.title }.sorted())
        // Every marker carries its tour as a DRO tag whose title matches the marker's title.
        assertTrue(markers.all { it.tag is DRO && (it.tag as DRO).title == it.title })
    }

    @Test
    fun dynamicLinkCommandsOpenTheirScreens() {
        // The "branch" preference holds a route link before start, and discovery opens
        // PreviewActivity for river-walk on its own.
        val d = start(extra = arrayOf("branch" to "https://tours.example/?cmd=route&await=1&opdata=key=river-walk"))
        nextStarted().let { assertEquals(PreviewActivity::class.java.name, it.component!!.className); assertEquals("river-walk", it.getStringExtra("routeKey")) }
        // Calls handleDynamicLinks directly with the given query and idles 500 so the command's
        // screen or list change is in place.
        fun link(q: String) { d.handleDynamicLinks(Uri.parse("https://tours.example/?$q")); AppHarness.idle(500) }
        link("cmd=geotag&await=1&opdata=id=1101")
        assertEquals(GeotagPreviewActivity::class.java.name, nextStarted().component!!.className)
        link("cmd=hotel&await=1&opdata=id=501")
        // A hotel link puts a "Hotel" entry at the head of the list, and the sponsor's name
        // appears in the screen's texts.
        assertEquals(listOf("Hotel", "River Walk", "Lighthouse Trail"), titles(d).take(3))
        assertTrue(AppHarness.texts(d).containsAll(listOf("River Inn", "Presented by River Inn")))
        link("cmd=retail&await=1&opdata=id=502")
        assertTrue(AppHarness.texts(d).containsAll(listOf("Trail Outfitters", "Presented by Trail Outfitters")))
        // Setting hotelExpiration to one minute ago makes the nearby tab drop the hotel entry and
        // show the plain four tours.
        prefs.edit().putString("hotelExpiration", LocalDateTime.now().minusMinutes(1).toString()).commit()
        tap(d, R.id.nearby)
        assertEquals(bend, titles(d))
        link("cmd=track_download&await=1&opdata=src=web")
        // The src value in opdata becomes the downloadSrc parameter of a logged track_download
        // event.
        assertTrue(FirebaseAnalytics.getInstance(app).events.any { it.first == "track_download" && it.second.getString("downloadSrc") == "web" })
        link("cmd=login&await=1&opdata=uid=1/email=a@b.c/apple=0/fb=0/token=t/num=1/ts=1")
        // This login link ends in a "Link Expired" dialog, and its Login button starts
        // LoginActivity.
        assertTrue(AppHarness.dialogTexts().contains("Link Expired"))
        dialogButton("Login")
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        // A link with a composite cmd and no await ends in a purchase error dialog, which is
        // dismissed with OK.
        link("cmd=temp,gg&opdata=a,iap=tour_1/src=Inn/style=x")
        assertTrue(AppHarness.dialogTexts().contains("error sending purchase info"))
        dialogButton(app.getString(android.R.string.ok))
    }
}
