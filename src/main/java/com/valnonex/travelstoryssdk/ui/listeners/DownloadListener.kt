/*
 * Callbacks that each receive a RouteDownload, one for progress and one for finishing.
 */
package com.valnonex.travelstoryssdk.ui.listeners

import com.valnonex.travelstoryssdk.data.model.RouteDownload

interface DownloadListener {
    fun onProgress(routeDownload: RouteDownload)
    fun onFinished(routeDownload: RouteDownload)
}
