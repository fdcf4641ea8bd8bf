/*
 * A frame layout that inflates a flag image and a language label into itself; setup fills both.
 */
package com.valnonex.travelstoryssdk.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.valnonex.travelstoryssdk.databinding.ViewFlagBinding

class FlagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val binding: ViewFlagBinding

    init {
        binding = ViewFlagBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * flag must be a drawable resource id, and text replaces the label.
     */
    fun setup(flag: Int, text: String) {
        binding.flagImage.setImageResource(flag)
        binding.lang.text = text
    }

}
