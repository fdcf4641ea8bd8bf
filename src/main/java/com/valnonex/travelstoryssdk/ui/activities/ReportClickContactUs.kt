/*
 * Reports "click_contactus" through TravelStorys.getInstance(), using the receiving
 * MoreOptionsActivity as the context argument.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

fun MoreOptionsActivity.reportClickContactUs() {
    TravelStorys.getInstance().reportEvent(
        event = "click_contactus",
        context = this
    )
}
