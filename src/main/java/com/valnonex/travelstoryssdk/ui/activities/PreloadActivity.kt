/*
 * Runs the startup screen: it picks a light or dark theme, plays a GIF and fetches remote config.
 * It then drives one coroutine that checks the network, connects to the API, checks the app
 * version, loads stale routes and validates the signed-in account. At the end it opens either the
 * permissions screen or the discovery screen. Each step reports through updateProgress, and each
 * failure shows an error with launchNext as its callback, then ends the coroutine. Upgrade prompts
 * suspend the flow on workFlowChannel until the No button sends into it. Separately, onStart and
 * onNewIntent start Branch sessions and store a received deep link in shared preferences.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.View
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.request.ImageRequest
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.NetworkQuality
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.VersionIntegrity
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.model.User
import com.valnonex.travelstoryssdk.data.model.api.ApiStatus
import com.valnonex.travelstoryssdk.databinding.ActivityPreloadBinding
import com.valnonex.travelstoryssdk.extensions.hasLocationPermission
import com.valnonex.travelstoryssdk.extensions.pass
import io.branch.referral.Branch
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity is its own CoroutineScope, so every launch here is tied to masterJob. It is open so
 * subclasses can replace the two screens opened at the end.
 */
open class PreloadActivity : BaseActivity(), CoroutineScope {

    /**
     * Launched coroutines start on the UI thread, and cancelling masterJob cancels them. masterJob
     * is lateinit and assigned in onCreate, so launch must not run earlier; workFlow is only
     * reached from the config callback registered there.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob

    override fun onStart() {
        // A Branch session starts on every onStart and passes the current intent's data, so after
        // onNewIntent replaces intent, the new link is the one read.
        super.onStart()
        // Branch init

        Branch.sessionBuilder(this).withCallback { branchUniversalObject, linkProperties, error ->
            var deeplink = ""
            when {
                error != null -> Log.e("BranchSDK", "branch init failed ${error.message}")
                branchUniversalObject != null -> {
                    Log.e("BranchSDK", "branch init success")
                    Log.e("BranchSDK", branchUniversalObject.toString())
                }
            }
            branchUniversalObject?.contentMetadata?.customMetadata
            // The path comes from the link's control params. The built URL is logged on every
            // callback but saved under "branch" only when a path exists, and commit writes it
            // synchronously.
            val destination = linkProperties?.controlParams?.get("\$deeplink_path")
            deeplink = "https://tours.example/$destination"
            Log.e("BranchSDK", "deeplink: $deeplink")
            if (destination != null) sharedPrefs().edit().putString("branch", deeplink).commit()
        }.withData(intent.data).init()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e("BranchSDK", "onNewIntent called")
        // Replacing the activity's intent lets the Branch init in the next onStart read the new
        // link's data.
        this.intent = intent
        // A new Branch session is forced only when the new intent carries branch_force_new_session
        // set to true; any other intent just replaces intent.
        if (intent != null && intent.hasExtra("branch_force_new_session")
            && intent.getBooleanExtra("branch_force_new_session", false)
        ) {
            Branch.sessionBuilder(this).withCallback { referringParams, error ->
                if (error != null) {
                    Log.e("BranchSDK_Tester", error.message)
                } else if (referringParams != null) {
                    Log.i("BranchSDK_Tester", referringParams.toString())
                }
            }.reInit()
        }
    }

    /**
     * Assigned in onCreate before any view access; every other method reaches views through it.
     */
    private lateinit var binding: com.valnonex.travelstoryssdk.databinding.ActivityPreloadBinding
    /**
     * Parent job of every coroutine launched here; it is created in onCreate and cancelled in
     * onDestroy.
     */
    lateinit var masterJob: Job
    /**
     * True only when the system reports night mode; startAnimation reads it to choose the GIF.
     */
    private var dark = false
    private var configUpdateRegistration: ConfigUpdateListenerRegistration? = null


    /**
     * Rendezvous channel with no buffer: workFlow suspends on receive during an upgrade prompt,
     * and the No button's trySend succeeds only while that receive is waiting.
     */
    private val workFlowChannel = Channel<Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Pick the theme from the system night mode
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {
                setTheme(R.style.AppTheme)
                dark = false
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                setTheme(R.style.AppThemeDark)
                dark = true
            }
            // An undefined mode uses the light theme and leaves dark at its false default.
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                setTheme(R.style.AppTheme)
            }
        }
        // setTheme runs before inflation so that the inflated views pick up the chosen theme.
        binding = ActivityPreloadBinding.inflate(layoutInflater)
        setContentView(binding.root)
        masterJob = Job()
        val handler = Handler()
        // The no-argument Handler uses this thread's looper, so the GIF starts on the UI thread
        // about 100 ms after onCreate.
        handler.postDelayed({ startAnimation() }, 100)

        sendScreen("PreloadActivity")
        printKeyHash(this)

        remoteConfig.setConfigSettingsAsync(configSettings)

        // workFlow runs whether the fetch succeeds or fails, so the flow reads whichever config
        // values are active by then, once per onCreate.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    Log.d("RemoteConfig", "Config params updated: ${task.result}")
                    workFlow()
                } else {
                    workFlow()
                }
            }

        // The real-time listener only logs. It does not activate updated values, so a running flow
        // keeps the values it has already read.
        val listener = object : ConfigUpdateListener {
            override fun onUpdate(configUpdate : ConfigUpdate) {
                Log.d("RemoteConfig", "Updated keys: " + configUpdate.updatedKeys);

            }

            override fun onError(error : FirebaseRemoteConfigException) {
                Log.w("RemoteConfig", "Config update error with code: " + error.code, error);
            }
        }
        configUpdateRegistration = remoteConfig.addOnConfigUpdateListener(listener)

    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops the config callbacks and cancels any running workFlow, including one
        // suspended on workFlowChannel.
        configUpdateRegistration?.remove()
        masterJob.cancel()
    }

    /**
     * Logs the package name and a Base64 SHA digest of each signing certificate. It returns the
     * last digest, or null when there are no signatures or any step throws, since every exception
     * is caught and only logged.
     */
    fun printKeyHash(context: Activity): String? {
        var key: String? = null
        try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.applicationContext.packageName,
                PackageManager.GET_SIGNATURES
            )

            Log.e("Package Name=", context.applicationContext.packageName)
            val signatures = packageInfo.signatures
            if (signatures != null) {
                for (signature in signatures) {
                    val md = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())

                    // Flag 0 is Base64.DEFAULT, whose output ends with a newline.
                    key = String(Base64.encode(md.digest(), 0))

                    Log.e("Key Hash=", key)
                }
            }
        } catch (e1: PackageManager.NameNotFoundException) {
            Log.e("Name not found", e1.toString())
        } catch (e: NoSuchAlgorithmException) {
            Log.e("No such an algorithm", e.toString())
        } catch (e: Exception) {
            Log.e("Exception", e.toString())
        }
        return key
    }


    /**
     * Every early exit sets progress to 100 and returns without opening a screen itself. The next
     * screen is left to the callback passed to showError, except in maintenance mode, which stays
     * on its message.
     */
    private fun workFlow() {

        // Storage is initialised here, and again after the route listing and after the purchase
        // sync.
        Data.getInstance().initStorage(this)

        launch {
            updateProgress(5, getString(R.string.network_check))
            withContext(Dispatchers.IO) {
                dataManager.network.checkNetworkQuality(this@PreloadActivity)
            }
            // The quality set by checkNetworkQuality chooses the path: poor or no connection ends
            // the flow, and good continues.
            when (dataManager.network.quality) {
                // A poor connection shows the error but, unlike no connection, does not switch on
                // offline mode.
                NetworkQuality.LOW_QUALITY -> {
                    withContext(Dispatchers.Main) {
                        showError(
                            getString(R.string.network_poor),
                            getString(R.string.network_poor_description),
                            null, null,
                            { launchNext() },
                            null
                        )
                    }
                    updateProgress(100, getString(R.string.network_poor))
                    return@launch
                }
                // NOT_CHECKED is treated like no connection, so a check that never set the quality
                // still puts the app into offline mode.
                NetworkQuality.NO_CONNECTION,
                NetworkQuality.NOT_CHECKED -> {
                    withContext(Dispatchers.Main) {
                        showError(
                            getString(R.string.network_no),
                            getString(R.string.network_no_description),
                            null, null,
                            { launchNext() },
                            null
                        )
                        dataManager.network.offLineMode = true
                    }
                    updateProgress(100, getString(R.string.network_no))
                    return@launch
                }
                NetworkQuality.GOOD_QUALITY -> {
                    // Carry on
                    pass

                    // Maintenance mode is read only on a good connection. When it is set, the
                    // progress bar hides, the remote text replaces the title, and the flow stops
                    // without opening another screen.
                    val maintenance = remoteConfig.getBoolean("maintenance_mode")
                    val message = remoteConfig.getString("maintenance_mode_text")
                    if (maintenance) {
                        runOnUiThread {
                            binding.progressBar.visibility = View.GONE
                            binding.titleLabel.text = message
                        }
                        updateProgress(100, "Maintenance Mode")
                        return@launch
                    }


                    updateProgress(20, getString(R.string.network_good))
                    updateProgress(25, getString(R.string.network_connecting))
                    withContext(Dispatchers.IO) {
                        TravelStorys.getInstance().connect(dataManager.debugDb)
                    }
                }
            }
            // Reached only after connect on a good connection. showError is called directly
            // because the coroutine already runs on the main dispatcher.
            when (TravelStorys.getInstance().status) {
                ApiStatus.NOT_CONNECTED -> {
                    showError(
                        getString(R.string.network_no),
                        "Unable to connect to API",
                        null, null,
                        { launchNext() },
                        null
                    )
                    dataManager.network.offLineMode = true
                    updateProgress(100, getString(R.string.network_no))
                    return@launch
                }
                ApiStatus.CONNECTED -> {
                    // Carry on
                    pass
                    updateProgress(30, getString(R.string.network_connected))
                    updateProgress(35, getString(R.string.checking_for_updates))
                    withContext(Dispatchers.IO) {
                        TravelStorys.getInstance().checkForUpdates(this@PreloadActivity, dataManager.network)
                    }
                }
            }
            // An unchecked or failed version check goes offline like a lost connection. Up to date
            // and beta continue, and both upgrade cases suspend on workFlowChannel.
            when (dataManager.network.versionIntegrity) {
                VersionIntegrity.NOT_CHECKED,
                VersionIntegrity.ERROR_CHECKING -> {
                    showError(
                        getString(R.string.network_no),
                        getString(R.string.network_no_description),
                        null, null,
                        { launchNext() },
                        null
                    )
                    dataManager.network.offLineMode = true
                    updateProgress(100, getString(R.string.network_no))
                    return@launch
                }
                VersionIntegrity.UP_TO_DATE -> {
                    // Carry on
                    pass
                }
                VersionIntegrity.RUNNING_BETA -> {
                    // Carry on
                    pass
                }
                // promptForUpgrade hides the No button and nothing else here sends to the channel.
                // The coroutine therefore stays suspended until onDestroy cancels masterJob, and
                // finishAffinity runs only if a value arrives.
                VersionIntegrity.FORCE_UPDATE -> {
                    promptForUpgrade()
                    workFlowChannel.receive()
                    finishAffinity()
                }
                // For an optional update, the texts are replaced and the No button is shown again
                // after promptForUpgrade hid it. A No click resumes the flow, restores the main
                // view and restarts the animation.
                VersionIntegrity.VERSION_AVAILABLE -> {
                    binding.updateTitle.text = getString(R.string.update_available)
                    binding.updateBody.text = getString(R.string.update_available_desc)
                    promptForUpgrade()
                    binding.updateButtonNo.visibility = View.VISIBLE
                    workFlowChannel.receive()
                    binding.updateLayer.visibility = View.GONE
                    binding.mainView.visibility = View.VISIBLE
                    startAnimation()
                }
            }

            updateProgress(37, getString(R.string.up_to_date))


            // Fetch the route list

            withContext(Dispatchers.IO) {
                // Fills Data's routeDesc, which the loop below compares against stored routes.
                TravelStorys.getInstance().listRoutes(Data.getInstance(), this@PreloadActivity)
            }

            updateProgress(40, getString(R.string.api_update_started))
            println("Data read: ${Data.getInstance().routeDesc.size}")
            Data.getInstance().initStorage(this@PreloadActivity)
            var i = 0
            val total = Data.getInstance().routeDesc.size
            val todo = ArrayList<String>()
            var completed = 0
            var work = 0
            // A key is queued when nothing is stored for it or its stored modified time differs
            // from the listed one. For example, three listed routes with one stored and unchanged
            // queue two keys.
            for (routeData in Data.getInstance().routeDesc) {
                i++


                val stored = Data.getInstance().routes[routeData.key]
                if ((stored == null) || (stored!!.route.modifiedTime != routeData.value.modified)) {
                    todo.add(routeData.key)
                    work++
                    updateProgress((completed / work) * 10 + 40, "Getting Tours...")
                }

                if (todo.size >= total) {
                    withContext(Dispatchers.IO) {
                        TravelStorys.getInstance().loadRoutes(todo.joinToString(","), this@PreloadActivity, Data.getInstance())
                    }
                    completed += todo.size
                    // (completed / work) uses integer division, so it is 0 until completed equals
                    // work. Progress is therefore 40 while routes are queued and 50 after this
                    // batch; for example, completed 0 with work 2 gives 40.
                    updateProgress((completed / work) * 10 + 40, "Getting Tours...")
                    todo.clear()
                }

            }

            // Loads the remaining queued keys as one comma-joined list.
            if (todo.size > 0) {
                withContext(Dispatchers.IO) {
                    TravelStorys.getInstance().loadRoutes(todo.joinToString(","), this@PreloadActivity, Data.getInstance())
                }
                updateProgress((completed / work) * 10 + 40, "Getting Tours...")
                todo.clear()
            }

            updateProgress(50, "All routes read")

            Data.getInstance().routes.size
            // Refreshes download state now that route data may have changed.
            DownloadManager.getInstance(this@PreloadActivity).checkAllDownloadStatus()
            updateProgress(90, "Validating Account...")
            // Account checks are skipped for no user and for temporary logins. A failed validation
            // logs the user out; a valid one syncs purchases and re-initialises storage.
            if ((dataManager.user != User.NONE) && (dataManager.user.loginMode != "LOGGED_IN_TEMPORARY")) {
                FirebaseCrashlytics.getInstance().log("User ID ${dataManager.user.uid} is logged in")
                withContext(Dispatchers.IO) {
                    if (!TravelStorys.getInstance().validateAccount(dataManager.user.userEmail, dataManager.debugDb)) {
                        FirebaseCrashlytics.getInstance().log("User ID ${dataManager.user.uid} is invalid. Logging out..")
                        dataManager.logout(this@PreloadActivity)
                    } else {
                        // updateProgress posts to the UI thread, so it can be called from this IO
                        // block.
                        updateProgress(95, "Syncing Purchases...")
                        TravelStorys.getInstance().updatePurchases(dataManager.user, this@PreloadActivity)
                        Data.getInstance().initStorage(this@PreloadActivity)
                    }
                }
            }
            if (dataManager.user == User.NONE || dataManager.user.loginMode == "LOGGED_IN_TEMPORARY") {
                // Not logged in

            } else {
                // User logged in

            }
            // Only a run that passed every check reaches here and opens the next screen directly.
            updateProgress(100, "Full Speed ahead!")
            launchNext()
        }
    }

    /**
     * Swaps the main view for the update layer; Yes opens the store page and No resumes workFlow
     * through the channel.
     */
    private fun promptForUpgrade() {
        binding.updateLayer.visibility = View.VISIBLE
        binding.mainView.visibility = View.GONE
        // The prompt hides the No button; the optional update shows it again.
        binding.updateButtonNo.visibility = View.GONE
        binding.updateButtonYes.setOnClickListener {
            try {
                // Tries the store app's market URI first. If no activity handles it, the web page
                // for the same package opens instead.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
        }
        // trySend never suspends and is received only while workFlow waits on the channel, so
        // clicks at other times are dropped.
        binding.updateButtonNo.setOnClickListener { workFlowChannel.trySend(Unit) }
    }


    /**
     * Each call builds a new ImageLoader with the GIF decoder, so the drawable animates inside the
     * animation view.
     */
    private fun startAnimation()
    {
        val imageLoader = ImageLoader.Builder(this)
            .components {
                add(GifDecoder.Factory())
            }
            .build()
        var data: Int
        // Dark mode uses morph_d_b; light or undefined mode uses morph_d_black_b.
        if (dark)
            data = R.drawable.morph_d_b
        else
            data = R.drawable.morph_d_black_b
        val request = ImageRequest.Builder(this)
            .data(data)
            .target(binding.animation)
            .build()
        imageLoader.enqueue(request)
    }

    /**
     * Because it posts to the UI thread, callers on any dispatcher can use it; every call in this
     * class passes 0 to 100.
     */
    internal fun updateProgress(progress: Int, text: String) {
        runOnUiThread {
            binding.progressBar.progress = progress
            binding.progressLabel.text = text
        }
    }

    /**
     * A denied location permission always leads to discovery. Otherwise the permissions screen
     * opens only when permission is missing and it has not been shown before.
     */
    internal fun launchNext() {
        val denied = sharedPrefs().getBoolean("deniedLocation", false)
        val shown  = sharedPrefs().getBoolean("permissionsShown", false)
        if (denied) {
            launchDiscovery()
            return
        }
        if (!hasLocationPermission() && !denied && !shown) launchPermissions() else launchDiscovery()
    }

    /**
     * Open so that a subclass can send the user to a different screen.
     */
    protected open fun launchPermissions() {
        openActivity(PermissionsActivity::class.java)
    }

    protected open fun launchDiscovery() {
        openActivity(DiscoveryActivity::class.java)
    }
}
