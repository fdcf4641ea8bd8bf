/*
 * Rounds only the top corners of a view: the rectangle extends 24 past the view's bottom, so a
 * 100-high view gets 0..124 and the lower corners fall outside.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RouteAdapterTopOutline : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        val radius = 24.0f
        outline?.setRoundRect(0, 0, view!!.width, (view.height + radius).toInt(), radius)
    }
}
