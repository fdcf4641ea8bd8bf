package com.valnonex.travelstorys

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.ui.activities.DiscoveryActivity
import com.valnonex.travelstoryssdk.ui.activities.PermissionsActivity
import com.valnonex.travelstoryssdk.ui.activities.TourTrackSelectActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class TourPlayTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun downloadedTour() {
        AppHarness.server
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        AppHarness.follow(AppHarness.open(MainActivity::class.java)) { it is DiscoveryActivity || it is PermissionsActivity }
        val data = Data.getInstance()
        if (data.routes["river-walk"] == null) TravelStorys.getInstance().getRoute("river-walk", app, data)
        DownloadManager.getInstance(app).startDownloadingRoute(Preferences(app).storageType, data.routes["river-walk"]!!)
        val end = System.currentTimeMillis() + 20000
        while (!Preferences(app).downloadedRoutes.contains("river-walk") && System.currentTimeMillis() < end) AppHarness.idle(100)
        println("DOWNLOADED: " + Preferences(app).downloadedRoutes)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @Test
    fun explore() {
        downloadedTour()
        val sel = AppHarness.open(TourTrackSelectActivity::class.java, Intent(app, TourTrackSelectActivity::class.java).putExtra("routeKey", "river-walk"))
        AppHarness.idle(500)
        println("SEL: " + AppHarness.texts(sel))
        val panel = sel.findViewById<android.view.ViewGroup>(com.valnonex.travelstoryssdk.R.id.contentPanel)
        panel!!.getChildAt(0).performClick()
        val map = AppHarness.follow(sel) { it is com.valnonex.travelstoryssdk.ui.activities.TourMapActivity } as com.valnonex.travelstoryssdk.ui.activities.TourMapActivity
        println("MAP texts: " + AppHarness.texts(map))
        val t0 = System.currentTimeMillis()
        AppHarness.idle(4000)
        println("idle took " + (System.currentTimeMillis() - t0))
        println("MAP texts: " + AppHarness.texts(map) + " dialog " + AppHarness.dialogTexts())
        println("markers: " + map.binding.mapView.map.markers.map { it.title })
        val am = com.valnonex.travelstoryssdk.data.manager.AudioManager.getInstance(app)
        println("audio: playing=${am.playing} tag=${am.playingTag} title=${am.title} file=${am.audioFileName}")
        println("services: " + shadowOf(app).peekNextStartedService())
    }
}
