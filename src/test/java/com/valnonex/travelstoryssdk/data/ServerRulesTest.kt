/*
 * Exercises the tour server through the shared TravelStorys instance, whose keys AppHarness sets
 * before each test. A wrong private key is refused while the real pair still connects, and an
 * email registers only once and logs in only with its own password. A recorded purchase shows as
 * owned for its buyer alone, and an unknown promo code yields null while a known one does not.
 */
package com.valnonex.travelstoryssdk.data

import com.valnonex.travelstorys.AppHarness
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The stub tour server's rules, through the app's own TravelStorys calls. */
@RunWith(RobolectricTestRunner::class)
class ServerRulesTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val ts = TravelStorys.getInstance()

    @Before
    fun keys() = AppHarness.apiKeys(ts)

    /**
     * The nanosecond clock gives each call a fresh address, so register is not refused because an
     * earlier test already used that email.
     */
    private fun email() = "u${System.nanoTime()}@example.com"

    @Test
    fun wrongKeyIsRefused() {
        val wrong = TravelStorys().apply { publicKey = ts.publicKey; privateKey = "not-the-secret" }
        assertFalse(wrong.connect(false).success)
        assertFalse(wrong.listRoutes(Data(), ctx).success)
        // Connecting with the real pair afterwards shows that the refusals came from the key, not
        // from an unreachable server.
        assertTrue(ts.connect(false).success)
    }

    @Test
    fun registeredUserLogsInOnlyWithItsPassword() {
        val email = email()
        val user = ts.register(email, "secret", "Ann", "Lee", false)!!
        // A second registration with the same email gives null, even with another password and
        // name.
        assertNull(ts.register(email, "other", "Bob", "Lee", false))
        assertEquals(user.uid, ts.login(email, "secret", false)?.uid)
        assertNull(ts.login(email, "wrong", false))
    }

    @Test
    fun purchaseIsListedForItsUserOnly() {
        val buyer = ts.register(email(), "secret", "Ann", "Lee", false)!!
        val other = ts.register(email(), "secret", "Bob", "Lee", false)!!
        assertTrue(ts.sendPurchaseInfo(buyer, ctx, "2102", "receipt-1", 499))
        for ((user, owned) in listOf(buyer to Ownership.OWNED, other to Ownership.NONE)) {
            assertTrue(ts.updatePurchases(user, ctx))
            Data.getInstance().initStorage(ctx)
            assertEquals(owned, Premium.getOwnership(DataManager(user = user), 102))
        }
    }

    @Test
    fun unknownPromoCodeFails() {
        assertNull(ts.getPurchaseCode("NOSUCHCODE", ctx))
        assertNotNull(ts.getPurchaseCode("LIGHT50", ctx))
    }
}
