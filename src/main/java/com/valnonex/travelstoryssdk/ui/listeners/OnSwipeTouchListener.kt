/*
 * Feeds every touch on a view to one GestureDetector and turns the result into three overridable
 * hooks, all empty by default. A tap calls onTap. A fling calls onSwipeRight or onSwipeLeft only
 * when it is mostly horizontal and passes both distance and speed thresholds.
 */
package com.valnonex.travelstoryssdk.ui.listeners

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Turns touches into a tap or a horizontal swipe; mostly vertical flings are ignored.
 */
open class OnSwipeTouchListener(ctx: Context) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(ctx, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down makes the detector keep this gesture, so later tap and fling
        // events reach this listener.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onTap()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // A fling with no recorded start event is not handled.
            val dx = e2.x - (e1 ?: return false).x
            // For example, dx 150 and dy 40 at 300 px/s counts as a swipe. dx 80 is too short, and
            // dx 150 with dy 200 is mostly vertical.
            if (abs(dx) < abs(e2.y - e1.y) || abs(dx) < SWIPE_THRESHOLD || abs(velocityX) < SWIPE_VELOCITY_THRESHOLD) return false
            if (dx > 0) onSwipeRight() else onSwipeLeft()
            return true
        }
    })

    override fun onTouch(v: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    open fun onTap() {}

    open fun onSwipeRight() {}

    open fun onSwipeLeft() {}

    companion object {
        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }
}
