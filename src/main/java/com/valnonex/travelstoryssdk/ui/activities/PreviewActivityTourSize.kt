/*
 * Reports a preview analytics event for the current route, then looks up the tour's download size
 * and shows it in tourSize. The size lookup runs on the caller's dispatcher, and only the view
 * update switches to Main.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.text.format.Formatter

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.DownloadManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PreviewActivity.loadTourSize() {

    // Only the event name depends on the premium flag; both events carry the same id, title and
    // organization pairs.
    if (route.route.premium) {
        TravelStorys.getInstance().reportEventWithLocation("preview_premium_tour", route, this,
            "tour_id", route.route.id.toString(),
            "tour_name", route.route.title,
            "tour_organization", route.route.org
        )
    } else {
        TravelStorys.getInstance().reportEventWithLocation("preview_tour", route, this,
            "tour_id", route.route.id.toString(),
            "tour_name", route.route.title,
            "tour_organization", route.route.org
        )
    }

    val tourSize = DownloadManager.getInstance(this).getTourSize(route.assets.route);
    withContext(Dispatchers.Main) {
        // The byte count is turned into a readable size string in the activity's locale.
        val size = Formatter.formatFileSize(this@loadTourSize, tourSize.toLong())
        binding.tourSize.text = size
    }
    println("[DOWNLOAD SIZE] " + Formatter.formatFileSize(this, tourSize.toLong()))
}
