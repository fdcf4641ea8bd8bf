/*
 * Orders geotags by ascending tagIndex using compareValues, which sorts null values first.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.model.Geotag

import kotlin.comparisons.compareValues

private class AutoplayTagIndexComparator : Comparator<Geotag> {
    override fun compare(o1: Geotag, o2: Geotag): Int = compareValues(o1.tagIndex, o2.tagIndex)
}
