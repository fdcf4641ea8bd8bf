/*
 * Reacts to a broadcast for one route row: the "blip" extra shows or hides the row's blip view,
 * and a true "message" extra hides the progress and loading views and resets the action button to
 * the play image tagged "PLAY_FAKE". Missing extras read as false.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import com.valnonex.travelstoryssdk.R

internal class RouteAdapterBlipReceiver(private val holder: RouteAdapter.RouteAdapterHolder) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        val message = intent.getBooleanExtra("message", false)
        if (intent.getBooleanExtra("blip", false)) holder.binding.blip.visibility = View.VISIBLE
        else holder.binding.blip.visibility = View.GONE
        if (message) {
            holder.binding.progressLayout.visibility = View.GONE
            holder.binding.loadingDownload.visibility = View.GONE
            holder.binding.actionButton.setImageResource(R.drawable.action_button_play)
            holder.binding.actionButton.tag = "PLAY_FAKE"
        }
    }
}
