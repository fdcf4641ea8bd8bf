/*
 * Runs a timed intro in which a logo fades in, then slides left and cross-fades to a gray logo,
 * then a label fades and slides into place. init posts startAnimation after 100 ms, and that
 * method schedules later stages with postDelayed at 750, 1500 and 1900 ms relative to its own
 * start.
 */
package com.valnonex.travelstoryssdk.ui.views

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.valnonex.travelstoryssdk.databinding.ViewPoweredByAnimationBinding

class PoweredByAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ViewPoweredByAnimationBinding = ViewPoweredByAnimationBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        Handler().postDelayed({ startAnimation() }, 100)
        setText()
    }

    private fun startAnimation() {
        binding.poweredLabel.alpha = 0f
        // The label's total shift is (50 - amt) now plus amt later, a net of +50. For example, amt
        // 120 gives -70 and then +120.
        val amt = binding.secondLineLabel.x
        binding.poweredLabel
            .animate()
            ?.xBy(50 - amt)
            ?.setDuration(10)

        Handler().postDelayed({
            binding.poweredByLogo.animate()
                ?.alpha(1f)
                ?.setDuration(500)
        }, 750)

        Handler().postDelayed({
            binding.poweredByLogo.animate()
                ?.x(0f)
                ?.setDuration(400)
            binding.logoGray.animate()
                ?.x(0f)
                ?.setDuration(400)
            // animate() returns the view's single ViewPropertyAnimator, so this fade runs
            // alongside the earlier x move on the same view over 400 ms.
            binding.poweredByLogo.animate()
                ?.alpha(0f)
                ?.setDuration(400)
            binding.logoGray.animate()
                ?.alpha(1f)
                ?.setDuration(400)
        }, 1500)

        Handler().postDelayed({
            binding.poweredLabel.animate()
                ?.alpha(1f)
                ?.setDuration(1000)
            // The fade-in and the move back by amt share one animator and finish together after
            // 1000 ms.
            binding.poweredLabel
                .animate()
                ?.xBy(amt)
                ?.setDuration(1000)
        }, 1900)

    }

    /**
     * Called from init after the animation is scheduled; its body is empty.
     */
    private fun setText() {
    }

}
