/*
 * Starts downloading the route in the shared holder, storing it under the given storage type.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.Route
import kotlin.jvm.internal.Ref

fun startRouteDownload(
    dm: Ref.ObjectRef<DownloadManager?>,
    storage: FileManager.Companion.StorageType,
    route: Ref.ObjectRef<Route?>
) {
    // Both holders must already be filled; an empty one throws.
    dm.element!!.startDownloadingRoute(storage, route.element!!)
}
