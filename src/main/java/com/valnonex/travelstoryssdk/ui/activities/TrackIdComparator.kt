package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.model.Track

import java.util.Comparator

/**
 * Orders by Track id. Throws ClassCastException if an element isn't a Track.
 */
class TrackIdComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Track).id, (o2 as Track).id);
    }

}
