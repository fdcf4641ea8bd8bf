package com.valnonex.travelstoryssdk.ui.activities

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundedOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        // Set the outline to be rounded at the top with 24px radius and extend beyond the bottom (add 24px)
        val radiusPx = 24f
        // The extra 24px of height pushes the bottom corners past the view's edge, so clipping
        // shows only the top corners rounded. Throws if view is null.
        outline?.setRoundRect(0, 0, view!!.width, (view.height + 24f).toInt(), radiusPx)
        view?.clipToOutline = true
    }
}
