/*
 * Verifies auth and uid through the SDK and records the outcome in the shared flag; either being
 * null throws.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import kotlin.jvm.internal.Ref

suspend fun verifyAuthentication(
    verifyAuth: Ref.BooleanRef,
    auth: String?,
    uid: String?,
    activity: DiscoveryActivity,
) {
    verifyAuth.element = TravelStorys.getInstance().verifyAuth(auth!!, uid!!, activity.dataManager.debugDb)
}
