/*
 * Sends the terms-of-service click event through the TravelStorys singleton, with the options
 * screen as context.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

/**
 * Logs the terms-of-service tap.
 */
fun MoreOptionsActivity.reportClickTermsOfService() {
    TravelStorys.getInstance().reportEvent(
        event = "click_terms_of_service",
        context = this
    )
}
