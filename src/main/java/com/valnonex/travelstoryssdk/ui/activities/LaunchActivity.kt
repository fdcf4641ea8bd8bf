/*
 * Runs the launch screen and hands control to the next activity. onCreate picks the theme,
 * inflates the layout, and restores a DataManager from Preferences or creates a new one. It then
 * fills in the version labels, sets the API keys on the TravelStorys singleton and starts a
 * location lookup. It also reads a deep link and any notification extras. Finally launchNext runs,
 * and openActivity saves the DataManager before starting the next screen, so that state passes
 * forward through Preferences.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.PackageInfoCompat

import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Location
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.DataManager
import com.valnonex.travelstoryssdk.databinding.ActivityLaunchBinding
import com.valnonex.travelstoryssdk.extensions.initGlobalData

open class LaunchActivity : AppCompatActivity() {


    private lateinit var binding: ActivityLaunchBinding
    /**
     * Each call returns the app's default preferences, where notification extras are left for
     * later screens.
     */
    fun sharedPrefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
    private var dark = false
    private lateinit var dataManager: DataManager
    private lateinit var location: Location



    override fun onCreate(savedInstanceState: Bundle?) {
        val activity: AppCompatActivity = this

        // Only the night-mode bits of uiMode are compared. Any other value sets no theme and
        // leaves dark false.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                setTheme(R.style.AppThemeDark)
                dark = true
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                setTheme(R.style.AppTheme)
                dark = false
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                setTheme(R.style.AppTheme)
            }
        }

        // The theme is set before super.onCreate and inflation so the views pick it up.
        super.onCreate(savedInstanceState)
        binding = ActivityLaunchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()


        // A stored DataManager is reused when present, and initialize runs on either the stored or
        // the new one.
        dataManager = Preferences(activity).retrieveDataManager() ?: DataManager()
        dataManager.initialize(activity)

        setVersion()
        setAPIKeys()
        initLocation()

        initGlobalData(activity)

        intent?.data?.let { handleDeepLink(it) }

        // The empty-string default treats missing and empty keys alike, so only non-empty values
        // are saved. commit writes at once, before launchNext finishes this activity.
        intent?.extras?.let { bundle ->
            if (bundle.getString("route", "") != "") {
                sharedPrefs().edit().putString("notification_route", bundle.getString("route", "")).commit()
            }
            if (bundle.getString("url", "") != "") {
                sharedPrefs().edit().putString("notification_url", bundle.getString("url")).commit()
            }
            if (bundle.getBoolean("nearby_notification", false)) {
                TravelStorys.getInstance().reportEvent("tour_nearby_app_open",
                    "tour_id", bundle.getString("tours").toString(), context = activity)
            }
        }

        // This runs straight away at the end of onCreate, so the launch screen is left as soon as
        // setup is done.
        launchNext()

    }

    private fun handleDeepLink(data: Uri) {
        val scheme = data.scheme

        // Only links with the configured scheme and the host "route" are used. Slashes are removed
        // from the path, so "/42" becomes "42".
        if (scheme == getString(R.string.deep_link_scheme)) {
            when (data.host) {
                "route" -> data.path?.let { path -> deepLinkRoute = path.replace("/", "") }
            }
        }
    }

    private fun initLocation() {
        location = Location(this)
        location.getLocation()
    }

    private fun setAPIKeys() {
        TravelStorys.getInstance().publicKey = getString(R.string.api_key)
        TravelStorys.getInstance().privateKey = getString(R.string.api_secret)
    }

    private fun setVersion() {

        val pckInfo = packageManager.getPackageInfo(packageName, 1)

        // The version name and the long version code are put into the launch format strings.
        binding.versionLabel.text = getString(R.string.launch_version, pckInfo.versionName)
        binding.buildLabel.text = getString(R.string.launch_build, PackageInfoCompat.getLongVersionCode(pckInfo).toString())

    }

    private fun playAnimation() {

        Handler().postDelayed({
            binding.titleLabel.animate().alpha(1.0f).setDuration(1000)
        }, 1000)

        Handler().postDelayed({
            binding.sloganLabel.animate().alpha(1.0f).setDuration(1000)
        }, 2000)

        Handler().postDelayed({ launchNext() }, 4200)

    }

    /**
     * Subclasses override this to choose a different first screen. By default it opens
     * PreloadActivity.
     */
    protected open fun launchNext() {
        openActivity(PreloadActivity::class.java)
    }

    /**
     * The DataManager is saved before the start so the next activity can read it from Preferences.
     * finish removes this screen from the back stack.
     */
    protected open fun <T> openActivity(activityClass: Class<T>) {
        val activity: AppCompatActivity = this
        Preferences(activity).saveDataManager(dataManager)
        startActivity(Intent(activity, activityClass))
        overridePendingTransition(R.anim.slide_up, R.anim.nothing)
        finish()
    }
}
