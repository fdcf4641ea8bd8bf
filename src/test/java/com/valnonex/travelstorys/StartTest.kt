/*
 * Exercises the app's start chain of MainActivity, PreloadActivity, then PermissionsActivity or
 * DiscoveryActivity, together with the onboarding pager, location permission answers, failing
 * servers, deep links and push notifications. The @Before method resets the harness for each test.
 * run() opens MainActivity with an intent and follows it, recording each activity reached, until
 * its predicate holds. onboarded() skips the permissions screen, and started() drains the queue of
 * intents started afterwards. The API base is switched through the travelstorys.api.base system
 * property and restored in a finally block.
 */
package com.valnonex.travelstorys

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.caldetia.peko.PermissionRequestActivity
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.services.PushMessagingService
import com.valnonex.travelstoryssdk.ui.activities.DiscoveryActivity
import com.valnonex.travelstoryssdk.ui.activities.LaunchActivity
import com.valnonex.travelstoryssdk.ui.activities.PermissionsActivity
import com.valnonex.travelstoryssdk.ui.activities.PreloadActivity
import com.valnonex.travelstoryssdk.ui.adapters.PermissionsPagerAdapter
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket

/** The start chain, onboarding, deep links and push messages. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun reset() = AppHarness.reset()

    /**
     * Records every activity that follow reports, and stops by default at discovery or the
     * permissions screen. The given intent is opened as MainActivity, so a deep-link intent must
     * name MainActivity as its component.
     */
    private fun run(intent: Intent = Intent(app, MainActivity::class.java), until: (Activity) -> Boolean = { it is DiscoveryActivity || it is PermissionsActivity }) =
        mutableListOf<Activity>().also { seen -> AppHarness.server; AppHarness.follow(AppHarness.open(MainActivity::class.java, intent), report = { seen += it }, until = until) }

    private fun names(seen: List<Activity>) = seen.map { it.javaClass.simpleName }

    /**
     * commit() writes the flag before run() opens MainActivity.
     */
    private fun onboarded() = PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("permissionsShown", true).commit()

    /**
     * Expects an AppCompat AlertDialog; any other latest dialog makes the cast throw. which is a
     * DialogInterface button constant.
     */
    private fun clickDialog(which: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()

    private fun pager(activity: Activity) = activity.findViewById<ViewPager>(R.id.viewPager)!!

    /**
     * Only pages the ViewPager currently keeps as children can be found, so title must be the
     * current page or a neighbour; the `!!` throws for a child without a title label.
     */
    private fun click(pager: ViewPager, title: String, button: Int) {
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.findViewById<TextView>(R.id.titleLabel)!!.text == title }
            .findViewById<View>(button)!!.performClick()
        AppHarness.idle(200)
    }

    @Test
    fun firstRunOnboardsThenSecondRunGoesStraightToDiscovery() {
        val first = run()
        assertEquals(listOf("MainActivity", "PreloadActivity", "PermissionsActivity"), names(first))
        // The first screen shows its version and build texts, and the preload screen shows no
        // update notice.
        assertTrue(AppHarness.texts(first[0]).containsAll(listOf("Version 6.1.4", "Build 9664")))
        assertFalse(AppHarness.texts(first[1]).contains(app.getString(R.string.update_available)))
        (first.last() as PermissionsActivity).launchNext()
        assertEquals(DiscoveryActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Clearing the routes makes the key check after the second run prove that it loaded them
        // again.
        Data.getInstance().discRoutes.clear()
        assertEquals(listOf("MainActivity", "PreloadActivity", "DiscoveryActivity"), names(run()))
        assertEquals(setOf("river-walk", "lighthouse-trail", "garden-secret", "canyon-drive"), Data.getInstance().discRoutes.keys)
    }

    @Test
    fun unreachableOrFailingServerShowsItsDialogAndStillReachesDiscovery() {
        val base = AppHarness.server.baseUrl()
        // Port 0 picks any free port. Every request gets status 200 with a JSON failure body,
        // except paths ending in 100KTest.file, which get 100000 bytes.
        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = (if (ex.requestURI.path.endsWith("100KTest.file")) "x".repeat(100000) else """{"success":false,"result":-1,"reason":{"code":500,"desc":"Server error"}}""").toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        onboarded()
        try {
            // Two cases. A port taken from a ServerSocket that is closed at once, so nothing
            // listens there, gives the poor-network dialog. The failing server gives the
            // no-network title with "Unable to connect to API".
            for ((url, dialog) in listOf("http://127.0.0.1:" + ServerSocket(0).use { it.localPort } to listOf(app.getString(R.string.network_poor), app.getString(R.string.network_poor_description)),
                "http://127.0.0.1:" + failing.address.port to listOf(app.getString(R.string.network_no), "Unable to connect to API"))) {
                System.setProperty("travelstorys.api.base", url)
                // Stops at the preload screen once it shows a dialog, then checks the dialog's
                // first two texts.
                val preload = run { it is PreloadActivity && AppHarness.dialogTexts().isNotEmpty() }.last()
                assertEquals(dialog, AppHarness.dialogTexts().take(2))
                clickDialog(DialogInterface.BUTTON_POSITIVE)
                // Confirming the dialog still leads on to discovery.
                assertTrue(AppHarness.follow(preload) { it is DiscoveryActivity } is DiscoveryActivity)
            }
        } finally {
            // Restores the stub server's base and stops the failing server even when an assertion
            // fails.
            System.setProperty("travelstorys.api.base", base)
            failing.stop(0)
        }
    }

    /** A device with a memory card: a second external volume with free space. */
    @Implements(className = "android.app.ContextImpl")
    class SdCardContext : ShadowContextImpl() {
        /**
         * Returns the normal external files dir plus an "sd" dir under filesDir, registered with
         * 100 blocks, 50 of them free and 50 available. The onboarding test below runs with this
         * shadow and expects a Storage page.
         */
        @Implementation
        public override fun getExternalFilesDirs(type: String?): Array<File?> =
            arrayOf(getExternalFilesDir(type), File(RuntimeEnvironment.getApplication().filesDir, "sd").apply { mkdirs(); ShadowStatFs.registerStats(this, 100, 50, 50) })
    }

    @Test
    @Config(shadows = [SdCardContext::class])
    fun onboardingPagesNotNowEndOnDiscovery() {
        // These remote-config defaults are reset to an empty map in the finally block, so later
        // tests start without them.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("forced_log_in" to true, "allow_account_skip" to true))
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true)
        try {
            val activity = run().last()
            val pager = pager(activity)
            val titles = (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() }
            assertEquals(listOf("Welcome", "Account Creation", "Location", "Notifications", "Storage"), titles)
            // One dot per page.
            assertEquals(titles.size, activity.findViewById<ViewGroup>(R.id.tabDots)!!.childCount)
            titles.forEachIndexed { i, title ->
                click(pager, title, if (i == 0 || i == titles.lastIndex) R.id.buttonYes else R.id.buttonNo)
                if (i < titles.lastIndex) assertEquals(i + 1, pager.currentItem)
            }
            // Answering the last page starts discovery.
            assertEquals(DiscoveryActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(emptyMap())
        }
    }

    @Test
    fun locationRequestDeniedCancelledGrantedReachTheirBranches() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true)
        val activity = run().last()
        val pager = pager(activity)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Clicks Yes on the Location page, expects PermissionRequestActivity, and grants the
        // permission first if the results include GRANTED. It then feeds
        // onRequestPermissionsResult with one permission name per result; calling it with no
        // results acts as a cancelled request.
        fun answer(vararg results: Int) {
            click(pager, "Location", R.id.buttonYes)
            val request = shadowOf(app).nextStartedActivity
            assertEquals(PermissionRequestActivity::class.java.name, request.component!!.className)
            if (results.contains(PackageManager.PERMISSION_GRANTED)) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
            Robolectric.buildActivity(PermissionRequestActivity::class.java, request).setup().get()
                .onRequestPermissionsResult(1, results.map { ACCESS_FINE_LOCATION }.toTypedArray(), results)
            AppHarness.idle(300)
        }
        // The subtitle and rationale texts of pages[1] are the messages the denied dialogs are
        // expected to show.
        val page = (pager.adapter as PermissionsPagerAdapter).pages[1]
        // Checks the dialog's title and message and that deniedLocation was set. It then removes
        // the flag so the next case starts without it, and confirms the dialog.
        fun deniedShown(message: String) {
            assertEquals(listOf("Location", message), AppHarness.dialogTexts().take(2))
            assertTrue(prefs.getBoolean("deniedLocation", false))
            prefs.edit().remove("deniedLocation").commit()
            clickDialog(DialogInterface.BUTTON_POSITIVE)
        }
        click(pager, "Welcome", R.id.buttonYes)
        // denied for good: the dialog points to the app's settings, and OK opens them
        answer(PackageManager.PERMISSION_DENIED)
        deniedShown(app.getString(R.string.permissionsInSettings))
        AppHarness.idle(100)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // Once the rationale flag is on, a denial shows the page subtitle, and a cancelled request
        // shows the rationale.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        answer(PackageManager.PERMISSION_DENIED)
        deniedShown(page.subtitle)
        answer()
        deniedShown(page.rationale)
        answer(PackageManager.PERMISSION_GRANTED)
        // A grant brings a dialog explaining location use; confirming it requests background
        // location, and the pager moves to index 2.
        assertTrue(AppHarness.dialogTexts()[1].startsWith("We use your location"))
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        AppHarness.idle(200)
        assertEquals(listOf(ACCESS_BACKGROUND_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(2, pager.currentItem)
    }

    /** The screens that the last screen started, with the tour or page they were given. */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }
        .map { it.component!!.className.substringAfterLast('.') to (it.getStringExtra("routeKey") ?: it.getStringExtra("url")) }.toList()

    @Test
    fun deepLinkOpensTourPreview() {
        onboarded()
        // A view intent carrying a route deep link still passes through preload to discovery.
        val seen = run(Intent(Intent.ACTION_VIEW, Uri.parse("travelstorys://route/river-walk"), app, MainActivity::class.java)) { it is DiscoveryActivity }
        assertEquals(listOf("MainActivity", "PreloadActivity", "DiscoveryActivity"), names(seen))
        // Afterwards the only started screen is the preview, given river-walk.
        assertEquals(listOf("PreviewActivity" to "river-walk"), started())
    }

    @Test
    fun pushMessageNotificationOpensTourAndPage() {
        onboarded()
        val url = AppHarness.server.baseUrl() + "/media/news.html"
        // The message carries both a route and a page URL, and receiving it posts exactly one
        // notification.
        Robolectric.buildService(PushMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(bundleOf("from" to "tours", "route" to "lighthouse-trail", "url" to url, "gcm.notification.body" to "A new tour")))
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // Opens LaunchActivity with the intent saved in the notification's content intent, as a
        // tap on the notification would.
        AppHarness.follow(AppHarness.open(LaunchActivity::class.java, shadowOf(notification.contentIntent).savedIntent)) { it is DiscoveryActivity }
        // Both the tour preview and the web page are started; they are compared as a set because
        // their order is not asserted.
        assertEquals(setOf("PreviewActivity" to "lighthouse-trail", "WebViewActivity" to url), started().toSet())
    }
}
