/*
 * Answers purchase questions for a route by looking up its id, as a string key, in the purchases
 * held by the Data singleton. A NOT_LOGGED_IN user is treated as owning nothing.
 */
package com.valnonex.travelstoryssdk.data

import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DataManager
import com.valnonex.travelstoryssdk.data.model.Purchase

object Premium {
    fun getOwnership(dataManager: DataManager, routeId: Int): Ownership {
        return if (dataManager.user.loginMode != "NOT_LOGGED_IN" && Data.getInstance().purchases.containsKey(routeId.toString())) {
            val purchase: Purchase? = Data.getInstance().purchases[routeId.toString()]
            purchase!!.status
        } else {
            Ownership.NONE
        }
    }

    fun getDuration(dataManager: DataManager, routeId: Int): String {
        // When there is no qualifying purchase, the duration counts as zero seconds.
        val seconds = if (dataManager.user.loginMode != "NOT_LOGGED_IN" && Data.getInstance().purchases.containsKey(routeId.toString())) {
            val purchase: Purchase? = Data.getInstance().purchases[routeId.toString()]
            purchase!!.durationInSeconds()
        } else {
            0
        }
        // Integer division picks the largest whole unit. For example, 172800 seconds gives 0 years
        // and 2 days, so "2 DAYS", while 0 seconds gives "0 HOURS".
        val hours = seconds / 3600
        val days = seconds / 86400
        val years = seconds / 31536000
           return if (years >= 1) {
               "$years YEARS"
           } else if (days >= 1) {
               "$days DAYS"
           } else {
               "$hours HOURS"
        }
    }
}
