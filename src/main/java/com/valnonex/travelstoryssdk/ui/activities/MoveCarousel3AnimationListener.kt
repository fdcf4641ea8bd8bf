/*
 * Ends a carousel move animation by hiding the second preview image and clearing the activity's
 * hasChanged flag, which the activity reads.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener

class MoveCarousel3AnimationListener (private val activity: TourGeotagActivity) :
    AnimationListener {
    /**
     * The reset happens only when the animation ends; start and repeat callbacks do nothing.
     */
    override fun onAnimationEnd(animation: Animation?) {
        activity.binding.previewImage2.visibility = View.GONE
        activity.hasChanged = false
    }

    override fun onAnimationRepeat(animation: Animation?) {}
    override fun onAnimationStart(animation: Animation?) {}
}
