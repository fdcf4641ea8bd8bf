/*
 * Shows a thumbs-up or thumbs-down prompt for a tour over a translucent, blurred window, then
 * records the answer and closes with a thank-you animation. onCreate picks the theme from night
 * mode, builds the views, creates masterJob and reads routeId. iconClick sends thumb taps to
 * submitFeedback and taps on the blur layer to back. submitFeedback turns the choice into a
 * rating, stores it, reports it on a background coroutine tied to masterJob, and schedules the
 * view changes and the exit on the main thread.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils

import coil.ImageLoader
import coil.decode.GifDecoder
import coil.request.ImageRequest

import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.databinding.ActivityTourRatingBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

@Suppress("UNCHECKED_CAST", "DuplicatedCode")
class TourRatingActivity : BaseActivity(), CoroutineScope {
    private lateinit var binding: ActivityTourRatingBinding
    private var dark = false
    lateinit var masterJob: Job

    /**
     * Launches run on the main thread under masterJob, so masterJob must be assigned in onCreate
     * before any launch, or the lateinit read throws.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob

    var routeId = 0
    /**
     * Holds 1 until submitFeedback replaces it with 5 for thumbs up or 0 for thumbs down, before
     * the value is reported.
     */
    var rating = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Masking keeps only the night bits of uiMode. UNDEFINED falls back to the light theme and
        // leaves dark false. The theme is set before the binding is inflated so the views pick it
        // up.
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> { // Night mode is not active, we're using the light theme
                setTheme(R.style.AppTheme)
                dark = false
            }
            Configuration.UI_MODE_NIGHT_YES -> { // Night mode is active, we're using dark theme
                setTheme(R.style.AppThemeDark)
                dark = true
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> setTheme(R.style.AppTheme)
        }
        sendScreen("TourRating")
        binding = ActivityTourRatingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        masterJob = Job()
        routeId = getIntParam("routeId")
        // Semi-transparent black backdrop while the prompt is open; submitFeedback later replaces
        // it with green or red.
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
    }

    override fun onStart() {
        super.onStart()
        // Blur runs only while the activity is visible and is paused again in onStop.
        binding.blurLayout.startBlur()
    }

    override fun onStop() {
        binding.blurLayout.pauseBlur()
        super.onStop()
    }

    fun iconClick(view: View) {
        when (view.id) {
            R.id.thumbsUp -> {
                // Removing both listeners stops a second tap on either thumb from submitting again.
                binding.thumbsUp.setOnClickListener(null)
                binding.thumbsDown.setOnClickListener(null)
                submitFeedback(true)
            }
            R.id.thumbsDown -> {
                binding.thumbsUp.setOnClickListener(null)
                binding.thumbsDown.setOnClickListener(null)
                submitFeedback(false)
            }
            // A tap anywhere on the blurred area dismisses the prompt without a rating.
            R.id.blurLayout -> back(RIGHT)
        }
    }

    private fun submitFeedback(up: Boolean) {
        val preferences = Preferences(this)
        val user = preferences.user
        val uid = user.uid

        if (up){
            rating = 5
            // The key is built from the route, so routeId 12 stores 5 under "12Rating". commit
            // writes before returning.
            editor.putInt("${routeId}Rating", 5).commit()
        } else {
            rating = 0
            editor.putInt("${routeId}Rating", 0).commit()
        }

        // The report runs on the IO dispatcher as a child of masterJob and gets the same routeId,
        // rating and uid that were stored.
        launch(Dispatchers.IO) {
            val ts = TravelStorys.getInstance()
            ts.reportTourRating(routeId, rating, uid, this@TourRatingActivity)
        }

        val fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out)
        val fadeInFast = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast)
        AnimationUtils.loadAnimation(this, R.anim.thumbs_up)
        AnimationUtils.loadAnimation(this, R.anim.finish_thumb_up)
        AnimationUtils.loadAnimation(this, R.anim.thumbs_down)

        if (up) {
            // Thumbs up turns the backdrop green at once, while thumbs down changes it to red only
            // in its 200 ms callback.
            window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00853D")))
            binding.thumbsDown.startAnimation(fadeOut)
            binding.thumbsUp.startAnimation(fadeOut)
            binding.thumbsContainer.startAnimation(fadeOut)
            binding.containerText.startAnimation(fadeOut)
            binding.tapAnywhere.startAnimation(fadeOut)
            binding.thanks.visibility = View.VISIBLE

            // Adding GifDecoder lets the thanks drawable play as an animation in binding.thanks.
            // enqueue loads it without blocking.
            val imageLoader = ImageLoader.Builder(this)
                .components {
                    add(GifDecoder.Factory())
                }
                .build()
            val gifRequest = ImageRequest.Builder(this)
                .data(R.drawable.an_thanks)
                .target(binding.thanks)
                .build()

            imageLoader.enqueue(gifRequest)

            // The 150 ms and 200 ms callbacks hide the faded thumbs and fade in the chosen icon.
            // They run on the main thread through a Handler bound to its looper.
            Handler().postDelayed({
                binding.thumbsUp.visibility = View.GONE
                binding.thumbsContainer.visibility = View.GONE
            }, 150)
            Handler().postDelayed({
                binding.thumbsUp.visibility = View.GONE
                binding.showChoice.visibility = View.VISIBLE
                binding.showChoice.startAnimation(fadeInFast)
            }, 200)

            // After 2500 ms the screen closes downward, giving the thank-you animation time to
            // play.
            Handler().postDelayed({
                back(DOWN)
            }, 2500)
        } else {
            binding.thumbsUp.startAnimation(fadeOut)
            binding.thumbsDown.startAnimation(fadeOut)
            binding.thumbsContainer.startAnimation(fadeOut)
            binding.containerText.startAnimation(fadeOut)
            binding.tapAnywhere.startAnimation(fadeOut)
            binding.thanks.visibility = View.VISIBLE

            val imageLoader = ImageLoader.Builder(this)
                .components {
                    add(GifDecoder.Factory())
                }
                .build()
            val gifRequest = ImageRequest.Builder(this)
                .data(R.drawable.an_thanks)
                .target(binding.thanks)
                .build()

            imageLoader.enqueue(gifRequest)

            Handler().postDelayed({
            }, 150)
            Handler().postDelayed({
                binding.thumbsUp.visibility = View.GONE
                // Swaps the choice icon to the red version before it fades in, which marks the
                // thumbs-down result.
                binding.showChoice.setImageResource(R.drawable.ic_thumbstar_red)
                binding.showChoice.visibility = View.VISIBLE
                window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#FF4022")))
                binding.showChoice.startAnimation(fadeInFast)
            }, 200)

            Handler().postDelayed({
                back(DOWN)
            }, 2500)
        }
    }
}
