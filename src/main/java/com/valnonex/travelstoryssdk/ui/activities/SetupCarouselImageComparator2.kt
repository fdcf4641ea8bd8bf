package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.model.Image

// Comparator for carousel images by index
class SetupCarouselImageComparator2<T> : Comparator<Image> {
    /**
     * Ascending index order. Images with equal indexes compare as equal.
     */
    override fun compare(a: Image, b: Image) = compareValues(a.index, b.index)
}
