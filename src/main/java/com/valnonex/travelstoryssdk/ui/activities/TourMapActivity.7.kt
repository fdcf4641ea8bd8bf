package com.valnonex.travelstoryssdk.ui.activities

import android.hardware.SensorEventListener
import android.view.View
import androidx.core.view.children
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.model.Geotag
import kotlinx.coroutines.CoroutineScope
import org.altbeacon.beacon.BeaconConsumer

open class TourMapActivity : BaseActivity(), SensorEventListener, CoroutineScope, BeaconConsumer {

    // Toggles audio playback and swaps the playing indicator and pin on the current geotag's row.
    fun actionButtonClick(view: View) {
        // Clicks while the button is disabled do nothing and leave playback untouched.
        if(!binding.actionButton.isEnabled) return

        audioManager.toggle()

        // Read after toggle(), so this is the new state: playing shows the indicator, paused
        // restores the pin.
        if(audioManager.playing) {
            binding.contentPanel.children.forEach { v->
                if(v.tag is Geotag) {
                    if((v.tag as Geotag).id == audioManager.currentGeotagID) {
                        v.findViewById<View?>(R.id.playing)?.visibility = View.VISIBLE
                        v.findViewById<View?>(R.id.geotagPin)?.visibility = View.GONE
                        // Returns from actionButtonClick itself, since forEach is inline, so only
                        // the first row whose geotag matches is updated.
                        return
                    }
                }
            }
        } else {
            binding.contentPanel.children.forEach { v->
                if(v.tag is Geotag) {
                    if((v.tag as Geotag).id == audioManager.currentGeotagID) {
                        v.findViewById<View?>(R.id.playing)?.visibility = View.GONE
                        v.findViewById<View?>(R.id.geotagPin)?.visibility = View.VISIBLE
                        return
                    }
                }
            }
        }
    }
}
