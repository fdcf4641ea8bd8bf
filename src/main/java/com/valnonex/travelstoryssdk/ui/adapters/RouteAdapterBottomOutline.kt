/*
 * Rounds only the bottom corners of a view: the rectangle starts 24 above the view's top, so a
 * 100-high view gets -24..100 and the upper corners fall outside.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RouteAdapterBottomOutline : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        val radius = 24.0f
        outline?.setRoundRect(0, (-radius).toInt(), view!!.width, view.height, radius)
    }
}
