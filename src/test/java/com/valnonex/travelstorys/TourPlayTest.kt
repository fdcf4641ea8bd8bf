package com.valnonex.travelstorys

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.squareup.picasso.PicassoProvider
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.AudioManager
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.services.PositionService
import com.valnonex.travelstoryssdk.ui.activities.DiscoveryActivity
import com.valnonex.travelstoryssdk.ui.activities.PermissionsActivity
import com.valnonex.travelstoryssdk.ui.activities.TourMapActivity
import com.valnonex.travelstoryssdk.ui.activities.TourTrackSelectActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TourPlayTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun downloadedTour() {
        AppHarness.server
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        ShadowChoreographer.setPaused(true)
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

    /** Runs the main looper for [ms] of its clock, a bounded number of tasks per step (AudioManager re-posts at 0 ms while playing). */
    private fun pump(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat((ms / 20).toInt()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
            var n = 0
            while (n++ < 100 && looper.nextScheduledTaskTime.toMillis().let { it in 1..SystemClock.uptimeMillis() }) looper.runOneTask()
            Thread.sleep(2)
        }
    }

    /** Builds the next activity the app started, without Robolectric's idle-until-empty. */
    private fun next(): Activity {
        val i = shadowOf(app).nextStartedActivity!!
        AppHarness.grantInstallPermissions()
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).create().start().postCreate(null).resume().get()
    }

    private fun open(cls: Class<out Activity>, vararg extras: Pair<String, java.io.Serializable>): Activity {
        val i = Intent(app, cls)
        extras.forEach { (k, v) -> i.putExtra(k, v) }
        AppHarness.grantInstallPermissions()
        return Robolectric.buildActivity(cls, i).create().start().postCreate(null).resume().get()
    }

    @org.junit.Before
    fun freshApp() {
        listOf(DownloadManager::class.java to "instance", AudioManager::class.java to "instance",
            com.valnonex.travelstoryssdk.data.manager.FileManager::class.java to "instance",
            Class.forName("com.valnonex.travelstoryssdk.data.cache.CacheDatabase") to "instance",
            androidx.localbroadcastmanager.content.LocalBroadcastManager::class.java to "mInstance", PositionService::class.java to "lastTriggered")
            .forEach { (c, f) -> c.getDeclaredField(f).apply { isAccessible = true }.set(null, null) }
        (PositionService::class.java.getDeclaredField("geotags").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
    }

    private fun dialogs() = org.robolectric.shadows.ShadowDialog.getShownDialogs().map { (it as? android.app.AlertDialog)?.let { d -> shadowOf(d).title.toString() + "|" + d.isShowing } ?: it.toString() }


    @Test
    fun explore3() {
        downloadedTour()
        val route = Data.getInstance().routes["river-walk"]!!
        val g1 = route.geotags.first { it.id == 1101 }
        val story = open(com.valnonex.travelstoryssdk.ui.activities.TourGeotagActivity::class.java, "routeKey" to "river-walk", "geotag" to g1)
        pump(300)
        story.findViewById<android.view.View>(R.id.fullScreenButton)!!.performClick()
        val fs = next()
        pump(300)
        println("FULL: " + AppHarness.texts(fs) + " " + fs.javaClass.simpleName)
        val dgo = TravelStorys.getInstance().getDGO("1101", app)
        println("DGO: $dgo")
        val gp = open(com.valnonex.travelstoryssdk.ui.activities.GeotagPreviewActivity::class.java, "routekey" to "river-walk", "geotag" to dgo!!)
        pump(500)
        println("GPREVIEW: " + AppHarness.texts(gp) + " fin " + gp.isFinishing)
        val fb = open(com.valnonex.travelstoryssdk.ui.activities.TourFeedbackActivity::class.java, "routeId" to 101, "stars" to true)
        fb.findViewById<android.view.View>(R.id.star4)!!.performClick()
        fb.findViewById<android.widget.EditText>(R.id.message)!!.setText("Lovely walk")
        fb.findViewById<android.view.View>(R.id.submitButton)!!.performClick()
        pump(1000)
        println("FB dialog " + AppHarness.dialogTexts() + " feedback " + AppHarness.server.feedback() + " ratings " + AppHarness.server.ratings())
        val frag = com.valnonex.travelstoryssdk.ui.views.CustomDialogFragment(fb, fb)
        frag.show((fb as androidx.appcompat.app.AppCompatActivity).supportFragmentManager, "review")
        pump(300)
        val root = frag.dialog!!.window!!.decorView
        println("FRAG: " + AppHarness.texts(root))
        root.findViewById<android.view.View>(R.id.badReviewBtn)!!.performClick()
        root.findViewById<android.widget.EditText>(R.id.emailTextBox)!!.setText("ann@example.com")
        root.findViewById<android.widget.EditText>(R.id.feedbackBox)!!.setText("Too short")
        root.findViewById<android.view.View>(R.id.submitButton)!!.performClick()
        pump(1000)
        println("FRAG after: " + AppHarness.dialogTexts() + " feedback " + AppHarness.server.feedback())
    }

    @Test
    fun explore() {
        downloadedTour()
        val sel = AppHarness.open(TourTrackSelectActivity::class.java, Intent(app, TourTrackSelectActivity::class.java).putExtra("routeKey", "river-walk"))
        AppHarness.idle(500)
        println("SEL: " + AppHarness.texts(sel))
        sel.findViewById<android.view.ViewGroup>(R.id.contentPanel)!!.getChildAt(0).performClick()
        val map = next() as TourMapActivity
        pump(1000)
        println("MAP texts: " + AppHarness.texts(map))
        println("markers: " + map.binding.mapView.map.markers.map { it.title })
        pump(3000)
        val am = AudioManager.getInstance(app)
        println("audio: playing=${am.playing} tag=${am.playingTag} title=${am.title} file=${am.audioFileName}")
        println("MAP texts: " + AppHarness.texts(map) + " dialog " + AppHarness.dialogTexts())
        val si = shadowOf(app).nextStartedService
        println("services: $si")
        pump(2500)
        println("audio: playing=${am.playing} tag=${am.playingTag} title=${am.title} file=${am.audioFileName}")
        val svc = Robolectric.buildService(PositionService::class.java, si).create().startCommand(0, 1).get()
        println("audio: playing=${am.playing} tag=${am.playingTag} title=${am.title} file=${am.audioFileName}")
        val lm = app.getSystemService(LocationManager::class.java)
        fun at(lat: Double, lng: Double) = shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis() })
        at(44.0, -121.0)
        pump(500)
        println("far audio: playing=${am.playing} tag=${am.playingTag} title=${am.title} file=${am.audioFileName} trip=${PositionService.trip}")
        at(44.0582, -121.3153)
        pump(500)
        println("in audio: playing=${am.playing} tag=${am.playingTag} title=${am.title} file=${am.audioFileName} trip=${PositionService.trip}")
        println("dialogs: " + dialogs())
        at(44.059, -121.314); pump(500)
        println("2 audio: tag=${am.playingTag} title=${am.title}  dialogs: " + dialogs())
        at(44.0598, -121.3127); pump(500)
        println("3 audio: tag=${am.playingTag} title=${am.title}  dialogs: " + dialogs() + " progress " + AppHarness.texts(map).filter { "Visited" in it })
        println("log: " + PositionService.log)
        pump(3000)
        repeat(8) {
            val d = org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog
            if (d != null && d.isShowing) {
                println("DIALOG: " + AppHarness.dialogTexts())
                (d.getButton(android.content.DialogInterface.BUTTON_NEGATIVE)?.takeIf { it.visibility == android.view.View.VISIBLE } ?: d.getButton(android.content.DialogInterface.BUTTON_POSITIVE)).performClick()
                pump(100)
            }
        }
        println("after: " + dialogs() + " started " + shadowOf(app).nextStartedActivity)
        map.findViewById<android.view.View>(R.id.progressBtn)!!.performClick(); pump(200)
        println("progressBtn: " + dialogs())
        map.findViewById<android.view.View>(R.id.actionButton)!!.performClick(); pump(300)
        println("action1: playing=${am.playing} tag=${am.playingTag}")
        map.findViewById<android.view.View>(R.id.actionButton)!!.performClick(); pump(300)
        println("action2: playing=${am.playing} tag=${am.playingTag}")
        map.findViewById<android.view.View>(R.id.musicImage)!!.performClick(); pump(300)
        println("music: " + AppHarness.texts(map).filter { "Music" in it })
        map.findViewById<android.view.View>(R.id.funFactsButton)!!.performClick(); pump(300)
        println("funfact: playing=${am.playing} title=${am.title}")
        pump(2500)
        map.findViewById<android.view.View>(R.id.buttonList)!!.performClick(); pump(100)
        map.findViewById<android.view.View>(R.id.buttonSatellite)!!.performClick(); pump(100)
        println("maptype " + map.binding.mapView.map.mapType)
        map.findViewById<android.view.View>(R.id.moreOptionsButton)!!.performClick(); pump(100)
        map.findViewById<android.view.View>(R.id.shareRouteImg)!!.performClick(); pump(100)
        val sh = shadowOf(app).nextStartedActivity
        println("share: " + sh + " " + sh?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT))
        map.findViewById<android.view.View>(R.id.playAll)!!.performClick(); pump(100)
        println("playall dialogs: " + dialogs())
        val pa = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog
        pa.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); pump(500)
        println("playall: playing=${am.playing} title=${am.title} queue=${am.geotagQueueCount} started=" + shadowOf(app).nextStartedActivity)
        pump(2500)
        println("playall2: playing=${am.playing} title=${am.title} started=" + shadowOf(app).nextStartedActivity)
        map.findViewById<android.view.View>(R.id.buttonBack)!!.performClick(); pump(300)
        println("back: finishing=" + map.isFinishing + " playing=" + am.playing)
    }
}
