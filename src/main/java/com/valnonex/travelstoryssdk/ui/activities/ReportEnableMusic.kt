/*
 * Reports "enable_music" with this activity as context; it reads no music setting, so callers pick
 * it over reportDisableMusic.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

fun MoreOptionsActivity.reportEnableMusic() {
    TravelStorys.getInstance().reportEvent(
        event = "enable_music",
        context = this
    )
}
