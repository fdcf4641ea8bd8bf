/*
 * Looks up a geotag's data object and downloads its text through the download manager, returning
 * the download's Boolean result.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.model.DGO
import kotlin.jvm.internal.Ref

suspend fun downloadGeotagTxt(
    geotagId: String?,
    dgo: Ref.ObjectRef<DGO?>,
    activity: DiscoveryActivity
): Boolean {
    // A null id reuses the holder's current value; if that is still empty, the assertion below
    // throws.
    if (geotagId != null) {
        dgo.element = TravelStorys.getInstance().getDGO(geotagId, activity)
    }
    val dm = DownloadManager.getInstance(activity)
    return dm.downloadTxt(dgo.element?.geotag!!.text, Preferences(activity).storageType)
}
