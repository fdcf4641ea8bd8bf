/*
 * Sends the "click_customer_support" event via TravelStorys.getInstance(), passing this
 * MoreOptionsActivity as context.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

fun MoreOptionsActivity.reportClickCustomerSupport() {
    TravelStorys.getInstance().reportEvent(
        event = "click_customer_support",
        context = this
    )
}
