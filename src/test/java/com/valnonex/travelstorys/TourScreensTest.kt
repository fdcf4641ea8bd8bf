/*
 * Drives the tour screens reached from discovery, against the harness's stub server: preview and
 * download, premium purchase with an unpaid and a paying store, promo codes, the passcode gate, a
 * hotel deep link's branding, coupon redemption and promo date rules. Each test resets state
 * first. It then reaches a screen either by following started activities from MainActivity through
 * discovery() or by opening it directly. Cards are located by searching the view tree for the
 * exact title text and climbing to the RecyclerView's child, so clicks hit the whole card.
 * Ownership is read through Premium from DataManager instances with and without the signed-in
 * user.
 */
package com.valnonex.travelstorys

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Ownership
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.Premium
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DataManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.User
import com.valnonex.travelstoryssdk.ui.activities.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Tour preview, download, purchase, passcode, hotel link, coupon; Premium and promo rules. */
@RunWith(RobolectricTestRunner::class)
class TourScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshProcess() = AppHarness.reset()

    private fun discovery(branch: String = ""): DiscoveryActivity {
        // The property is read only for what its getter does, ahead of the first request.
        AppHarness.server
        // Marks permissions and the tutorial as already shown so start-up leads to discovery;
        // branch carries the deep link, and the default is an empty string.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("permissionsShown", true)
            .putBoolean("tutorial", true).putString("branch", branch).commit()
        // Follows started activities from MainActivity until discovery is built, then casts to it.
        return AppHarness.follow(AppHarness.open(MainActivity::class.java)) { it is DiscoveryActivity } as DiscoveryActivity
    }

    /** Registers with the app's own server call and keeps the user as the sign-in screens do. */
    private fun signIn(): User = TravelStorys.getInstance().register("u${System.nanoTime()}@example.com", "secret1", "Pat", "Lee", false)!!
        .also { Preferences(app).user = it }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the title, or
     * null when none does.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    private fun card(a: Activity, title: String): View {
        var v: View = find(a.window.decorView, title)!!
        // Climbs parents until the direct child of a RecyclerView, which is the card; an absent
        // title fails at the !! above.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    private fun preview(d: DiscoveryActivity, title: String): PreviewActivity {
        card(d, title).performClick()
        // Waits for a preview screen that shows this title, so a preview of another tour is not
        // accepted.
        return AppHarness.follow(d) { it is PreviewActivity && title in AppHarness.texts(it) } as PreviewActivity
    }

    /**
     * Presses the positive button of the latest appcompat AlertDialog; the cast fails for any
     * other dialog.
     */
    private fun ok() = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun type(v: View, code: String) = code.forEach {
        // Sends one key-up per digit; adding the digit to KEYCODE_0 works because KEYCODE_0
        // through KEYCODE_9 are consecutive.
        v.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + (it - '0')))
    }

    @Test
    fun previewDownloadsAndOffersPlay() {
        val p = preview(discovery(), "River Walk")
        val button = p.findViewById<View>(R.id.actionButton)!!
        // The size text appears once the preview's details have loaded.
        assertTrue(AppHarness.waitFor { "75.94 kB" in AppHarness.texts(p) })
        assertTrue(AppHarness.texts(p).containsAll(listOf("Stories along the river path", "Presented by Riverside Heritage Society")))
        // The button's tag names the action a click will take.
        assertEquals("ACTION_DOWNLOAD", button.tag)
        button.performClick()
        var progress = ""
        // Records the last visible progress text while waiting up to 20 s for the tag to turn to
        // ACTION_PLAY.
        AppHarness.waitFor(20000) {
            p.findViewById<TextView>(R.id.progressStatus)!!.takeIf { it.isShown }?.let { progress = it.text.toString() }
            button.tag == "ACTION_PLAY"
        }
        // The progress text ends in " %", and the failure message shows the text that was last
        // seen.
        assertTrue(progress, progress.endsWith(" %"))
        assertEquals("ACTION_PLAY", button.tag)
        assertTrue("river-walk" in Preferences(p).downloadedRoutes)
        val stored = FileManager.getInstance(p).list(Preferences(p).storageType, "assets")
        // Every route asset's file name is among those stored under assets.
        assertTrue(Data.getInstance().routes["river-walk"]!!.assets.route.all { it.filename in stored })
        button.performClick()
        // Once downloaded, the same button starts track selection.
        assertEquals(TourTrackSelectActivity::class.java.name, shadowOf(p).nextStartedActivity.component?.className)
    }

    @Test
    fun premiumTourOffersBuyAndStaysUnownedWithUnpaidStore() {
        val d = discovery()
        val user = signIn()
        val p = preview(d, "Lighthouse Trail")
        // A premium tour offers purchase instead of download.
        assertEquals("ACTION_BUY", p.findViewById<View>(R.id.actionButton)!!.tag)
        assertTrue("PREMIUM" in AppHarness.texts(p))
        p.findViewById<View>(R.id.actionButton)!!.performClick()
        val buy = AppHarness.follow(p) { it is PurchaseActivity } as PurchaseActivity
        assertTrue(AppHarness.waitFor { "Coast and Canyon Bundle" in AppHarness.texts(buy) })
        assertTrue(AppHarness.texts(buy).containsAll(listOf("Single Tour", "$4.99", "$7.99", "Buy Now - $4.99")))
        buy.findViewById<View>(R.id.purchaseViewBtn)!!.performClick()
        AppHarness.idle(1000)
        // With the store answer not set to OK, the server records no purchase for this user.
        assertTrue(AppHarness.server.purchases().none { it.uid() == user.uid })
        assertEquals(Ownership.NONE, Premium.getOwnership(buy.dataManager, 102))
        // The purchase screen stays open after the unpaid attempt.
        assertFalse(buy.isFinishing)

        val field = buy.findViewById<EditText>(R.id.promoCodeField)!!
        // Types a code, submits it through the IME GO action, idles 300 ms, collects the dialog
        // texts and closes the dialog with OK.
        fun promo(code: String): List<String> { field.setText(code); field.onEditorAction(EditorInfo.IME_ACTION_GO); AppHarness.idle(300); return AppHarness.dialogTexts().also { ok() } }
        assertTrue(promo("LIGHT50").containsAll(listOf("Promotion Redeemed", "Price changed to $2.49")))
        // The redeemed code reprices the single tour, and the buy button follows the new price.
        assertTrue(AppHarness.texts(buy).containsAll(listOf("$2.49", "Buy Now - $2.49")))
        assertTrue("Price changed to $5.99" in promo("COAST25"))
        assertTrue("$5.99" in AppHarness.texts(buy))
        // An unknown code shows the invalid-code dialog.
        assertTrue("Invalid Promo Code" in promo("NOPE99"))
    }

    @Test
    fun privateTourOpensWithItsPasscodeOnlyAndDeveloperCodeOpensDeveloperMode() {
        val d = discovery()
        // The card's own action button, not the card itself, opens the passcode screen.
        card(d, "Secret Garden").findViewById<View>(R.id.actionButton)!!.performClick()
        val pass = AppHarness.follow(d) { it is PasscodeActivity } as PasscodeActivity
        val dots = pass.findViewById<View>(R.id.passcodeView)!!
        type(dots, "135790")
        AppHarness.idle(1500)
        // A wrong code starts nothing, even after 1500 ms.
        assertNull(shadowOf(pass).nextStartedActivity)
        type(dots, "246810")
        val p = AppHarness.follow(pass) { it is PreviewActivity && "Secret Garden" in AppHarness.texts(it) }
        // The preview is opened with the private tour's routeKey.
        assertEquals("garden-secret", p.intent.getStringExtra("routeKey"))

        // With the dev_mode extra, the same screen accepts the developer code.
        val dev = AppHarness.open(PasscodeActivity::class.java, Intent(app, PasscodeActivity::class.java).putExtra("dev_mode", true))
        type(dev.findViewById(R.id.passcodeView)!!, "874338")
        assertTrue(AppHarness.follow(dev, 5000) { it is DeveloperModeActivity } is DeveloperModeActivity)
    }

    @Test
    fun hotelLinkAppliesItsBranding() {
        // The deep link carries the hotel id inside opdata.
        val d = discovery("https://tours.example/link?cmd=hotel&await=1&opdata=id=501")
        AppHarness.idle(500)
        val prefs = PreferenceManager.getDefaultSharedPreferences(d)
        // The id from the link is stored in default preferences.
        assertEquals("501", prefs.getString("hotelId", ""))
        assertTrue(AppHarness.texts(d).containsAll(listOf("River Inn", "Presented by River Inn")))
        val brand = Color.parseColor("#E8F1F2")
        assertEquals(brand, (card(d, "River Inn").findViewById<View>(R.id.routeCard)!!.background as ColorDrawable).color)
        // The brand colour is applied to the hotel's own card and to an ordinary tour card alike.
        assertEquals(brand, (card(d, "River Walk").findViewById<View>(R.id.routeCard)!!.background as ColorDrawable).color)
    }

    @Test
    fun couponIsRedeemedWithCountdownAndApproved() {
        val d = discovery()
        // getRoute is a suspend function; runBlocking waits for its result.
        val route = runBlocking { d.getRoute("river-walk") }!!
        val geotag = route.geotags.first { it.id == 1103 }
        val c = AppHarness.open(CouponActivity::class.java, Intent(app, CouponActivity::class.java).putExtra("routeKey", route.routeKey).putExtra("geotag", geotag))
        assertTrue("10% off any coffee" in AppHarness.texts(c))
        c.findViewById<View>(R.id.buttonRedeem)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val r = AppHarness.follow(c, 5000) { it is RedeemCouponActivity }
        val timer = r.findViewById<TextView>(R.id.timer)!!
        // The countdown is expected to start in its fourteenth minute.
        assertTrue(AppHarness.waitFor { timer.text.startsWith("14:") })
        r.findViewById<View>(R.id.buttonApprove)!!.performClick()
        assertTrue("Thanks for using TravelStorys" in AppHarness.dialogTexts())
        // The redemption is stored as a boolean keyed by the geotag's title.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(r).getBoolean("Riverside Cafe", false))
    }

    @Test
    fun premiumOwnershipFollowsRecordedPurchases() {
        val d = discovery()
        val user = signIn()
        // DataManager holding the signed-in user; ownership is looked up for that user.
        val signedIn = DataManager(user = user)
        assertEquals(Ownership.NONE, Premium.getOwnership(signedIn, 102))
        // The store answers OK only inside try; finally puts back USER_CANCELED so later tests see
        // an unpaid store.
        BillingClient.storeAnswer = BillingClient.BillingResponseCode.OK
        try {
            val buy = AppHarness.open(PurchaseActivity::class.java, Intent(app, PurchaseActivity::class.java).putExtra("routeKey", "lighthouse-trail"))
            assertTrue(AppHarness.waitFor { "Single Tour" in AppHarness.texts(buy) })
            buy.findViewById<View>(R.id.purchaseViewBtn)!!.performClick()
            assertTrue(AppHarness.waitFor { "Thanks!" in AppHarness.dialogTexts() })
            ok()
            // A successful purchase moves on to sync.
            AppHarness.follow(buy, 10000) { it is SyncActivity }
            assertTrue(AppHarness.waitFor { Data.getInstance().purchases.containsKey("102") })
        } finally {
            BillingClient.storeAnswer = BillingClient.BillingResponseCode.USER_CANCELED
        }
        // Exactly one purchase for this user, product 2102 for route 102.
        assertEquals(listOf(2102), AppHarness.server.purchases().filter { it.uid() == user.uid }.map { it.product() })
        assertEquals(Ownership.OWNED, Premium.getOwnership(signedIn, 102))
        // A DataManager with no user sees no ownership.
        assertEquals(Ownership.NONE, Premium.getOwnership(DataManager(), 102))
        val stored = FileManager.getInstance(d).load(FileManager.Companion.StorageType.INTERNAL, "purchases", "purchases")
        val end = Data.getInstance().purchases["102"]!!.end.toString()
        // Rewrites the stored end time to one second in the past, then reloads storage so the same
        // purchase is read again.
        FileManager.getInstance(d).save(FileManager.Companion.StorageType.INTERNAL, "purchases", "purchases", stored.replace(end, (System.currentTimeMillis() - 1000).toString()))
        Data.getInstance().initStorage(d)
        // The same purchase now reads as expired.
        assertEquals(Ownership.EXPIRED, Premium.getOwnership(signedIn, 102))
    }

    @Test
    fun promoValidOnlyStrictlyInsideItsDates() {
        val a = AppHarness.open(PasscodeActivity::class.java)
        val now = System.currentTimeMillis()
        // A window around now is valid; windows wholly in the past or wholly in the future are
        // not.
        assertTrue(a.isValid(now - 60000, now + 60000))
        assertFalse(a.isValid(now - 120000, now - 60000))
        assertFalse(a.isValid(now + 60000, now + 120000))
    }
}
