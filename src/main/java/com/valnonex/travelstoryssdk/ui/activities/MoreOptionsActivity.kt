/*
 * Shows a settings menu whose rows are rebuilt from current state each time they are drawn.
 * onCreate picks a light or dark theme from the system night mode, inflates the layout and calls
 * setupContent to fill contentPanel. Which rows appear depends on the login state, the stored
 * music preference and resource booleans. refresh clears and rebuilds the rows, so taps that
 * change state (logging out, switching music) call it to redraw. Taps open other activities
 * through openActivity, ask for confirmation through showError, and send report calls on
 * IO-dispatcher coroutines.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.cache.CacheManager
import com.valnonex.travelstoryssdk.databinding.ActivityMoreOptionsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Settings screen that inherits navigation, dialogs, preferences, dataManager and remoteConfig
 * from BaseActivity.
 */
class MoreOptionsActivity : BaseActivity() {
    private lateinit var binding: ActivityMoreOptionsBinding
    /**
     * Chooses which of the two branches in setupContent builds the rows. It is set true only when
     * night mode is YES; for UNDEFINED it keeps its initial false, so the light icons are used.
     */
    private var dark = false
    override fun onCreate(savedInstanceState: Bundle?) {
        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, so other uiMode flags
        // cannot stop the cases from matching. The theme is set here, before super.onCreate and
        // setContentView, so the inflated views pick it up.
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

        super.onCreate(savedInstanceState)
        // The binding must exist before setupContent runs, because every row is added to
        // binding.contentPanel.
        binding = ActivityMoreOptionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // The toolbar serves as the action bar with its built-in title hidden.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        setupContent()

        sendScreen("MoreOptions")
    }

    /**
     * Called after logout in both themes. When forced_log_in is on, LoginActivity opens with the
     * allow_account_skip value and this screen goes back with no transition.
     */
    private fun openLoginIfForced() {
        if (remoteConfig.getBoolean("forced_log_in")) {
            openActivity(
                LoginActivity::class.java,
                true,
                UP,
                mapOf(
                    "accountSkip" to remoteConfig.getBoolean("allow_account_skip")
                )
            )
            back(NOTHING)
        }
    }

    /**
     * Calls the base refresh first, then rebuilds every row, so any state read in setupContent
     * (login, music preference) is read again.
     */
    override fun refresh() {
        super.refresh()
        setupContent()
    }

    private fun setupContent() {
        // Clearing the panel first keeps repeated calls from refresh from stacking a second copy
        // of the menu under the first.
        binding.contentPanel.removeAllViews()

        // Both branches add the same rows in the same order. The light branch uses the plain back
        // and save icons, and the else branch uses their _w variants. The position strings follow
        // each group between separators: top, middle and bottom, or single for a group with one
        // row.
        if (!dark) {
            binding.buttonBack.setImageResource(R.drawable.ic_back)
            addSeparator(binding.contentPanel)
            addMenuItem(binding.contentPanel, R.drawable.ic_baseline_save, "top", "Manage Storage") {
                openActivity(ManageStorageActivity::class.java, true)
            }
            // A logged-in user gets a Log Out row behind two confirmation dialogs. Otherwise a
            // Login row opens LoginActivity directly.
            if (dataManager.user.isLoggedIn) {
                addMenuItem(binding.contentPanel, R.drawable.ic_lock, "middle", "Log Out") {
                    // showError acts as a two-button dialog here: title, message, two button
                    // labels, then two callbacks. The first callback moves on to the second dialog
                    // and the second reports that the user dismissed the warning.
                    showError(
                        "Warning",
                        "Logging out of your Wanderkit account will temporarily disable access to premium tours. Access will be restored after logging back in with an internet connection.\n\nIt is not recommended to log out if you are in a place with little to no internet connection.",
                        "Nevermind",
                        "Logout",
                        {
                            showError(
                                "Are you sure?",
                                "It is not recommended to log out if you are in a place with little to no internet connection.",
                                "Nevermind",
                                "Yes",
                                {
                                    // The Google client is signed out only when the user signed in
                                    // through Google. Its options request the ID token for
                                    // default_web_client_id and the email address.
                                    if (dataManager.user.isLoggedInGoogle) {
                                        val gso =
                                            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                                .requestIdToken(getString(R.string.default_web_client_id))
                                                .requestEmail()
                                                .build()
                                        val mGoogleSignInClient =
                                            GoogleSignIn.getClient(this@MoreOptionsActivity, gso)
                                        // Sign out of Google account
                                        mGoogleSignInClient.signOut()
                                    }

                                    // Logout
                                    dataManager.logout(this)
                                    // Redrawing right after logout swaps Log Out for Login and
                                    // recomputes the flag passed to the Sync Purchases row, before
                                    // the forced-login check may leave the screen.
                                    refresh()

                                    openLoginIfForced()
                                },
                                {
                                    // The report runs on a GlobalScope IO coroutine, so the dialog
                                    // callback returns without waiting for it.
                                    GlobalScope.launch(Dispatchers.IO) { reportLogOutCancelled() }
                                }
                            )
                        },
                        {
                            GlobalScope.launch(Dispatchers.IO) { reportLogOutDismissed() }
                        }
                    )
                }
            } else {
                addMenuItem(binding.contentPanel, R.drawable.ic_lock, "middle", "Login") {
                    openActivity(LoginActivity::class.java, true)
                }
            }
            // The extra boolean is true for any loginMode other than the exact string
            // "NOT_LOGGED_IN". It is computed each time the rows are built.
            addMenuItem(
                binding.contentPanel,
                R.drawable.ic_autorenew,
                "bottom",
                "Sync Purchases",
                dataManager.user.loginMode != "NOT_LOGGED_IN"
            ) {
                GlobalScope.launch(Dispatchers.IO) { reportClickSyncPurchases() }
                // SyncActivity receives parents_to_close set to 0.
                openActivity(SyncActivity::class.java, true, params = mapOf("parents_to_close" to 0))
            }
            addSeparator(binding.contentPanel)
            // A missing "music" key reads as "", not "on". On first run, for example, the row
            // offers "Turn On Music", and it only flips to "Turn Off Music" after "on" has been
            // stored.
            if (sharedPrefs().getString("music", "") == "on") {
                addMenuItem(binding.contentPanel, R.drawable.ic_music_off, "single", "Turn Off Music") {
                    GlobalScope.launch(Dispatchers.IO) { reportDisableMusic() }
                    showError("Turn Off Music?", "This turns off music between story sites.", "No", "Yes", {
                        // commit writes synchronously, so the new value is stored before refresh
                        // rebuilds the rows and relabels the toggle.
                        editor.putString("music", "off").commit()
                        refresh()
                    }, { refresh() })
                }
            } else {
                addMenuItem(binding.contentPanel, R.drawable.ic_music_on, "single", "Turn On Music") {
                    GlobalScope.launch(Dispatchers.IO) { reportEnableMusic() }
                    showError("Turn On Music?", "This turns on music between story sites.", "No", "Yes", {
                        editor.putString("music", "on").commit()
                        refresh()
                    }, { refresh() })
                }
            }
            addSeparator(binding.contentPanel)
            addMenuItem(binding.contentPanel, R.drawable.ic_baseline_email, "top", "Contact Us") {
                GlobalScope.launch(Dispatchers.IO) { reportClickContactUs() }
                openActivity(
                    WebViewActivity::class.java,
                    true,
                    UP,
                    mapOf("url" to "https://wanderkit.example/contact")
                )
            }
            // The Customer Support row is added only when this resource boolean is true. Contact
            // Us is still added as "top" whether or not its "bottom" partner follows.
            if (resources.getBoolean(R.bool.more_options_customer_support)) {
                addMenuItem(
                    binding.contentPanel,
                    R.drawable.ic_live_help,
                    "bottom",
                    "Customer Support"
                ) {
                    GlobalScope.launch(Dispatchers.IO) { reportClickCustomerSupport() }
                    openActivity(
                        WebViewActivity::class.java,
                        true,
                        UP,
                        mapOf("url" to "https://help.wanderkit.example")
                    )
                }
            }
            addSeparator(binding.contentPanel)
            val optionSponsors = resources.getBoolean(R.bool.more_options_sponsors)
            val optionPartnersDisabled = resources.getBoolean(R.bool.more_options_partners)
            val optionArtistsDisabled = resources.getBoolean(R.bool.more_options_artists)
            addMenuItem(
                binding.contentPanel, R.drawable.ic_business, "single", "Acknowledgments"
            ) {
                GlobalScope.launch(Dispatchers.IO) { reportClickAcknowledgements() }
                // This link comes from a string resource, unlike the literal URLs used by Contact
                // Us and Customer Support.
                openActivity(
                    WebViewActivity::class.java,
                    true,
                    UP,
                    mapOf("url" to getString(R.string.partners_url))
                )
            }
            addSeparator(binding.contentPanel)
            addMenuItem(binding.contentPanel, R.drawable.ic_work, "top", "Terms of Service") {
                GlobalScope.launch(Dispatchers.IO) { reportClickTermsOfService() }
                openActivity(
                    WebViewActivity::class.java,
                    true,
                    UP,
                    mapOf("url" to getString(R.string.terms_url))
                )
            }
            addMenuItem(binding.contentPanel, R.drawable.ic_security, "bottom", "Privacy Policy") {
                GlobalScope.launch(Dispatchers.IO) { reportClickPrivacyPolicy() }
                openActivity(
                    WebViewActivity::class.java,
                    true,
                    UP,
                    mapOf("url" to getString(R.string.privacy_url))
                )
            }
            addSeparator(binding.contentPanel)
            // Developer Menu and Enter a Passcode both open PasscodeActivity and differ only in
            // the dev_mode value they pass.
            addMenuItem(
                binding.contentPanel, R.drawable.ic_developer_mode, "top", "Developer Menu"
            ) {
                openActivity(
                    PasscodeActivity::class.java,
                    true,
                    params = mapOf("dev_mode" to true)
                )
            }
            addMenuItem(
                binding.contentPanel, R.drawable.ic_vpn_key, "middle", "Enter a Passcode"
            ) {
                openActivity(
                    PasscodeActivity::class.java,
                    true,
                    params = mapOf("dev_mode" to false)
                )
            }
            addMenuItem(binding.contentPanel, R.drawable.ic_access_time, "bottom", "Clear Saved Tour Data*") {
                GlobalScope.launch(Dispatchers.IO) { reportClearSavedTourData() }
                // The geotag cache is reset on the calling thread, before the confirmation message
                // is shown. The two-argument showError shows only a title and a message.
                CacheManager.resetGeotagCache(this)
                showError("Reset Tour Cache", "Tours reset successfully")
            }
            // Reads this app's own package info to build the version label. For example,
            // versionName 2.3 and versionCode 45 give "Version 2.3 (45)".
            val packageInfo = packageManager.getPackageInfo(packageName, 1)
            addTextItem(binding.contentPanel, "Version ${packageInfo.versionName} (${packageInfo.versionCode})")
            addSeparator(binding.contentPanel)
            addSeparator(binding.contentPanel)
            addSeparator(binding.contentPanel)
        } else {
            // Dark-theme branch. It repeats the light branch's rows and callbacks with the white
            // back and save icons.
            binding.buttonBack.setImageResource(R.drawable.ic_back_w)
            addSeparator(binding.contentPanel)
            addMenuItem(binding.contentPanel, R.drawable.ic_baseline_save_w, "top", "Manage Storage") {
                openActivity(ManageStorageActivity::class.java, true)
            }
            if (dataManager.user.isLoggedIn) {
                // Same two-step logout flow as the light branch: a warning, then "Are you sure?",
                // with each cancel sent as its own report.
                addMenuItem(binding.contentPanel, R.drawable.ic_lock, "middle", "Log Out") {
                    showError(
                        "Warning",
                        "Logging out of your Wanderkit account will temporarily disable access to premium tours. Access will be restored after logging back in with an internet connection.\n\nIt is not recommended to log out if you are in a place with little to no internet connection.",
                        "Nevermind",
                        "Logout",
                        {
                            showError(
                                "Are you sure?",
                                "It is not recommended to log out if you are in a place with little to no internet connection.",
                                "Nevermind",
                                "Yes",
                                {
                                    // As in the light branch, Google sign-out happens only for
                                    // Google logins and runs before dataManager.logout clears the
                                    // session.
                                    if (dataManager.user.isLoggedInGoogle) {
                                        val gso =
                                            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                                .requestIdToken(getString(R.string.default_web_client_id))
                                                .requestEmail()
                                                .build()
                                        val mGoogleSignInClient =
                                            GoogleSignIn.getClient(this@MoreOptionsActivity, gso)
                                        // Sign out of Google account
                                        mGoogleSignInClient.signOut()
                                    }

                                    // Logout
                                    dataManager.logout(this)
                                    // Redrawing after logout turns this row into Login before
                                    // openLoginIfForced may open LoginActivity and leave this
                                    // screen.
                                    refresh()

                                    openLoginIfForced()
                                },
                                {
                                    GlobalScope.launch(Dispatchers.IO) { reportLogOutCancelled() }
                                }
                            )
                        },
                        {
                            GlobalScope.launch(Dispatchers.IO) { reportLogOutDismissed() }
                        }
                    )
                }
            } else {
                addMenuItem(binding.contentPanel, R.drawable.ic_lock, "middle", "Login") {
                    openActivity(LoginActivity::class.java, true)
                }
            }
            addMenuItem(
                binding.contentPanel,
                R.drawable.ic_autorenew,
                "bottom",
                "Sync Purchases",
                dataManager.user.loginMode != "NOT_LOGGED_IN"
            ) {
                GlobalScope.launch(Dispatchers.IO) { reportClickSyncPurchases() }
                openActivity(SyncActivity::class.java, true, params = mapOf("parents_to_close" to 0))
            }
            addSeparator(binding.contentPanel)
            // The same default applies here: any value other than "on", including a missing key,
            // shows the Turn On Music row.
            if (sharedPrefs().getString("music", "") == "on") {
                addMenuItem(binding.contentPanel, R.drawable.ic_music_off, "single", "Turn Off Music") {
                    GlobalScope.launch(Dispatchers.IO) { reportDisableMusic() }
                    showError("Turn Off Music?", "This turns off music between story sites.", "No", "Yes", {
                        // The synchronous commit finishes before refresh relabels the toggle.
                        editor.putString("music", "off").commit()
                        refresh()
                    }, { refresh() })
                }
            } else {
                addMenuItem(binding.contentPanel, R.drawable.ic_music_on, "single", "Turn On Music") {
                    GlobalScope.launch(Dispatchers.IO) { reportEnableMusic() }
                    showError("Turn On Music?", "This turns on music between story sites.", "No", "Yes", {
                        editor.putString("music", "on").commit()
                        refresh()
                    }, { refresh() })
                }
            }
            addSeparator(binding.contentPanel)
            addMenuItem(binding.contentPanel, R.drawable.ic_baseline_email, "top", "Contact Us") {
                openActivity(
                    WebViewActivity::class.java,
                    true,
                    UP,
                    mapOf("url" to "https://wanderkit.example/contact")
                )
            }
            // The resource flag decides whether Customer Support is added, as in the light branch.
            if (resources.getBoolean(R.bool.more_options_customer_support)) {
                addMenuItem(
                    binding.contentPanel,
                    R.drawable.ic_live_help,
                    "bottom",
                    "Customer Support"
                ) {
                    GlobalScope.launch(Dispatchers.IO) { reportClickCustomerSupport() }
                    openActivity(
                        WebViewActivity::class.java,
                        true,
                        UP,
                        mapOf("url" to "https://help.wanderkit.example")
                    )
                }
            }
            addSeparator(binding.contentPanel)
            val optionSponsors = resources.getBoolean(R.bool.more_options_sponsors)
            val optionPartnersDisabled = resources.getBoolean(R.bool.more_options_partners)
            val optionArtistsDisabled = resources.getBoolean(R.bool.more_options_artists)
            // The Acknowledgments row opens the partners_url string resource in WebViewActivity.
            addMenuItem(
                binding.contentPanel, R.drawable.ic_business, "single", "Acknowledgments"
            ) {
                GlobalScope.launch(Dispatchers.IO) { reportClickAcknowledgementsOther() }
                openActivity(
                    WebViewActivity::class.java,
                    true,
                    UP,
                    mapOf("url" to getString(R.string.partners_url))
                )
            }
            addSeparator(binding.contentPanel)
            addMenuItem(binding.contentPanel, R.drawable.ic_work, "top", "Terms of Service") {
                openActivity(
                    WebViewActivity::class.java,
                    true,
                    UP,
                    mapOf("url" to getString(R.string.terms_url))
                )
            }
            addMenuItem(binding.contentPanel, R.drawable.ic_security, "bottom", "Privacy Policy") {
                openActivity(
                    WebViewActivity::class.java,
                    true,
                    UP,
                    mapOf("url" to getString(R.string.privacy_url))
                )
            }
            addSeparator(binding.contentPanel)
            // The dev_mode flag passed to PasscodeActivity is the only difference between this row
            // and the next.
            addMenuItem(
                binding.contentPanel, R.drawable.ic_developer_mode, "top", "Developer Menu"
            ) {
                openActivity(
                    PasscodeActivity::class.java,
                    true,
                    params = mapOf("dev_mode" to true)
                )
            }
            addMenuItem(
                binding.contentPanel, R.drawable.ic_vpn_key, "middle", "Enter a Passcode"
            ) {
                openActivity(
                    PasscodeActivity::class.java,
                    true,
                    params = mapOf("dev_mode" to false)
                )
            }
            addMenuItem(binding.contentPanel, R.drawable.ic_access_time, "bottom", "Clear Saved Tour Data*") {
                GlobalScope.launch(Dispatchers.IO) { reportClearSavedTourData() }
                // The cache reset runs before the success message appears, so the message shows
                // once the call has returned.
                CacheManager.resetGeotagCache(this)
                showError("Reset Tour Cache", "Tours reset successfully")
            }
            // Builds the same version label from the package's versionName and versionCode.
            val packageInfo = packageManager.getPackageInfo(packageName, 1)
            addTextItem(binding.contentPanel, "Version ${packageInfo.versionName} (${packageInfo.versionCode})")
            addSeparator(binding.contentPanel)
            addSeparator(binding.contentPanel)
            addSeparator(binding.contentPanel)
        }
    }

    /**
     * Public and taking a View, which is the signature an XML android:onClick handler needs. Only
     * buttonBack is handled, and taps from any other view id do nothing.
     */
    fun iconClick(view: View) {
        when (view.id) {
            // Closes the screen using the DOWN and REFRESH values defined by BaseActivity.
            R.id.buttonBack -> back(DOWN, REFRESH)
        }
    }
}
