/*
 * Gives the SDK one entry point to the cache. Each call fetches the shared CacheDatabase for the
 * given context, goes through the matching DAO and logs the call to standard output. Download
 * status is keyed by route key, while visit and cancel records are keyed by the geotag id as a
 * string. The route helpers check a Route's geotags against the visit records to count and list
 * progress.
 */
package com.valnonex.travelstoryssdk.data.cache

import android.content.Context
import com.valnonex.travelstoryssdk.data.model.DownloadStatus
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.Route

object CacheManager {
    fun getDownloadStatus(context: Context, routeKey: String): DownloadStatus? {
        println("[CACHE] getDownloadStatus($routeKey)")
        return CacheDatabase(context).dsDao().findByRouteKey(routeKey)?.ds
    }

    fun updateDownloadStatus(context: Context, routeKey: String, downloadStatus: DownloadStatus) {
        println("[CACHE] updateDownloadStatus($routeKey)")
        // The DAO insert replaces on conflict, so a status already stored for the same route key
        // is overwritten rather than duplicated.
        CacheDatabase(context).dsDao().insertAll(
            DownloadStatusEntity(routeKey, downloadStatus)
        )
    }

    fun deleteDownloadStatus(context: Context, routeKey: String) {
        println("[CACHE] deleteDownloadStatus($routeKey)")
        CacheDatabase(context).dsDao().delete(routeKey)
    }

    fun wasVisited(context: Context, geotagId: String): Boolean {
        println("[CACHE] wasVisited($geotagId)")
        return CacheDatabase(context).vgDao().findByGeotagKey(geotagId) != null
    }

    fun geotagVisited(context: Context, geotagId: String) {
        println("[CACHE] geotagVisited($geotagId)")
        // A repeat visit replaces the row, so lastVisited holds the time of the latest call.
        CacheDatabase(context).vgDao().insertAll(
            VisitedGeotagEntity(geotagId, System.currentTimeMillis())
        )
    }

    fun isCancelled(context: Context, geotag: Geotag): Boolean {
        println("[CACHE] isCancelled(${geotag.id})")
        return CacheDatabase(context).cgDao().findByGeotagId(geotag.id.toString()) != null
    }

    fun geotagCancelled(context: Context, geotagId: String) {
        println("[CACHE] geotagCancelled($geotagId)")
        CacheDatabase(context).cgDao().insertAll(
            CancelledGeotagEntity(geotagId, System.currentTimeMillis())
        )
    }

    /**
     * Clears visit and cancel records for every geotag but leaves download statuses as they are.
     */
    fun resetGeotagCache(context: Context) {
        println("[CACHE] resetGeotagCache")
        CacheDatabase(context).vgDao().deleteAll()
        CacheDatabase(context).cgDao().deleteAll()
    }

    /**
     * Counts only live geotags, with one database lookup each; for example, 5 geotags with 4 live,
     * of which 3 were visited, gives 3.
     */
    fun getTotalVisitedGeotags(context: Context, route: Route): Int {
        println("[CACHE] getTotalVisitedGeotags for route: ${route.routeKey}")
        val liveGeotags = route.geotags.filter { it.live }
        var count = 0
        for (geotag in liveGeotags) {
            if (wasVisited(context, geotag.id.toString())) {
                count++
            }
        }
        println("[CACHE] Found $count visited geotags out of ${route.geotags.filter { it.live }.count()} live geotags")
        return count
    }

    fun getTotalLiveGeotags(route: Route): Int {
        return route.geotags.filter { it.live }.count()
    }

    /**
     * Formats visited over live, so the example above gives "3/4".
     */
    fun getTourCompletionString(context: Context, route: Route): String {
        return "${getTotalVisitedGeotags(context, route)}/${getTotalLiveGeotags(route)}"
    }

    /**
     * Unlike the counters, this checks every geotag, live or not, and keeps the route's order.
     */
    fun getVisitedGeotags(context: Context, route: Route): List<Geotag> {
        return route.geotags.filter { wasVisited(context, it.id.toString()) }
    }
}
