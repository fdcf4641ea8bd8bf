package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

/**
 * Logs "Nevermind" on the second log-out confirmation.
 */
fun MoreOptionsActivity.reportLogOutCancelled() {
    TravelStorys.getInstance().reportEvent(
        event = "log_out_cancelled",
        context = this
    )
}
