/*
 * Pairs a geotag preview with that geotag's images, both built from a full Geotag and its Route.
 */
package com.valnonex.travelstoryssdk.data.model

import java.io.Serializable

data class DGO(val geotag: GeotagPreview, val images: List<Image>): Serializable {
    companion object {
        /**
         * Copies the geotag's fields plus the route's key into the preview, and keeps only route
         * images whose geotag equals this geotag's id; if none match, the list is empty.
         */
        fun fromGeotag(geotag: Geotag, route: Route): DGO {
            return DGO(
                GeotagPreview(geotag.id, geotag.live, route.routeKey, geotag.title, geotag.subtitle,geotag.text, geotag.audioURL, geotag.dynamicLink),
                route.images.filter { it.geotag == geotag.id }
            )
        }
    }
}
