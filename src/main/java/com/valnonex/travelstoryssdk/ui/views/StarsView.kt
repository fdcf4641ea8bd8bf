/*
 * Shows a row of five star images that works as a rating picker: tapping a star fills it and every
 * star before it, stores the count and reports it to onStarsListener, while setStars sets the fill
 * without any callback.
 */
package com.valnonex.travelstoryssdk.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout

import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.databinding.ViewStarsBinding

class StarsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnStarsListener {
        fun onStarsSelected(stars: Int)
    }

    /**
     * Called only on taps; calling setStars directly does not notify it.
     */
    var onStarsListener: OnStarsListener? = null

    private var selectedStars = 0
    private var stars = listOf<ImageView>()

    private val binding: ViewStarsBinding =
        ViewStarsBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        orientation = HORIZONTAL
        // The list order fixes the rating each star gives: star1 sits at index 0 and yields 1,
        // star5 yields 5.
        stars = listOf(
            binding.star1,
            binding.star2,
            binding.star3,
            binding.star4,
            binding.star5
        )
        setupStars()
    }

    private fun setupStars() {
        stars.forEachIndexed { index, starImageView ->
            starImageView.setOnClickListener {
                setStars(index + 1)
                onStarsListener?.onStarsSelected(selectedStars)
            }
        }
    }

    /**
     * Fills each star whose index is below count, e.g. 3 fills indices 0 to 2; 0 empties all, and
     * a count above 5 fills all while selectedStars keeps the raw value.
     */
    fun setStars(count: Int) {
        selectedStars = count
        stars.forEachIndexed { index, starImageView ->
            starImageView.setImageResource(
                if (index < count) R.drawable.ic_star_filled else R.drawable.ic_star
            )
        }
    }
}
