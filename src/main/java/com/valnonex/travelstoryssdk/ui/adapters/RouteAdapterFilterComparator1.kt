/*
 * Orders string/score pairs by score, highest first, so 0.9 comes before 0.5.
 */
package com.valnonex.travelstoryssdk.ui.adapters

internal class RouteAdapterFilterComparator : Comparator<Pair<String, Float>> {
    override fun compare(o1: Pair<String, Float>, o2: Pair<String, Float>)
            = o2.second.compareTo(o1.second)
}
