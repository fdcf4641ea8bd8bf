/*
 * Callbacks for a location-tracking client: an id, position and geotag updates, track set or
 * clear, accuracy timer end, errors and log changes.
 */
package com.valnonex.travelstoryssdk.ui.listeners

import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.Position
import com.valnonex.travelstoryssdk.data.model.Track

interface PositionListener {
    fun getId(): String
    fun onMove(position: Position)
    fun onLocationAccuracyTimerEnd()
    fun onError(message: String)
    fun onGeotagEntered(geotag: Geotag)
    fun onGeotagChange(geotag: Geotag)
    fun onTrackSet(track: Track)
    fun onTrackClear()
    fun onLogChange()
}
