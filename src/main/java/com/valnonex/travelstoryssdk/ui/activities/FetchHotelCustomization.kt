/*
 * Fills the shared holder with the customization fetched for a hotel id.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.HotelCustomization
import kotlin.jvm.internal.Ref

suspend fun fetchHotelCustomization(
    hotelId: String?,
    hotelCustomization: Ref.ObjectRef<HotelCustomization?>
) {
    // A null id leaves the holder's previous value untouched.
    if (hotelId != null) {
        hotelCustomization.element = TravelStorys.getInstance().getHotelCustomization(hotelId)
    }
}
