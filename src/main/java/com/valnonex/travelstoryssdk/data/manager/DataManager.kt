/*
 * Holds the SDK session state: the network helper, the current user and two debug flags.
 * initialize loads the user and flags from stored preferences, and logout clears the stored and
 * in-memory user and marks the shared TravelStorys status as not connected.
 */
package com.valnonex.travelstoryssdk.data.manager

import android.content.Context

import com.valnonex.travelstoryssdk.data.Network
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.User
import com.valnonex.travelstoryssdk.data.model.api.ApiStatus

import java.io.Serializable

data class DataManager(

    val network: Network = Network(),
    var user: User = User.NONE
) : Serializable {

    /**
     * Because these are declared in the body, debugDb and developerMode are left out of the data
     * class equals, hashCode and copy.
     */
    var debugDb: Boolean = false
    var developerMode: Boolean = false

    private var initialized = false

    fun initialize(context: Context) {
        user = Preferences(context.applicationContext).user
        debugDb = Preferences(context.applicationContext).debugDb
        developerMode = Preferences(context.applicationContext).developerMode
        initialized = true
    }

    fun logout(context: Context) {
        Preferences(context.applicationContext).user = User.NONE
        user = User.NONE
        TravelStorys.instance.status = ApiStatus.NOT_CONNECTED
    }

}
