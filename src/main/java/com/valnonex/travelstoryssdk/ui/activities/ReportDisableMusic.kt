/*
 * Reports "disable_music" with this activity as context; it reads no music setting, so callers
 * pick it over reportEnableMusic.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

fun MoreOptionsActivity.reportDisableMusic() {
    TravelStorys.getInstance().reportEvent(
        event = "disable_music",
        context = this
    )
}
