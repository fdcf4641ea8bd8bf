/*
 * Plays the downloaded free tour end to end under Robolectric. Each test starts from reset process
 * state and downloads the tour through the app's own DownloadManager. It then builds activities
 * and the PositionService by hand and moves the main looper clock forward in 20 ms steps, so the
 * audio player's reposted tasks never stall the run. Simulated GPS fixes from walkTo reach
 * PositionService, and the test reads its triggers back from AudioManager's playing flag and
 * title. Every helper reads the route from the Data singleton, so downloadedTour must run before
 * route, tag or startTour is used.
 */
package com.valnonex.travelstorys

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.AudioManager
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.Position
import com.valnonex.travelstoryssdk.services.PositionService
import com.valnonex.travelstoryssdk.ui.activities.DiscoveryActivity
import com.valnonex.travelstoryssdk.ui.activities.PermissionsActivity
import com.valnonex.travelstoryssdk.ui.activities.TourAboutActivity
import com.valnonex.travelstoryssdk.ui.activities.TourCompletionActivity
import com.valnonex.travelstoryssdk.ui.activities.TourConnectActivity
import com.valnonex.travelstoryssdk.ui.activities.TourFeedbackActivity
import com.valnonex.travelstoryssdk.ui.activities.TourGeotagActivity
import com.valnonex.travelstoryssdk.ui.activities.TourGeotagFullScreenActivity
import com.valnonex.travelstoryssdk.ui.activities.TourGeotagScavengerActivity
import com.valnonex.travelstoryssdk.ui.activities.TourMapActivity
import com.valnonex.travelstoryssdk.ui.activities.TourRatingActivity
import com.valnonex.travelstoryssdk.ui.activities.TourTrackSelectActivity
import com.valnonex.travelstoryssdk.ui.views.CustomDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import java.io.Serializable
import java.time.Duration

/** Playing the free River Walk tour once downloaded, its trigger rules and audio queue. */
@RunWith(RobolectricTestRunner::class)
class TourPlayTest {
    /**
     * Getters are evaluated on each access, so every use reads the application and singletons as
     * they stand at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val audio get() = AudioManager.getInstance(app)
    /**
     * The !! throws until the route has been loaded into the Data singleton, which downloadedTour
     * does.
     */
    private val route get() = Data.getInstance().routes["river-walk"]!!
    /**
     * first throws when no geotag has that id, so a wrong id fails the test at once rather than
     * returning null.
     */
    private fun tag(id: Int) = route.geotags.first { it.id == id }

    @Before
    fun freshProcess() {
        // Runs first so the harness reset happens before the reflective clears that follow.
        AppHarness.reset()
        // Further process-wide state the tour keeps: the local broadcast bus and PositionService's followed geotags
        listOf(LocalBroadcastManager::class.java to "mInstance", PositionService::class.java to "lastTriggered")
            .forEach { (c, f) -> c.getDeclaredField(f).apply { isAccessible = true }.set(null, null) }
        (PositionService::class.java.getDeclaredField("geotags").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        // Every test starts with setDependencies(false); only the prevSet/nextSet test passes
        // true, before it starts its own service.
        PositionService.setDependencies(false)
        // Every clip reports a 2000 ms duration with no preparation delay, so pump(2000) moves the
        // queue on by exactly one clip.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
    }

    /** Starts the app, fetches River Walk as its preview does and downloads it with the app's DownloadManager. */
    private fun downloadedTour() {
        // The property is read only for what its getter does, ahead of the app's first request.
        AppHarness.server
        // Follows started activities from MainActivity until either discovery or the permission
        // screen comes up, whichever the fresh preferences lead to.
        AppHarness.follow(AppHarness.open(MainActivity::class.java)) { it is DiscoveryActivity || it is PermissionsActivity }
        // Loads the full route into the Data singleton; route and tag read it from there.
        TravelStorys.getInstance().getRoute("river-walk", app, Data.getInstance())
        DownloadManager.getInstance(app).startDownloadingRoute(Preferences(app).storageType, route)
        val end = System.currentTimeMillis() + 20000
        // Polls for up to 20 s of wall time, idling 100 ms per round; there is no assertion here,
        // so a download that never finishes only shows up in later steps.
        while ("river-walk" !in Preferences(app).downloadedRoutes && System.currentTimeMillis() < end) AppHarness.idle(100)
        // Granted after the download, so the location screens created afterwards see fine location
        // as allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** Runs the main looper for [ms] of its clock, a bounded number of tasks per step: AudioManager re-posts at 0 ms while playing. */
    private fun pump(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        // One step per 20 ms, so pump(6000) makes 300 steps; integer division drops any remainder,
        // so pump(50) advances only 40 ms.
        repeat((ms / 20).toInt()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
            var n = 0
            // Runs only tasks already due, scheduled at 1 ms or later up to the current uptime; a
            // time of 0 is never run, and the 100-task cap ends a step even while a playing clip
            // keeps reposting at 0 ms.
            while (n++ < 100 && looper.nextScheduledTaskTime.toMillis() in 1..SystemClock.uptimeMillis()) looper.runOneTask()
            // A real sleep gives background threads and the stub server wall time to make progress
            // between clock steps.
            Thread.sleep(2)
        }
    }

    /** Pumps until [done] holds (work on the app's background threads and the server), then asserts it; at most 10 s. */
    private fun assertSoon(done: () -> Boolean) {
        // The deadline is wall time, so a condition that never holds costs about 10 s and then
        // fails the final assertTrue.
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) pump(100)
        assertTrue(done())
    }

    /** Builds an activity as started, without Robolectric's idle-until-empty (which never ends while audio plays). */
    private fun <T : Activity> build(cls: Class<T>, intent: Intent): T {
        AppHarness.grantInstallPermissions()
        // Each lifecycle step is called in turn and the chain stops at resume, so no call idles
        // the looper until it is empty.
        return Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get()
    }

    /**
     * Pops the next queued start intent and builds its target class by name with that same intent,
     * so its extras reach the new screen; !! fails when nothing was started.
     */
    private fun next(): Activity = shadowOf(app).nextStartedActivity!!.let {
        @Suppress("UNCHECKED_CAST")
        build(Class.forName(it.component!!.className) as Class<Activity>, it)
    }

    /**
     * Every extra is put as a Serializable, so Int, String and Geotag values all take the same
     * putExtra overload.
     */
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Serializable>): T =
        build(cls, Intent(app, cls).apply { extras.forEach { (k, v) -> putExtra(k, v) } })

    /**
     * findViewById plus !! throws when the id is missing from the activity's current layout.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id)!!.performClick()

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id)!!.setText(text)

    /** Answers the alerts shown one after another with [button] and returns their titles. */
    private fun alerts(button: (String) -> Int = { DialogInterface.BUTTON_NEGATIVE }): List<String> {
        val titles = mutableListOf<String>()
        // At most 12 rounds; the loop returns early as soon as the latest dialog is not an
        // appcompat AlertDialog or is no longer showing.
        repeat(12) {
            val d = ShadowDialog.getLatestDialog() as? AlertDialog ?: return titles
            if (!d.isShowing) return titles
            // The dialog's first text is taken as its title and passed to button to choose the
            // answer.
            val title = AppHarness.dialogTexts().first().also { titles += it }
            (d.getButton(button(title)).takeIf { it.visibility == View.VISIBLE } ?: d.getButton(DialogInterface.BUTTON_POSITIVE)).performClick()
            // Lets the next alert, if any, be posted before the loop checks the latest dialog
            // again.
            pump(100)
        }
        return titles
    }

    /**
     * Set by startTour to the last text of each track row, for the first test's check of the track
     * names.
     */
    private var trackRows = emptyList<String>()

    /** Picks the first track as Preview's play does, lets the intro play out and starts the PositionService the map asked for. */
    private fun startTour(): TourMapActivity {
        // Opens track selection with the same routeKey extra the map later reads.
        val select = AppHarness.open(TourTrackSelectActivity::class.java, Intent(app, TourTrackSelectActivity::class.java).putExtra("routeKey", "river-walk"))
        val rows = select.findViewById<ViewGroup>(R.id.contentPanel)!!
        // Keeps the last text of each row in row order.
        trackRows = (0 until rows.childCount).map { AppHarness.texts(rows.getChildAt(it)).last() }
        // Tapping row 0 queues the map's start; next() pops and builds it.
        rows.getChildAt(0).performClick()
        val map = next() as TourMapActivity
        // 6000 ms of looper time lets the 2000 ms intro clip finish, along with whatever the map
        // posts after it.
        pump(6000)
        // Robolectric does not run a started service, so the service is built from the queued
        // intent and its onStartCommand is called by hand.
        Robolectric.buildService(PositionService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        return map
    }

    private fun walkTo(lat: Double, lng: Double) {
        // Feeds one GPS fix through the shadowed LocationManager, then pumps 200 ms so listeners
        // and any audio they start can run.
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        pump(200)
    }

    /**
     * Uses the geotag's exact centre point.
     */
    private fun walkTo(g: Geotag) = walkTo(g.lat, g.lng)

    @Test
    fun tourPlaysGeotagAudioWhereTheVisitorIs() {
        downloadedTour()
        val map = startTour()
        // trackRows holds the row texts that startTour read before tapping the first row.
        assertEquals(listOf("Main Loop", "Side Path"), trackRows)
        // Marker titles follow the order the map added them.
        assertEquals(listOf("The Old Mill", "Footbridge", "Riverside Cafe"), map.binding.mapView.map.markers.map { it.title })
        assertTrue(map.binding.buttonList.drawable.intrinsicWidth > 0)
        // Right after startTour, the current audio file is still the route's audio_intro asset.
        assertEquals(route.assets.route.first { it.type == "audio_intro" }.filename, audio.audioFileName)
        walkTo(44.05, -121.30)
        // The fix at 44.05, -121.30 triggers no geotag, so no story clip plays.
        assertFalse(audio.playingTag)
        // 0.0002° of latitude is about 22 m, so this fix lies just north of the Old Mill's centre
        // and still triggers it.
        walkTo(tag(1101).lat + 0.0002, tag(1101).lng)
        assertTrue(audio.playingTag)
        // File and title are compared as one pair, so a mismatch in either reports both.
        assertEquals(tag(1101).audioFilename to "The Old Mill", audio.audioFileName to audio.title)
        // play/pause pauses the story clip
        audio.toggle()
        assertFalse(audio.playingTag)
        click(map, R.id.buttonBack)
        // Back finishes the map screen rather than starting another one.
        assertTrue(map.isFinishing)
    }

    @Test
    fun mapOfATourNotYetLoadedOpensOnceItLoads() {
        downloadedTour()
        // With the loaded route removed, the map finds no route when it is created.
        Data.getInstance().routes.remove("river-walk")
        // Android starts no further step of a screen that finishes in onCreate
        val first = Robolectric.buildActivity(TourMapActivity::class.java, Intent(app, TourMapActivity::class.java).putExtra("routeKey", "river-walk")).create()
        assertTrue(first.get().isFinishing)
        // The finishing screen is destroyed by hand, since the controller moves on only when told
        // to.
        first.destroy()
        // peek leaves the start queued; assertSoon pumps until the map has been restarted after
        // the route loads in the background.
        assertSoon { shadowOf(app).peekNextStartedActivity()?.component?.className == TourMapActivity::class.java.name }
        val map = next() as TourMapActivity
        // The restarted map carries the same routeKey and stays open.
        assertEquals("river-walk" to false, map.route.routeKey to map.isFinishing)
    }

    @Test
    fun storyShowsTextAndImagesAndAdvancesByTimecode() {
        downloadedTour()
        val story = open(TourGeotagActivity::class.java, "routeKey" to "river-walk", "geotag" to tag(1101))
        pump(200)
        // Title, subtitle and the first image caption are all shown once 200 ms have run.
        assertTrue(AppHarness.texts(story).containsAll(listOf("The Old Mill", "Where the town began", "The mill in 1900")))
        assertTrue(AppHarness.texts(story).any { "placeholder served by the stub tour server" in it })
        // dots is a lambda that reads, on each call, the selected state of every pager child after
        // the first; child 0 is left out.
        val dots = story.binding.pager.let { p -> { (1 until p.childCount).map { p.getChildAt(it).isSelected } } }
        assertEquals(listOf(true, false), dots())
        pump(1200)
        // After 1400 ms of looper time in all, the selection has moved to the second image by its
        // timecode.
        assertEquals(listOf(false, true), dots())
        click(story, R.id.fullScreenButton)
        val full = next()
        pump(200)
        // the full-screen image shows the picture the carousel is on, with its caption
        assertTrue(full is TourGeotagFullScreenActivity)
        // The full-screen screen shows only the caption of the picture the carousel is on.
        assertEquals(listOf("The mill wheel"), AppHarness.texts(full))
    }

    @Test
    fun scavengerAnswerIsScored() {
        downloadedTour()
        val quiz = open(TourGeotagScavengerActivity::class.java, "routeKey" to "river-walk", "geotag" to tag(1102))
        assertTrue("How many times was the footbridge built?" in AppHarness.texts(quiz))
        // Ans2 is the answer the score below counts as correct.
        click(quiz, R.id.Ans2)
        // a second tap while the result shows counts nothing more
        click(quiz, R.id.Ans2)
        // The result view is visible after the taps.
        assertEquals(View.VISIBLE, quiz.findViewById<View>(R.id.answerView)!!.visibility)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Score 1 and answered 1, which shows the second tap changed neither count.
        assertEquals(1 to 1, prefs.getInt("river-walk_score", 0) to prefs.getInt("river-walk_totalAnswered", 0))
        // The quiz finishes by itself within 2600 ms of showing its result.
        pump(2600)
        assertTrue(quiz.isFinishing)
    }

    @Test
    fun ratingAndFeedbackReachTheServer() {
        downloadedTour()
        // routeId 101 with the stars variant of the feedback screen.
        val feedback = open(TourFeedbackActivity::class.java, "routeId" to 101, "stars" to true)
        click(feedback, R.id.star4)
        type(feedback, R.id.message, "Lovely walk")
        click(feedback, R.id.submitButton)
        // Submitting shows a confirmation dialog whose first text is checked.
        assertEquals("Feedback Submitted.", AppHarness.dialogTexts().first())
        // The thumbs-up is expected on the server as a rating of 5 for route 101, next to the
        // 4-star rating.
        click(open(TourRatingActivity::class.java, "routeId" to 101), R.id.thumbsUp)
        // The fragment is given the feedback activity for both arguments and shown under the tag
        // "review".
        val dialog = CustomDialogFragment(feedback, feedback).apply { show((feedback as AppCompatActivity).supportFragmentManager, "review") }
        pump(200)
        val form = dialog.dialog!!.window!!.decorView
        form.findViewById<View>(R.id.badReviewBtn)!!.performClick()
        form.findViewById<EditText>(R.id.feedbackBox)!!.setText("Too short")
        form.findViewById<View>(R.id.submitButton)!!.performClick()
        // Ratings are sent in the background; assertSoon pumps until both (101, 4) and (101, 5)
        // have reached the server.
        assertSoon { AppHarness.server.ratings().map { it.route() to it.rating() }.containsAll(listOf(101 to 4, 101 to 5)) }
        // The dialog's feedback is expected with route 0, not 101, while the screen's own message
        // carries 101.
        assertSoon { AppHarness.server.feedback().map { it.route() to it.body() }.containsAll(listOf(101 to "Lovely walk", 0 to "Too short")) }
        // the review dialog comes back when its screen is rotated
        val screen = Robolectric.buildActivity(TourRatingActivity::class.java, Intent(app, TourRatingActivity::class.java).putExtra("routeId", 101))
            .create().start().postCreate(null).resume()
        CustomDialogFragment(screen.get(), screen.get()).show(screen.get().supportFragmentManager, "review")
        pump(200)
        // recreate runs a configuration-change cycle; the fragment manager restores the dialog
        // under its tag.
        screen.recreate()
        assertTrue(screen.get().supportFragmentManager.findFragmentByTag("review") is CustomDialogFragment)
    }

    @Test
    fun completionIsRegisteredAndMarkedAtTheVisitorThreshold() {
        downloadedTour()
        val map = startTour()
        // The background-location alert is declined and "Track your visit" is accepted, and the
        // titles must come in that order.
        assertEquals(listOf("Background Location Recommended", "Track your visit"), alerts { if (it == "Track your visit") DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE })
        // Accepting starts the completion form.
        val form = next() as TourCompletionActivity
        // One name is typed into a single field; the server is later expected to receive it split
        // into first and last name.
        type(form, R.id.userName, "Ann Walker")
        type(form, R.id.email, "ann@example.com")
        click(form, R.id.submitButton)
        // Waits for the success dialog after the form is submitted.
        assertSoon { AppHarness.dialogTexts().firstOrNull() == "Tour Completed!" }
        // Closes the success dialog with the default negative button.
        alerts()
        // Visits all three geotags in turn, with a 200 ms pump after each fix.
        listOf(1101, 1102, 1103).forEach { walkTo(tag(it)) }
        // Waits until the latest completion record on the server is marked complete.
        assertSoon { AppHarness.server.completions().last().complete() }
        pump(500)
        // Exactly one "Walk complete!" alert, so reaching the threshold announces it only once.
        assertEquals(1, alerts().count { it == "Walk complete!" })
        val c = AppHarness.server.completions().last()
        assertEquals(listOf(101, "Ann", "Walker"), listOf(c.route(), c.first(), c.last()))
        // The map shows a tick before the text once the tour is complete.
        assertEquals("✓ Tour Complete", AppHarness.texts(map).first { "Tour Complete" in it })
    }

    @Test
    fun aboutAndConnectShowTheTourOrganisation() {
        downloadedTour()
        val about = AppHarness.texts(open(TourAboutActivity::class.java, "routeKey" to "river-walk"))
        assertTrue(about.containsAll(listOf("Tour Sponsors", "Riverside Heritage Society")))
        // trackId is passed as a String here, while routeId elsewhere is an Int.
        val connect = AppHarness.texts(open(TourConnectActivity::class.java, "routeKey" to "river-walk", "trackId" to "1011"))
        assertTrue(connect.containsAll(listOf("This tour is presented by:", "Riverside Heritage Society")))
    }

    @Test
    fun sharingOffersTheAppShareText() {
        downloadedTour()
        // Each share must be a chooser; the text of the wrapped intent is compared after trimming.
        fun shared(): String = shadowOf(app).nextStartedActivity!!.also { assertEquals(Intent.ACTION_CHOOSER, it.action) }
            .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.trim()
        click(open(TourAboutActivity::class.java, "routeKey" to "river-walk"), R.id.buttonShare)
        // Tour sharing fills the share_text resource with the tour name.
        assertEquals(app.getString(R.string.share_text, "River Walk"), shared())
        click(open(TourGeotagActivity::class.java, "routeKey" to "river-walk", "geotag" to tag(1101)), R.id.buttonShare)
        // Geotag sharing fills share_geotag_text with the geotag title.
        assertEquals(app.getString(R.string.share_geotag_text, "The Old Mill"), shared())
    }

    @Test
    fun triggerAreas_radiusPolygonAndSector() {
        // Every area is centred at 44.0, -121.0 with a 40 m radius; a key the caller repeats, such
        // as triggerMode, takes the later value, which the polygon case relies on.
        fun area(json: String) = Gson().fromJson("{lat:44.0,lng:-121.0,radius:40,triggerMode:RADIAL,$json}", Geotag::class.java)
        // 0.00018° of latitude is about 20 m north of the centre.
        val north20 = Position(44.00018, -121.0)
        // 0.00045° of latitude is about 50 m north.
        val north50 = Position(44.00045, -121.0)
        val south20 = Position(43.99982, -121.0)
        val radial = area("directional:false")
        // 20 m lies inside the 40 m circle and 50 m lies outside it.
        assertEquals(listOf(true, false), listOf(north20, north50).map { it.isInside(radial) })
        // A square of ±0.001° around the centre, which takes the place of the 40 m radius.
        val polygon = area("triggerMode:POLYGON,polygon:'43.999 -121.001,43.999 -120.999,44.001 -120.999,44.001 -121.001'")
        // 50 m north lies inside the square; 0.002° north lies outside it.
        assertEquals(listOf(true, false), listOf(north50, Position(44.002, -121.0)).map { it.isInside(polygon) })
        // Facing north (90° counterclockwise from east), 90° wide: entering from behind disables it until the circle is left
        val sector = area("directional:true,angleCenter:90,angleWidth:90")
        // south20 enters from behind: false and disabled. north20 is still false while disabled.
        // 0.002° north leaves the circle and clears that state. north20 is then true.
        assertEquals(listOf(false, false, false, true), listOf(south20, north20, Position(44.002, -121.0), north20).map { it.isInside(sector) })
    }

    @Test
    fun triggerRules_prevSetNextSetAndTriggerOnce() {
        downloadedTour()
        // copy changes only the trigger-rule fields on the route's own geotags.
        val a = tag(1101).copy(nextSet = "1103")
        val b = tag(1102).copy(prevSet = "1101", triggerOnce = true)
        val c = tag(1103)
        // Sets the route and track directly, with the altered geotags in place of the route's own.
        PositionService.setTrack(route.copy(geotags = listOf(a, b, c)), route.tracks.first { it.id == 1011 })
        PositionService.setDependencies(true)
        // Started without an intent, after setTrack, so it uses the track set above.
        Robolectric.buildService(PositionService::class.java).create().startCommand(0, 1)
        // b waits for a, a cancels c, b plays only once
        val heard = listOf(b, a, b, c, a, b).map { walkTo(it); audio.title }
        // b is silent until a has played; a plays; b now plays; c stays silent after a's nextSet,
        // so the title remains Footbridge; a plays again; b does not replay because of
        // triggerOnce.
        assertEquals(listOf("", "The Old Mill", "Footbridge", "Footbridge", "The Old Mill", "The Old Mill"), heard)
    }

    @Test
    fun audioQueue_playsTheTagsInTurnAndWrapsUntilCleared() {
        downloadedTour()
        audio.setGeotagQueue(listOf(tag(1101), tag(1102), tag(1103)))
        audio.playPodcast()
        pump(200)
        // The first pair is read 200 ms in, while the first clip plays.
        val played = mutableListOf(audio.currentGeotagID to audio.title)
        // Each 2000 ms pump matches one clip length, so three steps give 1102, 1103 and then 1101
        // again as the queue wraps.
        repeat(3) { pump(2000); played += audio.currentGeotagID to audio.title }
        assertEquals(listOf(1101 to "The Old Mill", 1102 to "Footbridge", 1103 to "Riverside Cafe", 1101 to "The Old Mill"), played)
        audio.clearPodcastQueue()
        // After clearing, 2500 ms pass with nothing following, so the current id stays at 1101.
        pump(2500)
        assertEquals(1101, audio.currentGeotagID)
    }
}
