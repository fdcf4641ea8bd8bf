/*
 * Lets the user toggle developer and debug settings. onCreate sets the theme, inflates the layout
 * and sets the toolbar, then setValues shows each switch's stored value before it attaches the
 * change listeners. Settings are stored in three places: dataManager fields, Preferences
 * properties, and raw shared-preferences keys written through editor. A debug-database change
 * takes effect only after it is confirmed and the app restarts. The tutorial button clears the
 * tutorial flag before going back.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.databinding.ActivityDeveloperModeBinding

class DeveloperModeActivity : BaseActivity() {
    private var dark: Boolean = false
    private lateinit var binding: ActivityDeveloperModeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be chosen before super.onCreate so the inflated views pick it up.
        when (this.resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK)) {
            Configuration.UI_MODE_NIGHT_UNDEFINED -> setTheme(R.style.AppTheme)
            Configuration.UI_MODE_NIGHT_NO -> {
                setTheme(R.style.AppTheme)
                dark = false
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                setTheme(R.style.AppThemeDark)
                dark = true
            }
        }

        super.onCreate(savedInstanceState)
        binding = ActivityDeveloperModeBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        setValues()
        sendScreen("DeveloperMenu")

        if (dark) {
            binding.buttonBack.setImageResource(R.drawable.ic_back_w)
        } else {
            binding.buttonBack.setImageResource(R.drawable.ic_back)
        }
    }

    private fun setValues() {
        binding.switchDevMode.isChecked = dataManager.developerMode
        binding.switchDebugDb.isChecked = dataManager.debugDb
        // When the keys are absent, the console switch defaults to on and the completion bypass
        // defaults to off.
        binding.switchConsole.isChecked = sharedPrefs().getBoolean("switchConsole", true)
        binding.switchAnalyticsToast.isChecked = Preferences(this).analyticsToast
        binding.switchCompletionBypass.isChecked = sharedPrefs().getBoolean("completion_threshold_bypass", false)

        // Setting isChecked above, before any listener is attached, keeps those initial values
        // from saving anything or opening the relaunch dialog.
        binding.switchDevMode.setOnCheckedChangeListener { _, b ->
            dataManager.developerMode = b
            // Each change is written both to the in-memory dataManager and to the persisted
            // Preferences.
            Preferences(this).developerMode = b
        }

        binding.switchDebugDb.setOnCheckedChangeListener { compoundButton, b ->
            // Only relaunch if the switch state changed
            if (dataManager.debugDb != b) {
                val s = getString(R.string.relaunch)
                val s2 = getString(R.string.relaunch_description)
                showError(s, s2, "Cancel", "Yes",
                    {
                        // Both stores are updated before restartApp runs, so the value is saved
                        // before the app restarts.
                        dataManager.debugDb = b
                        Preferences(this).debugDb = b
                        restartApp()
                    },
                    {
                        compoundButton.isChecked = !compoundButton.isChecked
                    }
                )
            }
        }

        // commit writes to disk synchronously, unlike apply.
        binding.switchConsole.setOnCheckedChangeListener { _, b ->
            editor.putBoolean("switchConsole", b).commit()
        }

        binding.switchAnalyticsToast.setOnCheckedChangeListener { _, b ->
            Preferences(this).analyticsToast = b
            if (b) {
                android.widget.Toast.makeText(this, "Analytics toasts enabled!", Toast.LENGTH_SHORT).show()
            }
        }

        binding.switchCompletionBypass.setOnCheckedChangeListener { _, b ->
            editor.putBoolean("completion_threshold_bypass", b).commit()
            if (b) {
                Toast.makeText(this, "Completion threshold bypass enabled! Long-press the progress button to test.", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this, "Completion threshold bypass disabled.", Toast.LENGTH_SHORT).show()
            }
        }

    }

    fun iconClick(view: View) {
        when(view.id) {
            R.id.buttonBack->back(DOWN)
            R.id.tutorialButton -> {
                // The flag is committed synchronously before going back with
                // CLOSE_PARENT_TWICE_AND_REFRESH.
                editor.putBoolean("tutorial", false).commit()
                back(DOWN, CLOSE_PARENT_TWICE_AND_REFRESH)
            }
        }
    }
}
