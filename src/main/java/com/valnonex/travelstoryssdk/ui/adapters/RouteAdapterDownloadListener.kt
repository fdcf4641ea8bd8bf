/*
 * Binds one route row of the adapter to download events. Progress events for the row's route
 * update its progress views on the UI thread. Finishing refreshes the whole list after a short
 * delay and hides the progress area. Events for any other route key leave the row untouched.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import android.view.View
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.RouteDownload
import com.valnonex.travelstoryssdk.ui.listeners.DownloadListener

class RouteAdapterDownloadListener(
    private val route: DRO,
    private val holder: RouteAdapter.RouteAdapterHolder,
    private val adapter: RouteAdapter
) : DownloadListener {
    override fun onProgress(rd: RouteDownload) {
        if (route.key == rd.route.routeKey && holder.binding.root != null) {
            val baseActivity = adapter.baseActivity
            // View changes go through runOnUiThread, so they run on the main thread whichever
            // thread reports progress.
            baseActivity.runOnUiThread {
                holder.binding.loadingDownload.visibility = View.INVISIBLE
                holder.binding.progressTitle.text = rd.route.route.title
                holder.binding.progressStatus.text = rd.percentComplete.toString() + " %"
                holder.binding.progressBar.isIndeterminate = false
                // With no known size, the bar keeps its previous value. For example, totalMB 0
                // leaves the bar unchanged while the status text still shows percentComplete.
                if (rd.totalMB > 0)
                    holder.binding.progressBar.progress = rd.percentComplete
                holder.binding.progressLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun onFinished(rd: RouteDownload) {
        if (route.key == rd.route.routeKey) {
            // The 100 ms delayed post runs on the view's own thread, so it needs no runOnUiThread.
            holder.binding.progressLayout.postDelayed({
                adapter.notifyDataSetChanged()
                holder.binding.progressLayout.visibility = View.GONE
            }, 100)
        }
    }
}
