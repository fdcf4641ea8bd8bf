/*
 * Sends the same "click_acknowledgements" event name as reportClickAcknowledgements, again with
 * this MoreOptionsActivity as context.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

fun MoreOptionsActivity.reportClickAcknowledgementsOther() {
    TravelStorys.getInstance().reportEvent(
        event = "click_acknowledgements",
        context = this
    )
}
