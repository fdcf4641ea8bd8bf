package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.model.Image

// Comparator for carousel images (during runtime)
class MoveCarouselImageComparator<T> : Comparator<Image> {
    /**
     * Orders images by index, smallest first, using compareValues.
     */
    override fun compare(a: Image, b: Image) = compareValues(a.index, b.index)
}
