/*
 * Wraps a MarkerOptions and an arbitrary tag as a ClusterItem, so clustering can place and label
 * it.
 */
package com.valnonex.travelstoryssdk.data.model

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterItem

class MarkerItem(
        val marker: MarkerOptions,
        val tag: Any) : ClusterItem{

    override fun getSnippet(): String? {
        return snippet;
    }

    override fun getTitle(): String? {
        return title
    }

    /**
     * Reads the marker on each call, while title and snippet are copied once at construction.
     */
    override fun getPosition(): LatLng {
        return marker.position
    }

    private val position: LatLng = getPosition()
    private val title: String? = marker.title
    private val snippet: String? = marker.snippet


}
