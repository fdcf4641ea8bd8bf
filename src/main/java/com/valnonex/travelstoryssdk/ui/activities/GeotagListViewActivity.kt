/*
 * Hosts a route screen that picks a light or dark theme from the system night mode before the base
 * activity is created, and offers a main-thread coroutine scope tied to one job.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.res.Configuration
import android.os.Bundle

import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.model.Route

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class GeotagListViewActivity : BaseActivity(), CoroutineScope {

    /**
     * The getter runs on each access, so coroutines launched in this scope run on the main thread
     * as children of masterJob.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob
    lateinit var route: Route

    private var masterJob: Job = Job()

    private var dark = false


    override fun onCreate(savedInstanceState: Bundle?) {

        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                setTheme(R.style.AppThemeDark)
                dark = true
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                setTheme(R.style.AppTheme)
                dark = false
            }
            // Undefined mode keeps dark at its false default.
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                setTheme(R.style.AppTheme)
            }
        }

        super.onCreate(savedInstanceState)

    }

}
