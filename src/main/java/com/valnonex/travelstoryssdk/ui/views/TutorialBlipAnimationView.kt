/*
 * Draws a pulsing blip from two stacked circle images, each growing from nothing to full size
 * while fading out and repeating every 750 ms, with the second started half a cycle later so a new
 * ring appears every 375 ms. The constructor reads the blipColor attribute to pick the circle
 * drawables. It then posts startAnimation on a Handler 100 ms later. That method hides the second
 * circle, starts the first circle's three animators and posts the second circle's set 375 ms
 * after.
 */
package com.valnonex.travelstoryssdk.ui.views

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.constraintlayout.widget.ConstraintLayout

import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.databinding.ViewTutorialBlipAnimationBinding

class TutorialBlipAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ViewTutorialBlipAnimationBinding =
        ViewTutorialBlipAnimationBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Stays -1 when blipColor is not given, which matches neither branch of the when below.
     */
    private var color = -1

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TutorialBlipAnimationView, 0, 0)
        color = a.getInt(R.styleable.TutorialBlipAnimationView_blipColor, -1)
        a.recycle()

        // Only 0 and 1 swap in the orange or teal drawables; any other value leaves the circle
        // images as inflated.
        when (color) {
            0 -> {
                binding.circle1.setImageResource(R.drawable.ic_circle_orange)
                binding.circle2.setImageResource(R.drawable.ic_circle_orange)
            }
            1 -> {
                binding.circle1.setImageResource(R.drawable.ic_circle_teal)
                binding.circle2.setImageResource(R.drawable.ic_circle_teal)
            }
        }

        // start animation after a tiny delay
        val handler = Handler()
        handler.postDelayed({
            startAnimation()
        }, 100)
    }

    private fun startAnimation() {
        // Hidden until its delayed start so it does not sit at full size and full opacity during
        // the first half cycle.
        binding.circle2.visibility = View.GONE

        // Scale X, scale Y and alpha share duration, repeat mode and a linear interpolator, so
        // they move in step: at 375 ms the circle is at half size and half opacity.
        val scaleUp = ObjectAnimator.ofFloat(binding.circle1, "scaleX", 0f, 1f).apply {
            duration = 750
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            interpolator = LinearInterpolator()
        }
        scaleUp.start()

        val scaleUpY = ObjectAnimator.ofFloat(binding.circle1, "scaleY", 0f, 1f).apply {
            duration = 750
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            interpolator = LinearInterpolator()
        }
        scaleUpY.start()

        val fadeOut = ObjectAnimator.ofFloat(binding.circle1, "alpha", 1f, 0f).apply {
            duration = 750
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            interpolator = LinearInterpolator()
        }
        fadeOut.start()

        // 375 ms is half of the 750 ms period, so circle2 runs its pulse half a cycle behind
        // circle1 and the two rings alternate.
        Handler().postDelayed({
            binding.circle2.visibility = View.VISIBLE

            val scaleUp2 = ObjectAnimator.ofFloat(binding.circle2, "scaleX", 0f, 1f).apply {
                duration = 750
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
                interpolator = LinearInterpolator()
            }
            scaleUp2.start()

            val scaleUp2Y = ObjectAnimator.ofFloat(binding.circle2, "scaleY", 0f, 1f).apply {
                duration = 750
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
                interpolator = LinearInterpolator()
            }
            scaleUp2Y.start()

            val fadeOut2 = ObjectAnimator.ofFloat(binding.circle2, "alpha", 1f, 0f).apply {
                duration = 750
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
                interpolator = LinearInterpolator()
            }
            fadeOut2.start()
        }, 375)
    }
}
