package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

/**
 * Logs "Nevermind" on the first log-out warning.
 */
fun MoreOptionsActivity.reportLogOutDismissed() {
    TravelStorys.getInstance().reportEvent(
        event = "log_out_dismissed",
        context = this
    )
}
