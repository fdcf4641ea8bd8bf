package com.valnonex.travelstoryssdk.ui.activities

import com.google.gson.Gson
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.Route
import java.util.LinkedList
import java.util.Queue
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// This part of the DiscoveryActivity class looks up a stored route by its key
// and drives the queued tour downloads, including progress reporting and the background work they start.
// Members of the class used here, declared in other parts:
//   companion object
//   override val coroutineContext: CoroutineContext
//   fun hideProgressBar()
//   fun updateProgressBar(progress: Int)
//   fun loadRouteObj(ref: Ref.ObjectRef<Route>, activity: DiscoveryActivity, key: String)
//   fun tourDownloadListener(downloadRef: Ref.ObjectRef<DownloadManager>, routeRef: Ref.ObjectRef<Route>, activity: DiscoveryActivity): DownloadListener
//   fun downloadThread(downloadRef: Ref.ObjectRef<DownloadManager>, storageType: FileManager.Companion.StorageType, routeRef: Ref.ObjectRef<Route>)

internal open class DiscoveryActivity : BaseActivity(), CoroutineScope {

    private var downloadCount = 0

    private var downloadQueue: Queue<Route> = LinkedList<Route>()

    /**
     * Returns the route object for a given key from the local file storage
     *
     * @param key - Full route key to fetch
     * @return Route Route object | null
     */
    fun getRouteObj(key: String): Route? {
        val routeJson = FileManager.getInstance(baseContext).load(FileManager.Companion.StorageType.INTERNAL, "routes-full", key)
        if (routeJson != "") {
            val jsonObj = Gson().fromJson<Route>(routeJson, Route::class.java)
            // A stored route is returned only when its routeKey matches the requested key;
            // otherwise this falls through to null.
            if (jsonObj.routeKey == key) {
                if (jsonObj != null) {
                    return jsonObj
                }
            }
        } else {
            val routeRef = Ref.ObjectRef<Route>()
            launch(Dispatchers.IO) {
                loadRouteObj(routeRef, this@DiscoveryActivity, key)
            }
            if (routeRef.element != null) {
                return routeRef.element
            }
        }

        return null
    }


    /**
     * Begins downloading the top tour in the downloadQueue
     */
    fun downloadTours() {
        if (downloadQueue.isEmpty()) {
            println("Download Queue is empty.")
            hideProgressBar()

            // GlobalScope lets the completion event outlive this activity's own scope.
            GlobalScope.launch(Dispatchers.IO) {
                TravelStorys.getInstance().reportEvent("complete_download_all_tours", context = this@DiscoveryActivity)
            }

            return
        }

        println("Download Queue has ${downloadQueue.size} tours.")
        // The ratio is taken before the poll below, so the tour about to start still counts as
        // remaining. Example: 3 queued of downloadCount 4 gives 3/4 = 0.75, and (0.75 - 1) * -100
        // = 25%.
        var count: Float = downloadQueue.size.toFloat() / downloadCount.toFloat()
        count = (count - 1) * -100
        println("[ITIN] Progress ${count}%")
        updateProgressBar(count.toInt())

        var route = Ref.ObjectRef<Route>()
        // poll removes the head; the empty check above means a route is always taken here.
        route.element = downloadQueue.poll()

        var downloader = Ref.ObjectRef<DownloadManager>()
        downloader.element = DownloadManager.getInstance(this)
        // The listener receives the same Ref holders that downloadThread gets, so both see this
        // downloader and route.
        val dlListener = tourDownloadListener(downloader, route, this)

        // Attaches DownloadManager listener to handle download response
        downloader.element.attachListener(dlListener)

        val storeType = Preferences(this).getStorageType()

        this.runOnUiThread {
            // TODO: Maybe add fake progress bar?
        }

        // The download runs in this activity's scope on the IO dispatcher, off the UI thread.
        launch(Dispatchers.IO) {
            downloadThread(downloader, storeType, route)
        }
    }
}
