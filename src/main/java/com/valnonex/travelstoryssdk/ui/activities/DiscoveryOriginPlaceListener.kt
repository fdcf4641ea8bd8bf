/*
 * Handles origin picks from a Places autocomplete fragment. The chosen name is shown in the
 * fragment's text field. The place's coordinates, name and address are then wrapped in a
 * GooglePlace and stored as JSON under the itin_origin key.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.google.gson.Gson
import com.valnonex.travelstoryssdk.data.model.GooglePlace

class DiscoveryOriginPlaceListener(private val autoCompleteFragment: AutocompleteSupportFragment, private val activity: DiscoveryActivity) : PlaceSelectionListener {
    override fun onPlaceSelected(place: Place) {
        println("Place: " + place.address + ", " +
                "Coords: " + place.latLng)
        autoCompleteFragment.setText(place.name)


        val gPlace = GooglePlace(place.latLng, place.name, place.address)

        val gson = Gson()
        val gpString = gson.toJson(gPlace)
        // commit() writes synchronously, so the JSON is stored before this callback returns.
        activity.editor.putString("itin_origin", gpString).commit()


    }


    /**
     * Errors are only printed; nothing is stored and the field text is left unchanged.
     */
    override fun onError(status: Status) {
        println(status.statusMessage)
    }

}
