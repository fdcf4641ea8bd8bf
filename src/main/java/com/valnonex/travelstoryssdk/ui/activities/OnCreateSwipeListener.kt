/*
 * Turns horizontal swipes into carousel moves on the activity, but ignores them when the tour uses
 * timecodes.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.ui.listeners.OnSwipeTouchListener

// Swipes move the carousel unless the tour uses timecodes
class OnCreateSwipeListener internal constructor(private val activity: TourGeotagActivity) :
    OnSwipeTouchListener(
        activity
    ) {
    override fun onTap() {
        if (activity.video) {
        }
    }

    /**
     * The directions are inverted: a right swipe moves the carousel LEFT, and a left swipe moves
     * it RIGHT.
     */
    override fun onSwipeRight() {
        if (!activity.usesTimecodes) activity.moveCarousel(BaseActivity.LEFT)
    }

    override fun onSwipeLeft() {
        if (!activity.usesTimecodes) activity.moveCarousel(BaseActivity.RIGHT)
    }
}
