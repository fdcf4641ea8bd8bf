/*
 * Loads the route for a key through the activity and writes it into the shared holder, replacing
 * any earlier value.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.model.Route
import kotlin.jvm.internal.Ref

suspend fun loadRouteObj(theRoute: Ref.ObjectRef<Route?>,
                                 activity: DiscoveryActivity,
                                 key: String,
) {
    theRoute.element = activity.getRoute(key)
}
