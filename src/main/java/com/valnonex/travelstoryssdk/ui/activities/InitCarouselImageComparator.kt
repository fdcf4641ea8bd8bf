/*
 * Sorts Image objects in ascending order of their index property using compareValues.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.model.Image

// Comparator for initial carousel images
class InitCarouselImageComparator<T> : Comparator<Image> {
    override fun compare(a: Image, b: Image) = compareValues(a.index, b.index)
}
