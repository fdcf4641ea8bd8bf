/*
 * Plays a looping loading animation in which a car bobs up and down while both wheels spin. init
 * posts startAnimation 100 ms later through a Handler on the constructing thread's Looper. Three
 * independent ObjectAnimators then repeat indefinitely.
 */
package com.valnonex.travelstoryssdk.ui.views

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator

import androidx.constraintlayout.widget.ConstraintLayout

import com.valnonex.travelstoryssdk.databinding.ViewLoadingAnimationBinding

class LoadingAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ViewLoadingAnimationBinding = ViewLoadingAnimationBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        Handler().postDelayed({ startAnimation() }, 100)
    }

    private fun startAnimation() {
        // With a single target value the animator starts from the car's current translationY.
        // REVERSE makes it move 3 px up and back, each leg taking 100 ms.
        ObjectAnimator.ofFloat(binding.loadCar, "translationY", -3f).apply {
            duration = 100L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = LinearInterpolator()
            start()
        }

        // One full turn every 400 ms. RESTART jumps from 360 back to 0, which looks the same, so
        // the spin appears continuous.
        ObjectAnimator.ofFloat(binding.loadFrontWheel, "rotation", 0f, 360f).apply {
            duration = 400L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            start()
        }

        ObjectAnimator.ofFloat(binding.loadRearWheel, "rotation", 0f, 360f).apply {
            duration = 400L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            start()
        }
    }

}
