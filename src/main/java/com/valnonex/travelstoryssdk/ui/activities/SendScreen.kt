/*
 * Reports a "Screen" event for an activity from a background coroutine, with the screen name under
 * the "name" key and the latitude and longitude read from a Location built on that activity.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.Location
import com.valnonex.travelstoryssdk.data.TravelStorys

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun BaseActivity.log(screenName: String) {
    GlobalScope.launch {
        val position = Location(this@log).location
        TravelStorys.getInstance().reportEvent(
            "Screen",
            "name",
            screenName,
            lat = position.latitude,
            lng = position.longitude,
            context = this@log
        )
    }
}
