/*
 * Tracks and performs offline downloads of route assets. It works out which assets of a route
 * already sit on internal or external storage, queues the missing ones, fetches them
 * asynchronously with OkHttp, saves them through FileManager and retries failures on a timer. Each
 * route being fetched is held in routesToDownload as a RouteDownload whose assets are marked
 * downloaded as responses arrive. checkRouteDownloadFinished then records finished route keys in
 * Preferences, notifies listeners and drops the cached DownloadStatus, so the next
 * checkDownloadStatus recomputes it from the files on disk. Most shared state is guarded by
 * @Synchronized on the manager, which OkHttp callbacks and retry timers re-enter from their own
 * threads.
 */
package com.valnonex.travelstoryssdk.data.manager

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.valnonex.travelstoryssdk.data.HttpRequest
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.cache.CacheManager
import com.valnonex.travelstoryssdk.data.model.Asset
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.DownloadStatus
import com.valnonex.travelstoryssdk.data.model.FileHeaders
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.RouteDownload
import com.valnonex.travelstoryssdk.ui.listeners.DownloadListener
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import me.jessyan.progressmanager.ProgressListener
import me.jessyan.progressmanager.ProgressManager
import me.jessyan.progressmanager.body.ProgressInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.jetbrains.anko.doAsync

class DownloadManager {

    /**
     * URLs whose network request is in flight. downloadAsync uses it to skip a second request for
     * the same URL, and failure handling removes the URL so a retry is not taken for a duplicate.
     */
    var downloads = mutableListOf<String>();

    /**
     * Set when a route download starts or through setActiveDownload, and cleared in
     * checkRouteDownloadFinished when a route finishes.
     */
    private var downloading = false;

    /**
     * Becomes true only after checkAllDownloadStatus has walked every route on its background
     * thread.
     */
    private var initialized = false;

    /**
     * Set by buildDownloadManager to the application context, which keeps the singleton from
     * holding on to an Activity.
     */
    lateinit var context: Context

    /**
     * Built by buildDownloadManager and wrapped by ProgressManager, so its response bodies report
     * the byte progress that downloadAsync listens for.
     */
    lateinit var httpClient: OkHttpClient

    /**
     * Assets waiting to be handed to downloadAsync; startDownloads empties it.
     */
    private val assetsToDownload = arrayListOf<Asset>()

    /**
     * Route downloads in progress; an entry is removed by checkRouteDownloadFinished once every
     * asset in its list is marked downloaded.
     */
    internal val routesToDownload = arrayListOf<RouteDownload>()
    /**
     * Download callbacks; attachListener replaces the whole list, so at most one listener is
     * attached through it.
     */
    internal val listeners = arrayListOf<DownloadListener>()

    fun hasInitialized(): Boolean {
        return initialized
    }

    /**
     * Runs on a background thread through anko's doAsync and computes, and so caches, the download
     * status of every route known to Data before flagging the manager as initialized.
     */
    fun checkAllDownloadStatus() {
        doAsync {
            Data.getInstance().routes.values.forEach {
                checkDownloadStatus(it.routeKey)
            }
            this@DownloadManager.initialized = true
        }
    }

    /**
     * Returns true as soon as any queued RouteDownload carries this route key, otherwise false.
     */
    @Synchronized
    fun checkIfQueued(key: String): Boolean {
        routesToDownload.forEach {
            if (key == it.route.routeKey) { return true }
        }.run {}
        return false
    }

    fun checkIfDownloadActive(): Boolean {
        println("[DM] Downloading: $downloading")
        return downloading
    }

    fun setActiveDownload(active: Boolean) {
        downloading = active;
    }


    /**
     * Reads the stored full route JSON for the key and answers from checkDownloadStatus, which may
     * return a status cached in CacheManager rather than a fresh count. The answer is false when
     * nothing is stored or the stored route carries another key.
     */
    fun checkForFullRoute(key: String): Boolean {
        val downloadedAssets = Preferences(context).downloadedRoutes.toMutableList()
        println(downloadedAssets)
            val json = FileManager.getInstance(context).load(FileManager.Companion.StorageType.INTERNAL, "routes-full", key);
            if(json != "") {
                val route = Gson().fromJson(json, Route::class.java)
                if (route.routeKey == key) {
                    return checkDownloadStatus(route.routeKey).isFullyDownloaded
                }
            }

        return false
    }

    companion object {
        /**
         * Retry cap used by downloadFailureManagement; with the check retries > 9, a URL is
         * retried at most 10 times.
         */
        const val MAX_RETRIES = 9

        @Volatile private var instance: DownloadManager? = null

        fun getInstance(context: Context): DownloadManager =
            instance ?: synchronized(this) {
                instance ?: buildDownloadManager(context).also { instance = it }
            }

        private fun buildDownloadManager(c: Context): DownloadManager {
            val dl = DownloadManager()
            // The application context outlives any Activity passed in, so storing it in a
            // process-wide singleton is what this line relies on.
            dl.context = c.applicationContext

            // ProgressManager.with adds progress reporting to the builder. The pool keeps up to 20
            // idle connections alive for 1 second, and both connect and read time out after 5
            // seconds.
            dl.httpClient = ProgressManager.getInstance().with(
                OkHttpClient.Builder()
                    .connectionPool(ConnectionPool(20, 1, TimeUnit.SECONDS))
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
            ).build()
            return dl
        }
    }

    /**
     * Builds a DownloadStatus for a route from its stored JSON and the files on disk. A route is
     * loaded only if its parsed routeKey matches the key. When the JSON cannot be parsed, the
     * stored copy is deleted and fetched again before one more load. A status cached in
     * CacheManager wins over a fresh count. Otherwise every required and route asset is counted by
     * where it is stored.
     */
    @Synchronized
    fun checkDownloadStatus(key: String): DownloadStatus {
        var route: Route? = null
        try {
            val json = FileManager.getInstance(context).load(
                FileManager.Companion.StorageType.INTERNAL,
                "routes-full",
                key
            );
            if (json != "") {
                route = Gson().fromJson(json, Route::class.java)
                if (route.routeKey != key) {
                    route = null
                }
            }
        } catch(e: JsonSyntaxException) {
            // Recovery path: the stored route JSON is corrupt, so it is logged, deleted and
            // downloaded again.
            println("[DM] Error loading route object: $e")
            FirebaseCrashlytics.getInstance().log("DownloadManager: Error loading route object: $e")
            FileManager.getInstance(context).delete("routes-full", key)
            var routeFullData = false
            // Blocks the calling thread until TravelStorys has fetched and stored the route again;
            // the reload below then reads that fresh copy.
            runBlocking(Dispatchers.IO) {
                routeFullData = TravelStorys.getInstance().getRoute(key, context, Data.getInstance())
            }
            val json = FileManager.getInstance(context).load(
                FileManager.Companion.StorageType.INTERNAL,
                "routes-full",
                key
            );
            if (json != "") {
                route = Gson().fromJson(json, Route::class.java)
                if (route.routeKey != key) {
                    route = null
                }
            }
        }
        // Returning the cached status skips both the file checks and the Preferences cleanup
        // below, so those run only when no status is cached.
        val status = CacheManager.getDownloadStatus(context, key)
        if (status != null) return status
        // Fresh counters; local variable of the same name as the downloads field.
        val downloads = DownloadStatus()
        if (route != null) {
            println("[DM] Calculate Asset Download Status: ${route.route.title}")
            // Collects assets found in neither storage, used only to log missing files below.
            val missingInternal = arrayListOf<Asset>()
            // Each required asset counts in total.total and required.total. whereIsIt runs first
            // and overwrites it.size with the local file length, so the sizes added are on-disk
            // sizes. Example: two required assets, one internal file of 100 bytes and one missing,
            // give required totalAssets 2, downloadAssets 1 and downloadSize 100.
            route.assets.required.forEach {
                val downloadedTotal = downloads
                downloadedTotal.total.total.totalAssets++
                downloadedTotal.required.total.totalAssets++

                when (whereIsIt(it)) {
                    FileManager.Companion.StorageLocation.INTERNAL -> {
                        downloadedTotal.total.internal.downloadAssets++
                        downloadedTotal.total.total.downloadAssets++
                        downloadedTotal.required.internal.downloadAssets++
                        downloadedTotal.required.total.downloadAssets++
                        downloadedTotal.total.internal.downloadSize += it.size
                        downloadedTotal.total.total.downloadSize += it.size
                        downloadedTotal.required.internal.downloadSize += it.size
                        downloadedTotal.required.total.downloadSize += it.size
                    }

                    FileManager.Companion.StorageLocation.EXTERNAL -> {
                        downloadedTotal.total.external.downloadAssets++
                        downloadedTotal.total.total.downloadAssets++
                        downloadedTotal.required.external.downloadAssets++
                        downloadedTotal.required.total.downloadAssets++
                        downloadedTotal.total.external.downloadSize += it.size
                        downloadedTotal.total.total.downloadSize += it.size
                        downloadedTotal.required.external.downloadSize += it.size
                        downloadedTotal.required.total.downloadSize += it.size
                    }
                    // An asset present in both storages is counted under external only, so the
                    // internal and external counters never both include it.
                    FileManager.Companion.StorageLocation.BOTH -> {
                        downloadedTotal.total.external.downloadAssets++
                        downloadedTotal.total.total.downloadAssets++
                        downloadedTotal.required.external.downloadAssets++
                        downloadedTotal.required.total.downloadAssets++
                        downloadedTotal.total.external.downloadSize += it.size
                        downloadedTotal.total.total.downloadSize += it.size
                        downloadedTotal.required.external.downloadSize += it.size
                        downloadedTotal.required.total.downloadSize += it.size
                    }
                    FileManager.Companion.StorageLocation.NONE -> {
                        missingInternal.add(it)
                    }
                }
            }

            // Same counting for route assets, into the route bucket and the shared total bucket.
            // Continuing the example, one external route asset of 50 bytes makes total totalAssets
            // 3, downloadAssets 2 and downloadSize 150.
            route.assets.route.forEach {
                val downloadedTotal = downloads
                downloadedTotal.total.total.totalAssets++
                downloadedTotal.route.total.totalAssets++

                when (whereIsIt(it)) {
                    FileManager.Companion.StorageLocation.INTERNAL -> {
                        downloadedTotal.total.internal.downloadAssets++
                        downloadedTotal.total.total.downloadAssets++
                        downloadedTotal.route.internal.downloadAssets++
                        downloadedTotal.route.total.downloadAssets++
                        downloadedTotal.total.internal.downloadSize += it.size
                        downloadedTotal.total.total.downloadSize += it.size
                        downloadedTotal.route.internal.downloadSize += it.size
                        downloadedTotal.route.total.downloadSize += it.size
                    }

                    FileManager.Companion.StorageLocation.EXTERNAL -> {
                        downloadedTotal.total.external.downloadAssets++
                        downloadedTotal.total.total.downloadAssets++
                        downloadedTotal.route.external.downloadAssets++
                        downloadedTotal.route.total.downloadAssets++
                        downloadedTotal.total.external.downloadSize += it.size
                        downloadedTotal.total.total.downloadSize += it.size
                        downloadedTotal.route.external.downloadSize += it.size
                        downloadedTotal.route.total.downloadSize += it.size
                    }

                    FileManager.Companion.StorageLocation.BOTH -> {
                        downloadedTotal.total.external.downloadAssets++
                        downloadedTotal.total.total.downloadAssets++
                        downloadedTotal.route.external.downloadAssets++
                        downloadedTotal.route.total.downloadAssets++
                        downloadedTotal.total.external.downloadSize += it.size
                        downloadedTotal.total.total.downloadSize += it.size
                        downloadedTotal.route.external.downloadSize += it.size
                        downloadedTotal.route.total.downloadSize += it.size
                    }
                    FileManager.Companion.StorageLocation.NONE -> {
                        missingInternal.add(it)
                    }
                }
            }
            // Caches the freshly counted status, so later calls return it until
            // checkRouteDownloadFinished deletes it.
            CacheManager.updateDownloadStatus(context, route.routeKey, downloads)
            // A route that Preferences lists as downloaded but that is now found incomplete is
            // dropped from that list, so it is no longer reported as available offline.
            if(!downloads.isFullyDownloaded) {
                if(Preferences(context).downloadedRoutes.contains(route.routeKey)) {
                    println("[CACHE] Route is NOT FULLY DOWNLOADED. Missing files:")
                    missingInternal.forEach {
                        println("[CACHE] ${it.url}")
                    }
                    val currentRoutes = Preferences(context).downloadedRoutes.toMutableList()
                    currentRoutes.remove(route.routeKey)
                    Preferences(context).downloadedRoutes = currentRoutes.toList()
                }
            }
            // An empty DownloadStatus is returned when no valid route JSON could be loaded.
            return downloads
        }
        return downloads
    }

    /**
     * Sums the remote sizes of all assets with a non-blank URL, blocking on one HEAD request per
     * asset in turn.
     */
    fun getTourSize(assets: List<Asset>): Int {
        var size: Int = 0

        assets.forEach { asset ->
            if (asset.url.isNotBlank()) {
                runBlocking {
                    size += getRemoteFileSize(asset.url)
                }
            }
        }

        return size
    }

    /**
     * Asks the server for the content length with a HEAD request when the connection is HTTP. Any
     * IOException yields 0.
     */
    suspend fun getRemoteFileSize(asset: String): Int {
        println("[ASSET] $asset")
        val url = URL(asset)
        var urlConnection: URLConnection? = null
        try {
            urlConnection = url.openConnection()
            if (urlConnection is HttpURLConnection) {
                urlConnection.requestMethod = "HEAD"
            }
            // Reading inputStream forces the request to be sent, so contentLength reflects the
            // response headers.
            urlConnection!!.inputStream
            return urlConnection.contentLength
        } catch (e: IOException) {

        } finally {
            if (urlConnection is HttpURLConnection) {
                urlConnection.disconnect()
            }
        }
        return 0
    }

    /**
     * Queues a route for download and returns the status computed before any new download starts.
     * Each asset not on disk is added to this route's RouteDownload and, once only, to the shared
     * pending list. The RouteDownload is queued before startDownloads runs. If every asset is
     * already present, its list stays empty and the route is reported finished at once.
     */
    @Synchronized
    fun startDownloadingRoute(
        storageType: FileManager.Companion.StorageType,
        route: Route
    ): DownloadStatus {
        FirebaseCrashlytics.getInstance().log("DownloadManager: Downloading ${route.route.title}")
        println("Check Asset Download Status: ${route.route.title}")
        val downloadingRoute = RouteDownload(route)
        // Computed before queueing, so the returned status describes what was on disk when the
        // call began.
        val status = checkDownloadStatus(route.routeKey)
        downloading = true // Set true if not set
        val routeAssets = (route.assets.required + route.assets.route)
        routeAssets.forEach {
            // isDownloaded also refreshes asset.size from the local file for assets already
            // present.
            if (!isDownloaded(it)) {
                downloadingRoute.assets.add(it)
                if (!assetsToDownload.contains(it)) {
                    assetsToDownload.add(it)
                }
            } else {
                it.size
            }
        }

        downloadingRoute.isDownloading = true

        // Must be queued before startDownloads, because progress and finish handling find routes
        // through routesToDownload.
        routesToDownload.add(downloadingRoute)

        // Start!
        startDownloads(storageType)
        return status
    }

    /**
     * Clearing first means a new listener replaces any earlier one rather than joining it.
     */
    fun attachListener(listener: DownloadListener) {
        listeners.clear()
        listeners.add(listener)
    }

    /**
     * Removing a listener not in the list leaves it unchanged.
     */
    fun detachListener(downloadListener: DownloadListener) {
        listeners.remove(downloadListener)
    }

    /**
     * Finished routes are pruned, and their listeners notified, before the queue is searched, so a
     * route whose assets have all arrived reports false.
     */
    @Synchronized
    fun isDownloading(route: Route): Boolean {
        checkRouteDownloadFinished()
        return !(routesToDownload.filter { it.route.routeKey == route.routeKey }).isNullOrEmpty()
    }

    @Synchronized
    fun isDownloading(route: DRO): Boolean {
        checkRouteDownloadFinished()
        return !(routesToDownload.filter { it.route.routeKey == route.key }).isNullOrEmpty()
    }

    fun startBulkDownload(
        storageType: FileManager.Companion.StorageType,
        routes: List<Route>
    ) {
    }

    /**
     * Deletes a route's own assets from storage unless another downloaded route in routes also
     * lists the same asset, and removes the route key from the downloaded list. Only route assets
     * are deleted; required assets stay on disk.
     */
    fun deleteRoute(route: Route, routes: Collection<Route>) {
        // Assets of every other downloaded route, required and route lists together; any asset
        // found here is kept.
        val commonAssets = routes.asSequence()
            .filter { it != route && Preferences(context).downloadedRoutes.contains(it.routeKey) }
            .map { it.assets.required }
            .flatten()
            .toMutableList()
        commonAssets.addAll(
            routes.asSequence()
                .filter { it != route && Preferences(context).downloadedRoutes.contains(it.routeKey) }
                .map { it.assets.route }
                .flatten())
        println("Check Asset Download Status: ${route.route.title}")
        if (Preferences(context).downloadedRoutes.contains(route.routeKey)) {
            val downloadedAssets = Preferences(context).downloadedRoutes.toMutableList()
            downloadedAssets.remove(route.routeKey)
            Preferences(context).downloadedRoutes = downloadedAssets.toList()
        }

        // contains relies on Asset equality to recognise an asset shared with another route.
        route.assets.route.forEach {
            if(!commonAssets.contains(it)) {
                remove(it)
            }
        }
    }

    /**
     * Same as the other deleteRoute, and also reports integer percentage progress after each route
     * asset is handled, whether or not it was deleted.
     */
    fun deleteRoute(route: Route, routes: Collection<Route>, onProgress: (percentage: Int) -> Unit) {
        val commonAssets = routes.asSequence()
            .filter { it != route && Preferences(context).downloadedRoutes.contains(it.routeKey) }
            .map { it.assets.required }
            .flatten()
            .toMutableList()
        commonAssets.addAll(
            routes.asSequence()
                .filter { it != route && Preferences(context).downloadedRoutes.contains(it.routeKey) }
                .map { it.assets.route }
                .flatten())
        println("Check Asset Download Status: ${route.route.title}")
        if (Preferences(context).downloadedRoutes.contains(route.routeKey)) {
            val downloadedAssets = Preferences(context).downloadedRoutes.toMutableList()
            downloadedAssets.remove(route.routeKey)
            Preferences(context).downloadedRoutes = downloadedAssets.toList()
        }

        val totalAssets = route.assets.route.size
        route.assets.route.forEachIndexed { index, asset ->
            if(!commonAssets.contains(asset)) {
                remove(asset)
            }
            // Example: with 4 route assets the calls report 25, 50, 75 and 100. With no route
            // assets the loop never runs, so the division by zero cannot happen.
            onProgress((100 * (index + 1)) / totalAssets)
        }
    }

    /**
     * With nothing pending, this only runs the finish check, which completes routes whose assets
     * are all present. Otherwise each pending asset is handed to downloadAsync and removed from
     * the list.
     */
    @Synchronized
    private fun startDownloads(storageType: FileManager.Companion.StorageType) {
        if (assetsToDownload.isEmpty()) {
            checkRouteDownloadFinished()
        } else {
            // Iterating a copy lets assets be removed from assetsToDownload inside the loop.
            assetsToDownload.toList().forEach {
                // Download in async mode + assetsToDownload.remove(it)
                downloadAsync(storageType, it)
                assetsToDownload.remove(it)
            }
        }
    }

    /**
     * Queues only the route's KML assets that are not on disk; they are not added to any
     * RouteDownload, so no route progress or finish event follows from them.
     */
    @Synchronized
    fun downloadKML(route: Route, storageType: FileManager.Companion.StorageType) {
        println("Downloading KML for ${route.route.id}")
        val kmlAssets = (route.assets.required + route.assets.route)
        kmlAssets.forEach {
            if (!isDownloaded(it) && it.type == "kml") {
                println("DOWNLOADING KML ${it.filename}")
                if (!assetsToDownload.contains(it)) {
                    assetsToDownload.add(it)
                }
            }
        }

        // Runs on a coroutine, so this method returns before the downloads start; startDownloads
        // waits for the manager's lock held by this synchronized call.
        GlobalScope.launch { startDownloads(storageType)  }
    }

    /**
     * The first asset of type kml alone decides the answer; with no KML asset the result is false.
     */
    fun checkKMLIsDownloaded(route: Route, storageType: FileManager.Companion.StorageType): Boolean {
        val kmlAssets = (route.assets.required + route.assets.route)
        kmlAssets.forEach {
            if (it.type == "kml") {
                return isDownloaded(it);
            }
        }

        return false
    }

    /**
     * True as soon as any required or route asset has type kml.
     */
    fun checkIfKmlExists(route: Route): Boolean {
        val kmlAssets = (route.assets.required + route.assets.route)
        kmlAssets.forEach {
            if (it.type == "kml") {
                return true;
            }
        }

        return false
    }

    /**
     * Queues a single URL as a bare Asset and starts the downloads on a coroutine. A blank URL
     * returns false and queues nothing.
     */
    @Synchronized
    fun downloadTxt(txtUrl: String, storageType: FileManager.Companion.StorageType): Boolean {
        println("Downloading $txtUrl")

        if(txtUrl.isBlank()) return false

        // No RouteDownload holds this asset, so listeners get no progress or finish call for it.
        val asset = Asset(0, true, "", txtUrl, "", 0, 0, 0, false)

        assetsToDownload.add(asset)

        GlobalScope.launch {
            startDownloads(storageType)
        }

        return true
    }

    /**
     * Completes every queued route whose assets are all marked downloaded; a route with an empty
     * asset list counts as complete. For each, the route key is added to the downloaded routes in
     * Preferences if absent, the route leaves the queue, listeners get onFinished and the cached
     * status is deleted so it is recounted next time.
     */
    @Synchronized
    private fun checkRouteDownloadFinished() {
        val removeRouteDownloads = arrayListOf<RouteDownload>()

        // Read only for the pending-download log lines below.
        val connections = httpClient.connectionPool.connectionCount()
        val idleConnections = httpClient.connectionPool.idleConnectionCount()

        if (downloads.size > 0)
            println("DM Download Pending: ${downloads.size} [C: $connections] [I: $idleConnections]")

        if (downloads.size in 1..2) {
            println("DM Download Pending: [${downloads.joinToString(", ")}]")
        }
        if(routesToDownload.isNotEmpty()) {
            routesToDownload.forEach {
                // Completion is judged only by the downloaded flags that downloadAsync and
                // whereIsIt-based checks set, not by the files themselves.
                val notDownloaded = it.assets.filter { asset -> !asset.downloaded }
                if (notDownloaded.isEmpty()) {
                    // Route download finished

                    removeRouteDownloads.add(it)
                }
            }
        }
        // Removal happens in a second loop because removing from routesToDownload while iterating
        // it would fail.
        removeRouteDownloads.forEach {
            if(!Preferences(context).downloadedRoutes.contains(it.route.routeKey)) {
                val currentRoutes = Preferences(context).downloadedRoutes.toMutableList()
                currentRoutes.add(it.route.routeKey)
                Preferences(context).downloadedRoutes = currentRoutes.toList()
            }
            // Route finished downloading
            routesToDownload.remove(it)
            // Alert listener in case it is attached
            downloading = false;
            listeners.forEach {
                    listener -> listener.onFinished(it)
            }
            // Without this, checkDownloadStatus would keep returning the status cached before the
            // download.
            CacheManager.deleteDownloadStatus(context, it.route.routeKey);
        }
    }

    // Downloads the asset over the network unless it is already stored locally
    @Synchronized
    private fun downloadAsync(storageType: FileManager.Companion.StorageType, asset: Asset): Long {
        if (!isDownloaded(asset)) {
            println("DM Download start: ${asset.url}")
            // A request for this URL is already in flight, so none is started.
            if(downloads.contains(asset.url)) {
                println("DM Download skipped - duplicated: ${asset.url}")
                return asset.size;
            }
            downloads.add(asset.url)
            val request: Request = Request.Builder()
                .url(asset.url).build()

            // Progress for this URL updates the asset's size and byte count and notifies listeners
            // once for each queued route that contains the asset. A copy of routesToDownload is
            // filtered because this runs on the network thread.
            ProgressManager.getInstance().addResponseListener(
                asset.url,
                object : ProgressListener {
                    override fun onProgress(progressInfo: ProgressInfo?) {
                        if (progressInfo != null) {
                            asset.size = progressInfo.contentLength
                            asset.progress = progressInfo.currentbytes

                            (routesToDownload.toList().filter { route -> route.assets.contains(asset) })
                                .forEach { routeDownload ->
                                    listeners.forEach { listener -> listener.onProgress(routeDownload) }
                                }
                        }

                    }

                    override fun onError(id: Long, e: Exception?) {
                        println("DM Download error-: " + e?.message + " - retrying")
                    }

                })

            // Enqueued on OkHttp's own threads, so the method returns without waiting; the size
            // returned below is whatever asset.size held at that moment.
            httpClient.newCall(request).enqueue(object : Callback {
                @Synchronized
                override fun onFailure(call: Call, e: IOException) {
                    println("DM Download error: " + e.message + " - retrying")
                    println("DM Download error: " + "url: " + call.request().url)
                    downloadFailureManagement(storageType, asset)
                }

                @Synchronized
                override fun onResponse(call: Call, response: Response) {
                    // An unsuccessful status closes the response and goes through the same delayed
                    // retry as a network failure.
                    if (!response.isSuccessful) {
                        response.close()
                        downloadFailureManagement(storageType, asset)
                        return
                    }
                    try {
                            val bytes = response.body?.bytes()
                            // The body is read before taking the lock, so a long transfer does not
                            // hold up callers on other threads.
                            synchronized(this@DownloadManager) {
                            if (bytes != null) {
                                // Marks this asset, and every asset with the same URL in routes
                                // containing it, as fully downloaded with the byte count read.
                                asset.size = bytes.size.toLong()
                                asset.progress = asset.size
                                asset.downloaded = true
                                // If this asset downloaded successfully, set any others with that URL
                                routesToDownload.toList().filter { it.assets.contains(asset) }
                                    .forEach { routeDownload ->
                                        routeDownload.assets.filter { otherAssets -> otherAssets.url == asset.url }
                                            .forEach { myAsset ->
                                                myAsset.size = bytes.size.toLong()
                                                myAsset.progress = asset.size
                                                myAsset.downloaded = true
                                            }
                                    }
                                // Leaving the in-flight set lets a later request for this URL go
                                // through.
                                downloads.remove(asset.url)
                                println("DM Download finished: ${asset.size}")
                                // Saved in the assets folder of the chosen storage under the
                                // asset's filename, where whereIsIt looks for it.
                                FileManager.getInstance(context)
                                    .save(storageType, "assets", asset.filename, bytes = bytes)
                                // Just one of the files downloaded
                                // update route download progress & fire listeners
                                (routesToDownload.filter { route -> route.assets.contains(asset) }).forEach { routeDownload ->
                                    listeners.forEach { listener -> listener.onProgress(routeDownload) }
                                    println(
                                        "DM Downloading files: ${routeDownload.downloadedAssets * 100 / routeDownload.totalAssets}%"
                                    )
                                    // Integer percentage; for example 3 of 4 assets gives 75, and
                                    // 2 of 3 gives 66.
                                    routeDownload.percentComplete =
                                        routeDownload.downloadedAssets * 100 / routeDownload.totalAssets
                                }
                                // Runs after every successful asset, so a route completes as soon
                                // as its last asset is saved.
                                checkRouteDownloadFinished()
                                return
                            } else {
                                // Error - try again
                                println("DM Download error (Empty)- retrying")
                                // A null body is handled as a failure and retried.
                                downloadFailureManagement(storageType, asset)
                                return
                            }
                            }
                    } catch(e: IllegalStateException) {
                        // Any exception while reading or saving also leads to a delayed retry.
                        println("DM Download error (IllegalStateException)- retrying")
                        downloadFailureManagement(storageType, asset)
                    } catch(e: Exception) {
                        println("DM Download error (Exception)- retrying")
                        downloadFailureManagement(storageType, asset)
                    }
                }
            })
        } else {
            // The file is already stored; whereIsIt has set asset.size from it, so progress is set
            // to that size.
            asset.progress = asset.size
            asset.downloaded = true
        }
        return asset.size
    }

    /**
     * Retry count and time of the last retry for one URL.
     */
    data class Retry(val url: String, var retries: Int, var lastRetry: Long)

    /**
     * One entry per URL; this class only adds or updates entries, so the retry cap counts failures
     * across all downloads of that URL.
     */
    private val recentRetries = arrayListOf<Retry>()

    /**
     * Counts a failure for the asset's URL and, below the cap, retries it after 3 seconds.
     * Example: the first failure records 1, the tenth raises it to 10 and still retries, and the
     * eleventh finds 10 > 9 and stops.
     */
    @Synchronized
    private fun downloadFailureManagement(storageType: FileManager.Companion.StorageType, asset: Asset) {
        val timestamp = System.currentTimeMillis()
        /**
         * Clears the in-flight mark so the retried downloadAsync is not skipped as a duplicate.
         */
        downloads.remove(asset.url)
        val retryTimes = recentRetries.firstOrNull { it.url == asset.url }
        if(retryTimes != null)  {
            if(retryTimes.retries > MAX_RETRIES) {
                println("DM Download retry Max reached: url: " + asset.url + " - Stop retrying")
                return
            } else {
                retryTimes.retries += 1
                retryTimes.lastRetry = timestamp
                println("DM Download retry: url: " + asset.url + " [${retryTimes.retries}]")
            }
        } else {
            recentRetries.add(Retry(asset.url, 1, timestamp))
            println("DM Download retry: url: " + asset.url + " [1]")
        }

        // schedule a delayed retry

        val retryTimer = Timer("DelayingRetry", false)
        /**
         * A non-daemon Timer thread runs the retry once after 3000 ms. The retry goes through
         * downloadAsync again, which rechecks the disk first.
         */
        retryTimer.schedule(object: TimerTask() {
            override fun run() {
                // Cancelling inside run ends the timer's thread after this single task.
                retryTimer.cancel()
                downloadAsync(storageType, asset)
                // Completes any route that this retry or another finished download has left with
                // all assets marked downloaded.
                checkRouteDownloadFinished()
            }
        }, 3000)
    }

    @Throws(IOException::class)
    private fun downloadSync(storageType: FileManager.Companion.StorageType, asset: Asset): Long {
        if (!isDownloaded(asset)) {
            val request: Request = Request.Builder()
                .url(asset.url).build()

            var response: Response? = null

            response = httpClient.newCall(request).execute()

            if (response.isSuccessful) {
                response.body?.bytes()?.let {
                    asset.size = it.size.toLong()
                    asset.progress = asset.size
                    println("DM Download finished: ${asset.size}")
                    FileManager.getInstance(context)
                        .save(storageType, "assets", asset.filename, bytes = it)
                    asset.downloaded = true
                    // update route download progress & fire listeners
                    (routesToDownload.filter { route -> route.assets.contains(asset) }).forEach { routeDownload ->
                        listeners.forEach { listener -> listener.onProgress(routeDownload)
                            println(
                                "DM Downloading files: ${routeDownload.downloadedAssets * 100 / routeDownload.totalAssets}%"
                            )
                        }
                    }
                }
            }
        }
        return asset.size
    }

    @Throws(IOException::class)
    private fun download2(storageType: FileManager.Companion.StorageType, asset: Asset): Long {
        if (!isDownloaded(asset)) {
            val myRequest =
                HttpRequest(asset.url, null, httpClient)

            val bytes = myRequest.bytes
            asset.size = bytes.size.toLong()

            FileManager.getInstance(context)
                .save(storageType, "assets", asset.filename, bytes = bytes)
            return asset.size
        }
        return asset.size
    }

    @Throws(IOException::class)
    private fun getHeaders(asset: Asset): FileHeaders {
        val request: HttpRequest = HttpRequest(asset.url, null, httpClient)

        return request.headers
    }

    /**
     * Deletes the stored file and resets the asset's flags, so progress and route completion treat
     * it as missing again.
     */
    private fun remove(asset: Asset) {
        FileManager.getInstance(context).delete("assets", asset.filename)
        asset.progress = 0
        asset.downloaded = false
    }

    /**
     * True for an asset stored internally, externally or in both places.
     */
    private fun isDownloaded(asset: Asset, validate: Boolean = false): Boolean {
        return whereIsIt(asset, validate) != FileManager.Companion.StorageLocation.NONE
    }

    /**
     * Looks for the asset's file in internal and external storage and maps the two findings to a
     * StorageLocation. Without validate, any existing file counts and asset.size is overwritten
     * with its length; when both exist the external length is the one kept.
     */
    private fun whereIsIt(asset: Asset, validate: Boolean = false): FileManager.Companion.StorageLocation {
        var internal = false
        val file =
            FileManager.getInstance(context).getFileOrNull(
                FileManager.Companion.StorageType.INTERNAL,
                asset
            )
        if (file != null && file.exists()) {
            var fileSize = file.length()
            var lastModifiedClient = file.lastModified()
            // With validate, a file counts only if both timestamps are positive, the server's is
            // the smaller, and asset.size equals the file length. Example: server 1000, local
            // 2000, size 512 and length 512 count; a length of 500 does not.
            if(validate) {
                if (asset.lastModifiedServer > 0 && lastModifiedClient > 0) {
                    if (asset.lastModifiedServer < lastModifiedClient) {
                        if (asset.size == fileSize) {
                            internal = true
                        }
                    }
                }
            } else {
                asset.size = fileSize
                internal = true
            }
        }

        var external = false
        val fileExt = FileManager.getInstance(context).getFileOrNull(
                FileManager.Companion.StorageType.EXTERNAL,
                asset
            )
        if (fileExt != null && fileExt.exists()) {
            val fileSize = fileExt.length()
            val lastModifiedClient = fileExt.lastModified()
            if(validate) {
                if (asset.lastModifiedServer > 0 && lastModifiedClient > 0) {
                    if (asset.lastModifiedServer < lastModifiedClient) {
                        if (asset.size == fileSize) {
                            external = true
                        }
                    }
                }
            } else {
                // Runs after the internal check, so when both files exist asset.size ends up as
                // the external file's length.
                asset.size = fileSize
                external = true
            }

        }

        // Maps the two flags to a location; the else branch is reached by no Boolean pair, since
        // all four are listed.
        val key = Pair(internal, external)
        return when(key) {
            true to true -> FileManager.Companion.StorageLocation.BOTH
            true to false -> FileManager.Companion.StorageLocation.INTERNAL
            false to true -> FileManager.Companion.StorageLocation.EXTERNAL
            false to false -> FileManager.Companion.StorageLocation.NONE
            else -> FileManager.Companion.StorageLocation.NONE
        }
    }
}
