/*
 * Shows one route image full screen with its caption, loading a local copy when the file manager
 * gives a path and the asset's remote url otherwise. onCreate picks a light or dark theme from the
 * night-mode bits and inflates the binding. It then reads the Asset and Route extras, loads the
 * image with Picasso, and finds the caption by matching the asset's url against route.images. The
 * back button leaves with the FLIP transition, and onPause and onStop set full-user orientation
 * again.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import com.squareup.picasso.Picasso
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.Asset
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.databinding.ActivityTourGeotagFullScreenBinding
import com.valnonex.travelstoryssdk.extensions.setMarkdownText
import com.valnonex.travelstoryssdk.R

class TourGeotagFullScreenActivity : BaseActivity() {

    private lateinit var binding: ActivityTourGeotagFullScreenBinding
    private var orgImage: String = ""
    /**
     * Set true for night mode and false for day mode; an undefined mode leaves it at its default
     * of false.
     */
    private var dark: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // 1. Apply theme
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                setTheme(R.style.AppThemeDark)
                dark = true
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                setTheme(R.style.AppTheme)
                dark = false
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                setTheme(R.style.AppTheme)
            }
        }

        binding = ActivityTourGeotagFullScreenBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        // FULL_USER lets the sensor rotate the screen to any of the four orientations, unless the
        // user has locked rotation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        val currentImage = intent.getSerializableExtra("currentImage") as? Asset
        val route = intent.getSerializableExtra("route") as? Route
        // A null path, from a missing asset extra or from getPathOrNull, sends control to the
        // remote-url branch.
        val path = currentImage?.let { FileManager.getInstance(this).getPathOrNull(it) }
        if (path != null) {
            // load local file when available
            Picasso.get()
                .load("file://$path")
                .placeholder(binding.geotagImage.drawable)
                .into(binding.geotagImage)
            // Only the first image whose url equals the asset's url supplies the caption; with no
            // match the caption view keeps its layout text.
            val img = route!!.images.stream()
                .filter { i -> i.url == currentImage!!.url }
                .findFirst()
            // sets the caption if its connected to main pic
            if (img.isPresent) {
                binding.captionText.setMarkdownText(img.get().caption)
            }
        } else {
            Picasso.get()
                .load(currentImage!!.url)
                .placeholder(binding.geotagImage.drawable)
                .into(binding.geotagImage)
            // Applies the same first-match rule as the stream branch, as a loop that stops at the
            // first equal url.
            for (img in route!!.images) {
                if (img.url == currentImage.url) {
                    binding.captionText.setMarkdownText(img.caption)
                    break
                }
            }
        }

        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        super.onPause()
    }

    override fun onStop() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        super.onStop()
    }

    fun iconClick(view: View) {
        // Only buttonBack reacts; any other view id falls through the when and does nothing.
        when (view.getId()) {
            R.id.buttonBack -> back(FLIP)
        }
    }
}
