package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.model.Image

// Comparator for carousel images by index
class SetupCarouselImageComparator1<T> : Comparator<Image> {
    /**
     * Compares images by index, so a sort puts lower indexes first.
     */
    override fun compare(a: Image, b: Image) = compareValues(a.index, b.index)
}
