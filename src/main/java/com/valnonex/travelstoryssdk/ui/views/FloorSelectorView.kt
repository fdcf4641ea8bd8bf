/*
 * A horizontal minus and plus control that steps the current level within minLevel to maxLevel,
 * shows the matching floor's name and notifies a listener. Each tap moves the level by one unless
 * it is already at a bound. The code then scans floors for an entry whose floor equals the level
 * and shows its floorName. If no entry matches, the label keeps its previous text. floors must be
 * assigned before the first tap.
 */
package com.valnonex.travelstoryssdk.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.valnonex.travelstoryssdk.data.model.IndoorMap
import com.valnonex.travelstoryssdk.databinding.ViewFloorSelectorBinding

class FloorSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    level: Int = 1
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val binding: ViewFloorSelectorBinding

    /**
     * Bounds default to 0 to 10. The starting level comes from the constructor argument (default
     * 1) and is not clamped to these bounds.
     */
    var maxLevel = 10
    var minLevel = 0
    var level = level
    var floors: List<IndoorMap>? = null

    private var floorChangeListener: OnFloorChangeListener? = null

    init {
        binding = ViewFloorSelectorBinding.inflate(LayoutInflater.from(context), this, true)
        orientation = LinearLayout.HORIZONTAL

        binding.minusButton.setOnClickListener {
            if (this.level > minLevel) {
                this.level -= 1
            }

            println("[INDOOR] CURRENT FLOOR: ${this.level}")
            // If several floors share a level, the last one scanned sets the label. For example,
            // minus at level 2 with minLevel 0 gives level 1, which shows floor 1's name.
            for (floor in floors!!) {
                if (floor.floor == this.level) {
                    binding.floorText.text = floor.floorName
                }
            }

            // Called on every tap, even when the level stayed put at a bound.
            floorChangeListener?.onFloorChange(this.level)
        }

        binding.plusButton.setOnClickListener {
            if (this.level < maxLevel) {
                this.level += 1
            }

            println("[INDOOR] CURRENT FLOOR: ${this.level}")
            for (floor in floors!!) {
                if (floor.floor == this.level) {
                    binding.floorText.text = floor.floorName
                }
            }

            floorChangeListener?.onFloorChange(this.level)
        }
    }

    /**
     * Receives the new level number, not an index into floors.
     */
    interface OnFloorChangeListener {
        fun onFloorChange(floor: Int)
    }

    fun setOnFloorChangeListener(listener: OnFloorChangeListener) {
        this.floorChangeListener = listener
    }

}
