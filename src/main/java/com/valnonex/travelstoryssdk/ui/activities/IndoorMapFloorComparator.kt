/*
 * Orders indoor maps by ascending floor using compareValues, which sorts null values first.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.model.IndoorMap

import kotlin.comparisons.compareValues

private class IndoorMapFloorComparator : Comparator<IndoorMap> {
    override fun compare(o1: IndoorMap, o2: IndoorMap): Int = compareValues(o1.floor, o2.floor)
}
