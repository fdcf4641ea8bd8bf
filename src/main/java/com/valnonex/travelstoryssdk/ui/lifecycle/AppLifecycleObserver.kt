package com.valnonex.travelstoryssdk.ui.lifecycle

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.ui.activities.BaseActivity.Companion.ANALYTICS_BACKGROUND
import com.valnonex.travelstoryssdk.ui.activities.BaseActivity.Companion.ANALYTICS_FOREGROUND
import com.valnonex.travelstoryssdk.ui.activities.BaseActivity.Companion.ANALYTICS_SESSION
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Added to ProcessLifecycleOwner: reports a Session event when the app comes to the foreground
 * (first activity started) and when it goes to the background (last activity stopped).
 */
class AppLifecycleObserver(private val context: Context) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) = report(ANALYTICS_FOREGROUND)

    override fun onStop(owner: LifecycleOwner) = report(ANALYTICS_BACKGROUND)

    private fun report(state: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // reportEvent needs a stored DataManager; before the first one is saved nothing is sent.
            if (Preferences(context).retrieveDataManager() != null)
                TravelStorys.getInstance().reportEvent(ANALYTICS_SESSION, "state", state, context = context)
        }
    }
}
