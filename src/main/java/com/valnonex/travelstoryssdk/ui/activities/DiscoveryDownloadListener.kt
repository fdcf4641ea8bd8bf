/*
 * Waits for a route download to finish, then unhooks itself and has the discovery activity carry
 * on with its tours.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.RouteDownload
import com.valnonex.travelstoryssdk.ui.listeners.DownloadListener
import kotlin.jvm.internal.Ref

class DiscoveryDownloadListener(
    private val dm: Ref.ObjectRef<DownloadManager?>,
    private val route: Ref.ObjectRef<Route?>,
    private val activity: DiscoveryActivity
) : DownloadListener {
    override fun onProgress(routeDownload: RouteDownload) {
    }

    override fun onFinished(rd: RouteDownload) {
        // Detaching first keeps later downloads on the same manager from calling this listener
        // again; both holders must already be filled.
        dm.element!!.detachListener(this)
        println("[ITIN] Download completed for ${route.element!!.route.title}")
        activity.downloadTours()
    }
}
