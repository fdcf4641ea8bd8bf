/*
 * Exercises the data layer directly against the stub server, with no screens. It covers route
 * listing and caching, tour download and deletion with a progress listener, closest-point
 * geometry, the geotag and download-status cache, Java serialization of models, and preferences.
 * loaded() builds a fresh Data through three server calls in order: listing, loading, then one
 * full route, so later checks can read routeDesc, discRoutes and routes. Only the cache test
 * resets the harness, and the download test deletes the tour first because singletons keep its
 * files across tests.
 */
package com.valnonex.travelstoryssdk.data

import android.database.sqlite.SQLiteDatabase
import com.valnonex.travelstorys.AppHarness
import com.valnonex.travelstoryssdk.data.cache.CacheDatabase
import com.valnonex.travelstoryssdk.data.cache.CacheManager
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DataManager
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.manager.FileManager.Companion.StorageType
import com.valnonex.travelstoryssdk.data.model.Asset
import com.valnonex.travelstoryssdk.data.model.DROGroup
import com.valnonex.travelstoryssdk.data.model.DownloadStatus
import com.valnonex.travelstoryssdk.data.model.Position
import com.valnonex.travelstoryssdk.data.model.Reg
import com.valnonex.travelstoryssdk.data.model.RouteDownload
import com.valnonex.travelstoryssdk.data.model.User
import com.valnonex.travelstoryssdk.ui.listeners.DownloadListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

/** The data layer against the stub tour server. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val ts = TravelStorys.getInstance()

    @Before
    fun keys() = AppHarness.apiKeys(ts)

    /**
     * A new Data each time, filled in order by listing, loading and fetching the full river-walk
     * route, each asserted to succeed.
     */
    private fun loaded(): Data = Data().also {
        assertTrue(ts.listRoutes(it, ctx).success)
        assertTrue(ts.loadRoutes("", ctx, it).success)
        assertTrue(ts.getRoute("river-walk", ctx, it))
    }

    @Test
    fun routesLoadFromServerAndStayCached() {
        val data = loaded()
        // All four tours are described after listing.
        assertEquals(setOf("river-walk", "lighthouse-trail", "garden-secret", "canyon-drive"), data.routeDesc.keys)
        assertEquals(data.routeDesc.keys, data.discRoutes.keys)
        assertTrue(data.routes["river-walk"]!!.geotags.isNotEmpty())
        // A restart reads them back from storage, and reading again (as Preload does) keeps them.
        val again = Data()
        // Reading storage twice must leave the same contents as reading it once.
        repeat(2) { again.initStorage(ctx) }
        assertEquals(data.routeDesc.keys, again.discRoutes.keys)
        assertEquals(data.routeDesc.keys, again.routeDesc.keys)
        // Geotags read back from storage equal the ones loaded from the server.
        assertEquals(data.routes["river-walk"]!!.geotags, again.routes["river-walk"]!!.geotags)
    }

    @Test
    fun tourDownloadsAndDeletes() {
        val route = loaded().routes["river-walk"]!!
        val dm = DownloadManager.getInstance(ctx)
        // Maps assets to their stored files; the !! fails when FileManager has no file for one of
        // them.
        val files = { list: List<Asset> -> list.map { FileManager.getInstance(ctx).getFileOrNull(StorageType.INTERNAL, it)!! } }
        dm.deleteRoute(route, listOf(route)) // singletons outlive a test: start without this tour's files
        // Concurrent lists, written from the listener and read by the polling test thread.
        val progress = CopyOnWriteArrayList<Pair<Int, Int>>()
        val finished = CopyOnWriteArrayList<String>()
        dm.attachListener(object : DownloadListener {
            override fun onProgress(routeDownload: RouteDownload) { progress.add(routeDownload.downloadedAssets to routeDownload.totalAssets) }
            override fun onFinished(routeDownload: RouteDownload) { finished.add(routeDownload.route.routeKey) }
        })
        dm.startDownloadingRoute(StorageType.INTERNAL, route)
        val end = System.currentTimeMillis() + 30000
        // Polls every 50 ms for up to 30 s until the listener reports the tour finished.
        while (finished.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(listOf("river-walk"), finished)
        // At least one progress event reports every asset done, with a count no lower than the
        // route's asset list.
        assertTrue(progress.any { it.first == it.second && it.second >= route.assets.route.size })
        val assets = route.assets.required + route.assets.route
        // Files are named by the MD5 of the asset URL as 32 hex digits plus ".file", in the order
        // of required assets followed by route assets.
        assertEquals(assets.map { md5(it.url) + ".file" }, files(assets).map { it.name })
        assertTrue(files(assets).all { it.exists() })
        assertTrue(Preferences(dm.context).downloadedRoutes.contains("river-walk"))
        assertTrue(dm.checkDownloadStatus("river-walk").isFullyDownloaded)

        dm.deleteRoute(route, listOf(route))
        assertFalse(Preferences(dm.context).downloadedRoutes.contains("river-walk"))
        // Only the route assets are checked as gone after deletion.
        assertTrue(files(route.assets.route).none { it.exists() })
    }

    @Test
    fun closestPointOnTourLineLiesOnTheSegment() {
        // The SDK's own Location from this package, not android.location.Location.
        val location = Location(ctx)
        // the device stands 100 m to the side of the line's midpoint; the line runs north-east, then south-west
        location.location = Position(44.005 + 0.000525, -120.995 - 0.001014)
        val mid = android.location.Location("").apply { latitude = 44.005; longitude = -120.995 }
        // The same segment in both directions; the closest point must lie within 10 m of the
        // midpoint either way.
        for (reg in listOf(Reg(0.0, 1.0, 44.0, -121.0, 44.01, -120.99), Reg(0.0, 1.0, 44.01, -120.99, 44.0, -121.0))) {
            val closest = location.calcDistanceWithRegReturningLocation(reg)
            assertTrue("${closest.latitude},${closest.longitude}", closest.distanceTo(mid) < 10)
        }
    }

    @Test
    fun geotagCacheForgetsVisitsAfterReset() {
        CacheManager.geotagVisited(ctx, "1101")
        assertTrue(CacheManager.wasVisited(ctx, "1101"))
        CacheManager.resetGeotagCache(ctx)
        // After the reset, the same id reads as not visited.
        assertFalse(CacheManager.wasVisited(ctx, "1101"))
    }

    @Test
    fun downloadStatusIsReplacedAndKeptWhenTheCacheReopens() {
        // Starts from a reset harness so the cache file is opened afresh.
        AppHarness.reset()
        CacheManager.updateDownloadStatus(ctx, "river-walk", DownloadStatus())
        val newer = DownloadStatus().apply { route.total.totalAssets = 3 }
        // A second update for the same key replaces the first.
        CacheManager.updateDownloadStatus(ctx, "river-walk", newer)
        assertEquals(newer, CacheManager.getDownloadStatus(ctx, "river-walk"))
        // a new process opens the file that an install at the declared schema version (1) wrote
        CacheDatabase(ctx).close()
        // Sets the file's stored schema version to 1 before the next open.
        SQLiteDatabase.openDatabase(ctx.getDatabasePath("ts-cache.db").path, null, 0).use { it.version = 1 }
        AppHarness.reset()
        // After the reopen, the replaced status is still returned.
        assertEquals(newer, CacheManager.getDownloadStatus(ctx, "river-walk"))
    }

    @Test
    fun downloadStatusAndTourGroupSurviveSerialization() {
        fun <T> copy(value: T): T {
            // Round-trips a value through Java serialization in memory.
            val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(value) } }
            @Suppress("UNCHECKED_CAST")
            return ObjectInputStream(bytes.toByteArray().inputStream()).readObject() as T
        }
        val status = DownloadStatus().apply { required.internal.downloadAssets = 2 }
        assertEquals(status, copy(status))
        val anchor = android.location.Location("").apply { latitude = 44.0; longitude = -121.3 }
        // The group is built from the four discovery routes of loaded().
        val group = copy(DROGroup(120.0, loaded().discRoutes.values.toMutableList(), anchor, "", ""))
        // The anchor's coordinates survive the round trip.
        assertEquals(44.0 to -121.3, group.anchor.latitude to group.anchor.longitude)
        assertEquals(4, group.includedDROs.size)
    }

    @Test
    fun preferencesKeepUserAndStorageAcrossRestart() {
        val user = User(1001, User.LOGGED_IN_TRAVELSTORYS, "ann@example.com")
        // INTERNAL is the storage type on a fresh preference store.
        assertEquals(StorageType.INTERNAL, Preferences(ctx).storageType)
        Preferences(ctx).user = user
        Preferences(ctx).storageType = StorageType.EXTERNAL
        // initialize reads the user back from Preferences.
        val dm = DataManager().apply { initialize(ctx) }
        assertEquals(user, dm.user)
        assertEquals(StorageType.EXTERNAL, Preferences(ctx).storageType)
        Preferences(ctx).saveDataManager(dm, true)
        // The saved DataManager comes back with the same user.
        assertEquals(user, Preferences(ctx).retrieveDataManager()!!.user)
    }

    /**
     * BigInteger drops leading zeros, so padStart restores all 32 hex digits.
     */
    private fun md5(s: String) = BigInteger(1, MessageDigest.getInstance("MD5").digest(s.toByteArray())).toString(16).padStart(32, '0')
}
