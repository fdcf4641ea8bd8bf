/*
 * Covers the settings side of the app: the more-options rows, storage management, purchase sync,
 * developer switches and a web page's link into a tour preview. Each test begins with
 * Steps.start() and reads screens through AppHarness. Some tests call the SDK singletons
 * (TravelStorys, Data, DownloadManager, CacheManager) directly to set up the state that the
 * screens then show. Persistence is checked by reopening a screen, or by running Steps.start()
 * again and reading the new instance.
 */
package com.valnonex.travelstorys

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.widget.CompoundButton
import android.widget.TextView
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.cache.CacheManager
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.ui.activities.DeveloperModeActivity
import com.valnonex.travelstoryssdk.ui.activities.ManageStorageActivity
import com.valnonex.travelstoryssdk.ui.activities.MoreOptionsActivity
import com.valnonex.travelstoryssdk.ui.activities.PreviewActivity
import com.valnonex.travelstoryssdk.ui.activities.SyncActivity
import com.valnonex.travelstoryssdk.ui.activities.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * A getter, so each use reads Steps.app afresh.
     */
    private val app get() = Steps.app

    @Test
    fun moreOptionsRowsMusicSwitchAndClearTourData() {
        Steps.start()
        // Marks a geotag visited so that clearing saved tour data has something to remove.
        CacheManager.geotagVisited(app, "9001")
        val more = AppHarness.open(MoreOptionsActivity::class.java)
        val rows = AppHarness.texts(more)
        assertTrue(rows.containsAll(listOf("Manage Storage", "Login", "Sync Purchases", "Turn On Music", "Contact Us", "Acknowledgments",
            "Terms of Service", "Privacy Policy", "Developer Menu", "Enter a Passcode", "Clear Saved Tour Data*")))
        // The version row reads "Version", then a token without spaces, then a number in
        // parentheses.
        assertTrue(rows.any { it.matches(Regex("Version \\S+ \\(\\d+\\)")) })
        Steps.clickRow(more, "Turn On Music")
        // Turning music on needs an answer to a prompt before the label changes.
        Steps.answer()
        assertTrue(AppHarness.texts(more).contains("Turn Off Music"))
        // A freshly opened options screen also shows the new label, so the choice is stored and
        // not only redrawn.
        assertTrue(AppHarness.texts(AppHarness.open(MoreOptionsActivity::class.java)).contains("Turn Off Music"))

        Steps.clickRow(more, "Clear Saved Tour Data*")
        assertTrue(AppHarness.dialogTexts().contains("Tours reset successfully"))
        // Clearing saved tour data also clears the geotag visit set above.
        assertFalse(CacheManager.wasVisited(app, "9001"))
    }

    @Test
    fun downloadedTourShowsInManageStorageUntilDeleted() {
        Steps.start()
        // what the preview does: fetch the tour, then download it
        assertTrue(TravelStorys.getInstance().getRoute("river-walk", app, Data.getInstance()))
        // getValue throws if getRoute did not put the route into Data.
        val route = Data.getInstance().routes.getValue("river-walk")
        // Downloads into the storage type saved in preferences, as the app would.
        DownloadManager.getInstance(app).startDownloadingRoute(Preferences(app).storageType, route)
        AppHarness.waitFor { "river-walk" in Preferences(app).downloadedRoutes }
        val storage = AppHarness.open(ManageStorageActivity::class.java)
        AppHarness.idle(1000)
        val panel = storage.findViewById<ViewGroup>(R.id.contentPanel)!!
        // single() fails unless exactly one child of the content panel has River Walk as its item
        // title.
        val row = (0 until panel.childCount).map { panel.getChildAt(it) }.single { it.findViewById<TextView>(R.id.itemTitle)?.text == "River Walk" }
        // The size is formatted with two decimals, for example "12.34 MB".
        assertTrue(row.findViewById<TextView>(R.id.itemSize)!!.text.matches(Regex("\\d+\\.\\d\\d MB")))
        row.findViewById<View>(R.id.deleteButton)!!.performClick()
        AppHarness.idle(2000)
        assertFalse(AppHarness.texts(storage).contains("River Walk"))
        // Once the last download is deleted, the panel shows its empty-state text and the route
        // leaves the downloaded set.
        assertTrue(AppHarness.texts(storage).contains("No downloaded routes"))
        assertFalse("river-walk" in Preferences(app).downloadedRoutes)
    }

    @Test
    fun syncFetchesThePurchasesTheServerRecorded() {
        Steps.start()
        val user = Steps.signUp("hal@example.com")
        // what the app sends after a completed store purchase
        assertTrue(TravelStorys.getInstance().sendPurchaseInfo(user, app, "2102", "tour_102", 499))
        // PARENTS_TO_CLOSE is given as 0 for this start of the sync screen.
        val intent = Intent(app, SyncActivity::class.java).putExtra(SyncActivity.PARENTS_TO_CLOSE, 0)
        val sync = AppHarness.open(SyncActivity::class.java, intent)
        AppHarness.idle(2000)
        // The sync screen finishes on its own once it has fetched the purchases.
        assertTrue(sync.isFinishing)
        // The purchase sent for product tour_102 comes back as the only entry, keyed "102", with
        // package key lighthouse-trail.
        assertEquals(setOf("102"), Data.getInstance().purchases.keys)
        assertEquals("lighthouse-trail", Data.getInstance().purchases["102"]!!.packageKey)
    }

    @Test
    fun developerSwitchesSurviveARestart() {
        Steps.start()
        // Five developer switches are checked together.
        val ids = listOf(R.id.switchDevMode, R.id.switchConsole, R.id.switchAnalyticsToast, R.id.switchCompletionBypass, R.id.switchDebugDb)
        val dev = AppHarness.open(DeveloperModeActivity::class.java)
        // The starting states are recorded, so the test expects each one flipped rather than
        // relying on defaults.
        val before = ids.map { dev.findViewById<CompoundButton>(it)!!.isChecked }
        ids.forEach { Steps.click(dev, it) }
        // Toggling the switches ends with a prompt; answering it closes the developer screen.
        Steps.answer()
        assertTrue(dev.isFinishing)
        Steps.start()
        val again = AppHarness.open(DeveloperModeActivity::class.java)
        // After a second Steps.start(), every switch shows the opposite of its recorded starting
        // state.
        assertEquals(before.map { !it }, ids.map { again.findViewById<CompoundButton>(it)!!.isChecked })
    }

    @Test
    fun webPageRouteLinkOpensThatToursPreview() {
        Steps.start()
        val more = AppHarness.open(MoreOptionsActivity::class.java)
        Steps.clickRow(more, "Contact Us")
        val web = AppHarness.follow(more) { it is WebViewActivity } as WebViewActivity
        val link = object : WebResourceRequest {
            // A request for the app's own deep-link scheme, pointing at the route river-walk.
            override fun getUrl() = Uri.parse(app.getString(R.string.deep_link_scheme) + "://route/river-walk")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true means the web view client takes over this link instead of letting the
        // page load it.
        assertTrue(web.getWebView().webViewClient.shouldOverrideUrlLoading(web.getWebView(), link))
        // the preview fills in once the tour has loaded (PreviewActivity.onCreate)
        var previews = 0
        // report counts every PreviewActivity seen on the way, and follow stops at one that shows
        // the tour's title, waiting up to 10000.
        val preview = AppHarness.follow(web, 10000, report = { if (it is PreviewActivity) previews++ }) { it is PreviewActivity && "River Walk" in AppHarness.texts(it) }
        assertEquals("river-walk", preview.intent.getStringExtra("routeKey"))
        // the first preview waits for the tour instead of closing with an error and opening again
        assertEquals(1, previews)
        // the preview works out the tour's size in the background; waiting for it keeps that work,
        // which fetches the app's singletons, from running into the next test's fresh process
        AppHarness.waitFor { preview.findViewById<TextView>(R.id.tourSize)!!.text.let { it.isNotEmpty() && it != "--.--  MB" } }
    }
}
