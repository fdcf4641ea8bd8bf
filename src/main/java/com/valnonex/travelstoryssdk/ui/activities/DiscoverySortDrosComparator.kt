/*
 * Orders DiscoverySortDrosObj items by ascending distance, e.g. 2.0 before 5.5.
 */
package com.valnonex.travelstoryssdk.ui.activities

import java.util.Comparator

class DiscoverySortDrosComparator : Comparator<DiscoverySortDrosObj> {
    override fun compare(o: DiscoverySortDrosObj, o1: DiscoverySortDrosObj): Int {
        return compareValues(o.distance, o1.distance)
    }
}
