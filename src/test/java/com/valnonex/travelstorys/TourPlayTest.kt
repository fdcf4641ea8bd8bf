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

    @Test
    fun explore2() {
        downloadedTour()
        val route = Data.getInstance().routes["river-walk"]!!
        val g1 = route.geotags.first { it.id == 1101 }
        val story = open(com.valnonex.travelstoryssdk.ui.activities.TourGeotagActivity::class.java, "routeKey" to "river-walk", "geotag" to g1) as com.valnonex.travelstoryssdk.ui.activities.TourGeotagActivity
        pump(300)
        println("STORY: " + AppHarness.texts(story))
        val pager = story.binding.pager
        fun sel() = (1 until pager.childCount).map { pager.getChildAt(it).isSelected }
        println("dots " + pager.childCount + " sel " + sel())
        pump(1200)
        println("after 1.2s sel " + sel() + " pos " + AudioManager.getInstance(app).position)
        story.findViewById<android.view.View>(R.id.buttonShare)!!.performClick()
        val share = shadowOf(app).nextStartedActivity
        println("SHARE: $share ${share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT)}")
        pump(2500)
        val g2 = route.geotags.first { it.id == 1102 }
        val sc = open(com.valnonex.travelstoryssdk.ui.activities.TourGeotagScavengerActivity::class.java, "routeKey" to "river-walk", "geotag" to g2)
        println("SCAV: " + AppHarness.texts(sc))
        sc.findViewById<android.view.View>(R.id.Ans2)!!.performClick()
        println("SCAV after: " + AppHarness.texts(sc)+ " score=" + android.preference.PreferenceManager.getDefaultSharedPreferences(app).all)
        pump(3000)
        println("scav finishing " + sc.isFinishing)
        val rt = open(com.valnonex.travelstoryssdk.ui.activities.TourRatingActivity::class.java, "routeId" to 101)
        rt.findViewById<android.view.View>(R.id.thumbsUp)!!.performClick()
        pump(3000)
        println("ratings: " + AppHarness.server.ratings() + " fin " + rt.isFinishing)
        val fb = open(com.valnonex.travelstoryssdk.ui.activities.TourFeedbackActivity::class.java, "routeId" to 101, "stars" to true)
        val stars = fb.findViewById<android.view.ViewGroup>(R.id.stars)!!
        println("stars children " + stars.childCount)
        fb.findViewById<android.widget.EditText>(R.id.message)!!.setText("Lovely walk")
        fb.findViewById<android.view.View>(R.id.submitButton)!!.performClick()
        pump(1000)
        println("FB dialog " + AppHarness.dialogTexts() + " feedback " + AppHarness.server.feedback() + " ratings " + AppHarness.server.ratings())
        val cp = open(com.valnonex.travelstoryssdk.ui.activities.TourCompletionActivity::class.java, "routeId" to 101)
        println("COMP: " + AppHarness.texts(cp))
        cp.findViewById<android.widget.EditText>(R.id.userName)!!.setText("Ann Walker")
        cp.findViewById<android.widget.EditText>(R.id.email)!!.setText("ann@example.com")
        cp.findViewById<android.view.View>(R.id.submitButton)!!.performClick()
        pump(1500)
        println("COMP dialog " + AppHarness.dialogTexts() + " completions " + AppHarness.server.completions())
        val ab = open(com.valnonex.travelstoryssdk.ui.activities.TourAboutActivity::class.java, "routeKey" to "river-walk")
        println("ABOUT: " + AppHarness.texts(ab) + " fin " + ab.isFinishing)
        val cn = open(com.valnonex.travelstoryssdk.ui.activities.TourConnectActivity::class.java, "routeKey" to "river-walk", "trackId" to "1011")
        println("CONNECT: " + AppHarness.texts(cn) + " fin " + cn.isFinishing)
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
        println("log: " + PositionService.log)
    }
}
