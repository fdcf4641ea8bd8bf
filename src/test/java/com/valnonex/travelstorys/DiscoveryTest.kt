package com.valnonex.travelstorys

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.preference.PreferenceManager
import com.valnonex.travelstoryssdk.ui.activities.DiscoveryActivity
import com.valnonex.travelstoryssdk.ui.adapters.RouteAdapter
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.squareup.picasso.PicassoProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiscoveryTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun start(tutorialDone: Boolean = true): DiscoveryActivity {
        AppHarness.server
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 44.05; longitude = -121.31; time = System.currentTimeMillis() })
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("permissionsShown", true).putBoolean("tutorial", tutorialDone).commit()
        val d = AppHarness.follow(AppHarness.open(MainActivity::class.java)) { it is DiscoveryActivity } as DiscoveryActivity
        AppHarness.idle(1000)
        return d
    }

    private fun titles(d: DiscoveryActivity) = (d.binding.routeListView.adapter as RouteAdapter).visibleValues.map { it.title }

    @Test
    fun explore() {
        val d = start()
        println("TITLES " + titles(d))
        println("TEXTS " + AppHarness.texts(d))
        println("MARKERS " + d.binding.mapView.map.markers.map { it.title })
        assertTrue(true)
    }
}
