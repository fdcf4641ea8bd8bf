/*
 * Orders items by ascending Asset id; each compared element must be an Asset, or the cast throws.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.model.Asset

import java.util.Comparator

class AssetIdComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Asset).id, (o2 as Asset).id)
    }
}
