/*
 * Orders route/score pairs by score in descending order, so sorting puts a 0.9 route ahead of a
 * 0.5 one.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import com.valnonex.travelstoryssdk.data.model.DRO

internal class RouteAdapterFilterComparator2 : Comparator<Pair<DRO, Float>> {
    override fun compare(o1: Pair<DRO, Float>, o2: Pair<DRO, Float>)
            = o2.second.compareTo(o1.second)
}
