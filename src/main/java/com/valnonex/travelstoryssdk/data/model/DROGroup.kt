/*
 * Groups DRO entries around one anchor Location for a single notification: title and body texts
 * come from the entry count and titles, getIdentifier joins their ids, and findCenter and
 * getRadius size a circle around the anchor. The get methods overwrite notifTitle and notifBody as
 * they compute them.
 */
package com.valnonex.travelstoryssdk.data.model

import android.content.Context
import android.location.Location
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

data class DROGroup(
    var shortestDistance: Double,
    var includedDROs: MutableList<DRO>,
    @Transient var anchor: Location,
    var notifTitle: String,
    var notifBody: String): Serializable {
    fun findCenter(): GeofenceCoordinate {
        return  GeofenceCoordinate(anchor, 20921.42)
    }
    fun getRadius(context: Context): Double {
        val location = com.valnonex.travelstoryssdk.data.Location(context)
        val groupCenter = findCenter()
        val locDistToGroupCenter = location.getDistanceInMeters(anchor.latitude, anchor.longitude)
        // Distances above 200 m but under the center radius plus 200 return the distance minus
        // 200, so 1,000 m gives 800; any other distance gets the fixed 20921.42.
        if (groupCenter.radius+200> locDistToGroupCenter && locDistToGroupCenter > 200) {
            return locDistToGroupCenter - 200
        }
        return 20921.42
    }
    fun getTitle(): String {
        if (includedDROs.size > 1) {
            notifTitle = "${includedDROs.size} Tours Near You!"
        } else {
            notifTitle = "1 Tour Near You!"
        }
        return notifTitle
    }
    fun getBody(): String {
        // With no entries, the stored notifBody is returned unchanged.
        if (includedDROs.size >= 3) {
            notifBody = "${includedDROs[0].title}, ${includedDROs[1].title}, and more."
        } else if (includedDROs.size == 2) {
            notifBody = "${includedDROs[0].title} and ${includedDROs[1].title} nearby."
        } else if (includedDROs.size == 1) {
            notifBody = "${includedDROs[0].title} is nearby."
        }
        return notifBody
    }

    fun getIdentifier(): String {
        var identifier = ""
        for (dro in includedDROs) {
            identifier += "${dro.id},"
        }
        // Drops the trailing comma, so ids 4 and 7 give "4,7".
        identifier = identifier.dropLast(1)
        return identifier
    }

    /**
     * Location is not Serializable, so the anchor is written as its latitude and longitude, the
     * only parts a group uses.
     */
    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        out.writeDouble(anchor.latitude)
        out.writeDouble(anchor.longitude)
    }

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        // The two doubles must be read in the order writeObject wrote them, and only latitude and
        // longitude are restored.
        anchor = Location("")
        anchor.latitude = input.readDouble()
        anchor.longitude = input.readDouble()
    }
}
