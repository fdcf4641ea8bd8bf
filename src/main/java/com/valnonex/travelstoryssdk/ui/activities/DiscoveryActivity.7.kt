package com.valnonex.travelstoryssdk.ui.activities

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.databinding.ActivityDiscoveryBinding
import com.valnonex.travelstoryssdk.ui.views.TutorialCutout
import kotlinx.coroutines.CoroutineScope

open class DiscoveryActivity : BaseActivity(), CoroutineScope {

    internal lateinit var binding: ActivityDiscoveryBinding
    private lateinit var animFadeIn: Animation
    private lateinit var animFadeOut: Animation
    private var dark: Boolean = false


    // Handles clicks on the tutorial overlay views and advances the tutorial steps
    fun tutorialClick(view: View) {
        when (view.id) {
            R.id.tutorialSkipBtn -> {
                // commit() writes the "tutorial" flag synchronously, so it is saved before the
                // delayed steps below run.
                editor.putBoolean("tutorial", true).commit()
                binding.tutorialFindATour.startAnimation(animFadeOut)
                binding.tutorialFindATour.visibility = View.GONE
                binding.viewPort.visibility = View.GONE
                binding.tutorialStep1.visibility = View.GONE
                binding.blip1.visibility = View.GONE
                binding.blip2.visibility = View.GONE
                binding.blip3.visibility = View.GONE
                binding.tutorialDoneBg.visibility = View.VISIBLE
                binding.tutorialDoneBg.startAnimation(animFadeIn)
                binding.tutorialDone.visibility = View.VISIBLE
                binding.tutorialDone.startAnimation(animFadeIn)
                // The nearby list is built 500 ms in, while the done overlay is fading in.
                Handler().postDelayed({
                    setUpListView("nearby")
                }, 500)

                // After 3000 ms the done overlay is hidden again.
                Handler().postDelayed({
                    binding.tutorialDone.startAnimation(animFadeOut)
                    binding.tutorialDoneBg.startAnimation(animFadeOut)
                    binding.tutorialDone.visibility = View.GONE
                    binding.tutorialDoneBg.visibility = View.GONE
                    // Only the skip path asks for background location, and only when the
                    // "notifications" preference is true; it defaults to false.
                    if (sharedPrefs().getBoolean("notifications", false))
                        requestBackgroundLocation()
                }, 3000)
                TravelStorys.getInstance().reportEvent("tutorial_skipped", context = this)
            }
            R.id.tutorialStep1 -> {
                binding.tutorialStep1.visibility = View.GONE
                binding.tutorialStep2.visibility = View.VISIBLE
                binding.viewPort.setImageDrawable(TutorialCutout(this@DiscoveryActivity,binding.tutorialStep2, dark))
                binding.blip1.visibility = View.GONE
                binding.blip2.visibility = View.GONE
                binding.blip3.visibility = View.GONE
                // Stores "step2" as the discovery tutorial step.
                editor.putString("discoveryTutorial", "step2").commit()
                // The viewport stops taking clicks once step 2 is shown.
                binding.viewPort.isClickable = false
                binding.tutorialFindATour.startAnimation(animFadeOut)
                binding.tutorialFindATour.visibility = View.GONE
                // The safe call makes this a no-op when the current layout has no
                // tutorial_Download view.
                findViewById<View>(R.id.tutorial_Download)?.visibility = View.VISIBLE
                findViewById<View>(R.id.tutorial_Download)?.startAnimation(animFadeIn)
                // Listeners of "step3" get blip=true here; the begin-tour path sends blip=false.
                val intent = Intent("step3")
                intent.putExtra("blip", true)
                this.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
                TravelStorys.getInstance().reportEvent("tutorial_tap_start", context = this)
            }

            R.id.tutorialStep2 -> {
                TravelStorys.getInstance().reportEvent("tutorial_tap_download", context = this)
            }
            // Both ids share one handler, so tapping either moves the tutorial to "step4".
            R.id.tutorialStep3, R.id.tutorial_Downloading -> {
                val intent = Intent("step3")
                editor.putString("discoveryTutorial", "step4").commit()
                intent.putExtra("message", true)
                intent.putExtra("blip", true)
                this.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
                findViewById<View>(R.id.tutorial_Downloading)?.startAnimation(animFadeOut)
                findViewById<View>(R.id.tutorial_Downloading)?.visibility = View.GONE
                findViewById<View>(R.id.tutorial_BeginTour)?.visibility = View.VISIBLE
                findViewById<View>(R.id.tutorial_BeginTour)?.startAnimation(animFadeIn)
                findViewById<View>(R.id.blip5)?.visibility = View.GONE
                TravelStorys.getInstance().reportEvent("tutorial_tap_download_complete", context = this)
            }
            // Finishing the tour sets the same "tutorial" flag as skipping, without the location
            // request.
            R.id.tutorial_BeginTour -> {
                editor.putBoolean("tutorial", true).commit()
                binding.viewPort.visibility = View.GONE
                binding.tutorialBeginTour.startAnimation(animFadeOut)
                binding.tutorialBeginTour.visibility = View.GONE
                binding.tutorialStep2.visibility = View.GONE
                binding.tutorialStep3.visibility = View.GONE
                val intent = Intent("step3")
                intent.putExtra("blip", false)
                this.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
                binding.tutorialDoneBg.visibility = View.VISIBLE
                binding.tutorialDoneBg.startAnimation(animFadeIn)
                binding.tutorialDone.visibility = View.VISIBLE
                binding.tutorialDone.startAnimation(animFadeIn)
                Handler().postDelayed({
                    setUpListView("nearby")
                }, 500)

                Handler().postDelayed({
                    binding.tutorialDone.startAnimation(animFadeOut)
                    binding.tutorialDoneBg.startAnimation(animFadeOut)
                    binding.tutorialDone.visibility = View.GONE
                    binding.tutorialDoneBg.visibility = View.GONE
                }, 3000)
                // Two events are reported: the tap itself and tutorial completion.
                TravelStorys.getInstance().reportEvent("tutorial_tap_begin_tour", context = this)
                TravelStorys.getInstance().reportEvent("tutorial_complete", context = this)
            }
            R.id.viewPort -> {
                println("")
            }
        }
    }
}
