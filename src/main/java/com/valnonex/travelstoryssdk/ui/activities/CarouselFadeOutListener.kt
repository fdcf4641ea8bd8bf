/*
 * Runs when a carousel fade-out animation ends: it loads the image at nextImagePointer into
 * previewImage1 with Picasso, then fades that view back in over 300 ms. It reads and writes the
 * activity's carouselImages, isTransitioning and carouselPointer. Every branch clears
 * isTransitioning. carouselPointer advances only after a load attempt, whether it succeeds or
 * fails, and not when the index is out of range.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.util.Log
import android.view.animation.AccelerateDecelerateInterpolator

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class CarouselFadeOutListener(
    private val activity: PreviewActivity,
    private val nextImagePointer: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // The bounds check skips any index past the list; with 3 images, a nextImagePointer of 3
        // falls to the else branch.
        if (activity.carouselImages.isNotEmpty() && nextImagePointer < activity.carouselImages.size) {
            Log.d("Carousel", "Fade out complete, loading: ${activity.carouselImages[nextImagePointer]}")
            // The image is resized to the screen size because Picasso's centerCrop needs target
            // dimensions.
            Picasso.get().load(activity.carouselImages[nextImagePointer])
                .resize(activity.screenWidth, activity.screenHeight)
                .centerCrop()
                .priority(Picasso.Priority.HIGH)
                .into(activity.binding.previewImage1, object : Callback {
                    override fun onSuccess() {
                        // getOrNull keeps this log from throwing if the index is no longer valid
                        // when the callback runs.
                        Log.d("Carousel", "Image loaded successfully: ${activity.carouselImages.getOrNull(nextImagePointer)}")
                        ObjectAnimator.ofFloat(activity.binding.previewImage1, "alpha", 0f, 1f).apply {
                            duration = 300
                            interpolator = AccelerateDecelerateInterpolator()
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    // The flag is cleared and the pointer advanced only after the
                                    // fade-in ends, so the new image is fully visible first.
                                    activity.isTransitioning = false
                                    activity.carouselPointer++
                                    Log.d("Carousel", "Transition complete, carouselPointer now: ${activity.carouselPointer}")
                                }
                            })
                            start()
                        }
                    }

                    override fun onError(e: Exception?) {
                        Log.e("Carousel", "Error loading image: ${e?.message}")
                        // The view was left faded out, so it is made visible again, and the
                        // pointer still advances just as on success.
                        activity.binding.previewImage1.alpha = 1f // Reset alpha to visible
                        activity.isTransitioning = false
                        activity.carouselPointer++
                    }
                })
        } else {
            Log.w("Carousel", "Carousel images list is empty or index out of bounds, skipping image load")
            // Only the flag is cleared here, so carouselPointer keeps its current value.
            activity.isTransitioning = false
        }
    }
}
