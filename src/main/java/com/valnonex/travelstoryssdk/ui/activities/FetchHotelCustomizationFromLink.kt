/*
 * Looks up a hotel's customization by id and stores it in the caller's holder for later use.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.HotelCustomization
import kotlin.jvm.internal.Ref

suspend fun fetchHotelCustomizationFromLink(
    hotelId: String?,
    hotelCustomization: Ref.ObjectRef<HotelCustomization?>
) {
    // Without an id nothing is fetched and the holder keeps its current contents.
    if (hotelId != null) {
        hotelCustomization.element = TravelStorys.getInstance().getHotelCustomization(hotelId)
    }
}
