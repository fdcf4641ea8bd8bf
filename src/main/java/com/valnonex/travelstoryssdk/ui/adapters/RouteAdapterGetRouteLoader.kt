/*
 * Runs the singleton's getRoute for a key on the IO dispatcher and stores its Boolean result in
 * the supplied ref, which the caller reads after this function returns.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RouteAdapter.loadRouteInBackground(success: Ref.BooleanRef, key: String) {
    withContext(Dispatchers.IO) { success.element = TravelStorys.getInstance().getRoute(key, baseActivity, Data.getInstance()) }
}
