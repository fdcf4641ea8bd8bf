package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.model.DRO

/**
 * Entry used while sorting DROs.
 *
 * @param dro The underlying DRO object.
 * @param distance Distance of the DRO used for sorting.
 * @param lat Latitude of the entry.
 * @param lng Longitude of the entry.
 * @param grouped Mutable flag marking whether this entry has been grouped.
 */
data class DiscoverySortDrosObj(
    val dro: DRO,
    val distance: Double,
    val lat: Double,
    val lng: Double,
    var grouped: Boolean = false
)
