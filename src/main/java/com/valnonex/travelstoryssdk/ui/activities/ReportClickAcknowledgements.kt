/*
 * Reports a "click_acknowledgements" event through TravelStorys.getInstance(), with the receiving
 * MoreOptionsActivity as the context argument.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

fun MoreOptionsActivity.reportClickAcknowledgements() {
    TravelStorys.getInstance().reportEvent(
        event = "click_acknowledgements",
        context = this
    )
}
