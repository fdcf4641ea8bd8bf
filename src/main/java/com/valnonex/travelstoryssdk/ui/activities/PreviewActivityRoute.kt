/*
 * Forwards routeKey to the activity's getRoute and returns its Route, which may be null.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.model.Route

internal suspend fun PreviewActivity.loadRoute(routeKey:String) : Route? {
    return getRoute(routeKey);
}
