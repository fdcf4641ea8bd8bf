/*
 * Shows a passcode screen that either unlocks developer mode or unlocks a route, depending on the
 * launch parameters. onCreate sets the theme from the night mode, fills the title texts, then
 * gives the passcode view a listener. That listener compares the typed code with the hashed
 * developer code or with the passcodes of known routes. On a route match, the route key is added
 * to the comma-separated "entered_passcodes" preference, the route is loaded under a progress
 * indicator, and the preview screen opens.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.lifecycleScope
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.databinding.ActivityPasscodeBinding
import com.valnonex.travelstoryssdk.extensions.sha256
import com.valnonex.travelstoryssdk.ui.listeners.OnPassCodeListener
import kotlinx.coroutines.launch

class PasscodeActivity : BaseActivity() {

    private lateinit var binding: ActivityPasscodeBinding
    private var dark = false
    /**
     * Guards the listener against re-entry; it is cleared on every path except a route match,
     * where it stays true while the route loads.
     */
    private var isProcessingPasscode = false

    companion object {
        const val DEV_MODE = "dev_mode"
        const val ROUTE_KEY = "route_key"

        /** SHA-256 of the developer-mode passcode, so the code itself is not kept in the app. */
        private const val DEV_PASS_SHA256 = "25597e454e715475959d95847231327cb3fbe0a879858791db71905128008e87"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so inflated views use it; for
        // UI_MODE_NIGHT_UNDEFINED the light theme is used and dark stays false.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                setTheme(R.style.AppThemeDark)
                dark = true
            }

            Configuration.UI_MODE_NIGHT_NO -> {
                setTheme(R.style.AppTheme)
                dark = false
            }

            Configuration.UI_MODE_NIGHT_UNDEFINED -> setTheme(R.style.AppTheme)
        }

        super.onCreate(savedInstanceState)
        binding = ActivityPasscodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val devMode = getBooleanParam(DEV_MODE, false)
        // When routeKey equals the empty string, every route is searched; otherwise only the route
        // with this key is checked.
        val routeKey = getStringParam(ROUTE_KEY)
        if (devMode) {
            binding.passCodeTitle.text = getString(R.string.enter_passcode_dev)
            binding.passCodeSubtitle.text = getString(R.string.enter_passcode_dev_description)
        } else {
            binding.passCodeTitle.text = getString(R.string.enter_passcode)
            binding.passCodeSubtitle.text = getString(R.string.enter_passcode_description)
        }

        // Read once here, so the listener builds each new value from this snapshot rather than
        // from later writes.
        val entered = sharedPrefs().getString("entered_passcodes", "")

        binding.passcodeView.onPassCodeListener = OnPassCodeListener {
            // Input is ignored while an earlier code is being handled or while the view is
            // animating.
            if (isProcessingPasscode) return@OnPassCodeListener
            if (binding.passcodeView.animating) return@OnPassCodeListener
            isProcessingPasscode = true
            // The digest of the typed code is compared with the stored digest; in dev mode a
            // mismatch falls through to the last branch, which resets the view.
            if (devMode && binding.passcodeView.passCode.sha256() == DEV_PASS_SHA256) {
                binding.passcodeView.passCode = ""
                openActivity(DeveloperModeActivity::class.java)
                isProcessingPasscode = false
            } else if (!devMode) {
                val passVal = binding.passcodeView.passCode
                if (routeKey == "") {
                    // The route map is refilled when it is empty, so the search has routes to
                    // compare against.
                    if (Data.instance.discRoutes.size == 0)
                        Data.instance.refillDRO(this@PasscodeActivity)
                    for (dro in Data.instance.discRoutes.values) {
                        // Spaces are stripped from the stored passcode, so "12 34" matches a typed
                        // "1234"; a blank passcode never matches.
                        val pass = dro.passcode.replace(" ", "")
                        if (pass.isNotBlank() && passVal == pass) {
                            val newPass =
                                if (entered == "") dro.key else "${entered},${dro.key}"
                            sharedPrefs().edit().putString("entered_passcodes", newPass)
                                .apply()
                            binding.passcodeView.passCode = ""
                            // The route is fetched in a coroutine tied to the activity lifecycle.
                            // The preview is opened only after hideProgress.
                            lifecycleScope.launch {
                                showProgress("Loading tour...")
                                getRoute(dro.key)
                                hideProgress()
                                openActivity(
                                    PreviewActivity::class.java,
                                    params = mapOf("routeKey" to dro.key)
                                )
                            }

                            // Returning here leaves isProcessingPasscode true, so further codes
                            // are ignored while the route loads.
                            return@OnPassCodeListener
                        }
                    }
                } else {
                    // This branch does not refill the route map. It checks only the entry whose
                    // key equals routeKey.
                    for (dro in Data.instance.discRoutes.values) {
                        if (routeKey == dro.key) {
                            val pass = dro.passcode.replace(" ", "")
                            if (pass.isNotBlank() && passVal == pass) {
                                val newPass =
                                    if (entered == "") dro.key else "${entered},${dro.key}"
                                sharedPrefs().edit().putString("entered_passcodes", newPass)
                                    .apply()
                                binding.passcodeView.passCode = ""
                                lifecycleScope.launch {
                                    showProgress("Loading tour...")
                                    getRoute(dro.key)
                                    hideProgress()
                                    openActivity(
                                        PreviewActivity::class.java,
                                        params = mapOf("routeKey" to dro.key)
                                    )
                                }

                                return@OnPassCodeListener
                            }
                        }
                    }
                }
                // No route matched, so the view is cleared and input is accepted again.
                binding.passcodeView.reset()
                isProcessingPasscode = false
            } else {
                binding.passcodeView.reset()
                isProcessingPasscode = false
            }
        }
        if (dark) binding.buttonBack.setImageResource(R.drawable.ic_back_w)
        else binding.buttonBack.setImageResource(R.drawable.ic_back)
        sendScreen("PasscodeActivity")
    }

    override fun onStart() {
        super.onStart()
        // Focus and the keyboard request are posted twice, 200 ms and 500 ms after start, so a
        // second attempt follows the first.
        val handler = Handler()
        handler.postDelayed({ setupKeyboard() }, 200)
        handler.postDelayed({ setupKeyboard() }, 500)
    }

    private fun setupKeyboard() {
        binding.passcodeView.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding.passcodeView, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Click handler dispatched by view id; only the back button is handled, and clicks from any
     * other id do nothing.
     */
    fun iconClick(view: View) {
        when (view.id) {
            R.id.buttonBack -> back(DOWN)
        }
    }
}
