package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Reports a Screen event with the given name and the current location, without blocking the
 * caller.
 */
internal fun BaseActivity.sendScreen(screenName: String) {
    GlobalScope.launch {
        TravelStorys.getInstance().reportEvent(
            "Screen",
            "name",
            screenName,
            includeLocation = true,
            context = this@sendScreen
        )
    }
}
