/*
 * Launch activity that keeps its parent WLLaunchActivity's startup behaviour and, after the
 * parent's onCreate, re-sets its current intent.
 */
package com.valnonex.travelstorys

import android.os.Bundle
import com.valnonex.whitelabel.ui.activities.WLLaunchActivity

class MainActivity : WLLaunchActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setIntent(intent)
    }

    override fun onStart() {
        super.onStart()
    }

}
