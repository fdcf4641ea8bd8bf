package com.valnonex.travelstoryssdk.ui.activities

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener

// Animation listeners for carousel
class MoveCarousel2AnimationListener internal constructor(private val activity: TourGeotagActivity) :
    AnimationListener {
    override fun onAnimationEnd(animation: Animation?) {
        // Hides the second image view and sets the hasChanged variable to false once the
        // animations have finished
        activity.binding.previewImage2.visibility = View.GONE
        activity.hasChanged = false
    }

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationStart(animation: Animation?) {}
}
