package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys

/**
 * Logs the privacy-policy tap under the same name as BaseActivity.ANALYTICS_CLICK_PRIVACY.
 */
fun MoreOptionsActivity.reportClickPrivacyPolicy() {
    TravelStorys.getInstance().reportEvent(
        event = "click_privacy",
        context = this
    )
}
