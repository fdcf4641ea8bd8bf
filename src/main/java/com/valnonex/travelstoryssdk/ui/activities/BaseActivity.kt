/*
 * Provides a base activity whose subclasses share one DataManager, which passes between screens
 * through Preferences: onCreate restores it, openActivity and back save it, and onActivityResult
 * reloads it. Navigation uses result codes from the companion object to chain closes and refreshes
 * up the back stack, and direction constants choose slide animations. Dialogs pass through a queue
 * so only one shows at a time. Progress overlays are inflated once into the content view and then
 * toggled. Helpers also build list rows for geotags, products and menus, share routes and geotags,
 * log Firebase analytics events and read routes from cached JSON files.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.squareup.picasso.Picasso
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DataManager
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.DGO
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.PayloadProductInfo
import com.valnonex.travelstoryssdk.data.model.PurchaseBundle
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.databinding.ItemGeotagBinding
import com.valnonex.travelstoryssdk.databinding.ItemMenuBinding
import com.valnonex.travelstoryssdk.databinding.ItemProductBinding
import com.valnonex.travelstoryssdk.databinding.ItemTextBinding
import com.valnonex.travelstoryssdk.databinding.OverlayProgressBarBinding
import com.valnonex.travelstoryssdk.databinding.OverlayProgressBinding
import java.io.Serializable
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import utils.Time

/**
 * Implements ActivityLifecycleCallbacks, but each callback below only prints the activity's class
 * name, and this class never registers itself, so whether they fire depends on where an instance
 * is registered.
 */
open class BaseActivity : AppCompatActivity(), Application.ActivityLifecycleCallbacks {

    /**
     * Shared app state: restored from Preferences in onCreate and onActivityResult and written
     * back by openActivity, back and restartApp. Changes made here reach the next screen only
     * after one of those saves.
     */
    lateinit var dataManager : DataManager
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Values 0 to 5 select transition animations in openActivity and back; values 100 to 113 are
     * activity result codes interpreted by onActivityResult.
     */
    companion object {
        const val UP = 0
        const val DOWN = 1
        const val LEFT = 2
        const val RIGHT = 3
        const val FLIP = 4
        const val NOTHING = 5

        /**
         * NO_ACTION tells back to skip setResult, so the parent receives whatever result was set
         * earlier, or the default cancelled result.
         */
        const val NO_ACTION = 100
        const val CLOSE_PARENT = 101
        const val REFRESH = 102

        /**
         * Compound codes climb the stack. A child finishing with CLOSE_PARENT_TWICE_AND_REFRESH
         * makes its parent call back(DOWN, CLOSE_PARENT_AND_REFRESH), which makes the grandparent
         * call back(RIGHT, REFRESH), so the great-grandparent runs refresh().
         */
        const val CLOSE_PARENT_AND_REFRESH = 111
        const val CLOSE_PARENT_TWICE_AND_REFRESH = 112
        const val CLOSE_PARENT_TWICE = 113

        const val PLAY_FAKE = "PLAY_FAKE"
        const val ACTION_BUY = "ACTION_BUY"
        const val ACTION_PLAY = "ACTION_PLAY"
        const val ACTION_DOWNLOAD = "ACTION_DOWNLOAD"
        const val ACTION_CODE = "ACTION_CODE"
        const val DATA_MANAGER = "DataManager"
        const val FINISH_TUTORIAL = "FINISH_TUTORIAL"

        // Analytics
        const val ANALYTICS_WEBSITE = "Website"
        const val ANALYTICS_DOWNLOAD = "Download"
        const val ANALYTICS_START = "Start"
        const val ANALYTICS_END = "End"
        const val ANALYTICS_CONNECT = "Connect"
        const val ANALYTICS_SHARED = "Shared"
        const val ANALYTICS_FOREGROUND = "Foreground"
        const val ANALYTICS_BACKGROUND = "Background"
        const val ANALYTICS_TOUR = "Tour"
        const val ANALYTICS_SESSION = "Session"
        const val ANALYTICS_SCREEN = "Screen"
        const val ANALYTICS_CLOSED = "Closed"
        const val ANALYTICS_OPENED = "Opened"
        const val ANALYTICS_AD_BANNER = "Banner"
        const val ANALYTICS_AD_INTERSTITIAL = "Interstitial"
        const val ANALYTICS_CLICK_BANNER = "click_banner"
        const val ANALYTICS_CLICK_INTESTITIAL = "click_interstitial"
        const val ANALYTICS_CLICK_CONTACT = "click_contactus"
        const val ANALYTICS_CLICK_COUPON = "click_coupon"
        const val ANALYTICS_CLICK_PRIVACY = "click_privacy"
        const val ANALYTICS_PREVIEWED = "Previewed"
        const val ANALYTICS_TRIGGER_GEOTAG = "trigger_geotag"
        const val ANALYTICS_OPEN_GEOTAG = "open_geotag"
        const val ANALYTICS_CLOSE_GEOTAG = "close_geotag"
        const val ANALYTICS_SHARE_GEOTAG = "share_geotag"
        const val ANALYTICS_DELETED = "Deleted"
        const val ANALYTICS_TRIGGERED = "Triggered"
        const val ANALYTICS_GEOTAG = "Geotag"
        const val ANALYTICS_NAVIGATION = "Navigation"
        const val ANALYTICS_PLAY_TOUR = "play_tour"
        const val ANALYTICS_PLAY_ALL_TOUR_START = "play_all_start"
        const val ANALYTICS_PLAY_ALL_TOUR_STOP = "play_all_stop"
        const val ANALYTICS_SELECT_TOUR_MAP = "select_tour_on_map"
        const val ANALYTICS_VIEW_DIRECTIONS = "view_directions"
        const val ANALYTICS_VIEW_MAP = "view_map"
        const val ANALYTICS_VIEW_MORE_OPTIONS = "view_more_options"
        const val ANALYTICS_PREVIEW_TOUR = "preview_tour"
        const val ANALYTICS_PAUSE = "tour_pause"
        const val ANALYTICS_DOWNLOAD_TOUR = "download_tour"
        const val ANALYTICS_DELETE_TOUR = "delete_tour"
        const val ANALYTICS_VIEW_PROFILE = "view_profile"
        const val ANALYTICS_CART_TOUR = "cart_tour"
        const val ANALYTICS_FAVORITE_TOUR = "favorite_tour"
        const val ANALYTICS_SHARE_TOUR = "share_tour"
        const val ANALYTICS_VIEW_PICTURES = "view_pictures"
        const val ANALYTICS_GEOTAG_LIST = "geotag_list"
        const val ANALYTICS_CLOSE_TOUR = "close_tour"
        const val ANALYTICS_TUTORIAL_BEGIN = "tutorial_begin"
        const val ANALYTICS_TUTORIAL_TAP_START = "tutorial_tap_start"
        const val ANALYTICS_TUTORIAL_TAP_DOWNLOAD = "tutorial_tap_download"
        const val ANALYTICS_TUTORIAL_TAP_DOWNLOAD_COMPLETE = "tutorial_tap_download_complete"
        const val ANALYTICS_TUTORIAL_TAP_BEGIN_TOUR = "tutorial_tap_begin_tour"
        const val ANALYTICS_TUTORIAL_COMPLETE = "tutorial_complete"
        const val ANALYTICS_TUTORIAL_SKIPPED = "tutorial_skipped"
        const val ANALYTICS_TOUR_SEARCHED = "tour_searched"
        const val ANALYTICS_TOUR_SELECTED = "tour_selected"
        const val ANALYTICS_SCROLL_NEARBY = "scroll_nearby"
        const val ANALYTICS_ROUTE_NAME = "route_name"
        const val ANALYTICS_OPEN_ITIN = "open_itinerary_planning"
        const val ANALYTICS_CREATE_ROUTE = "create_route"
        const val ANALYTICS_ITIN_DOWNLOAD_ALL = "itin_download_all"

        // Installation
        const val ANALYTICS_PERMISSIONS_WELCOME_NEXT = "permissions_welcome_next"
        const val ANALYTICS_PERMISSIONS_NOTIFICATIONS_ALLOW = "permissions_notifications_allow"
        const val ANALYTICS_PERMISSIONS_NOTIFICATIONS_SKIP = "permissions_notifications_skip"
        const val ANALYTICS_PERMISSIONS_LOCATION_WHEN_IN_USE = "permissions_location_when_in_use"
        const val ANALYTICS_PERMISSIONS_LOCATION_ALWAYS = "permissions_location_always"
        const val ANALYTICS_PERMISSIONS_LOCATION_SKIP = "permissions_location_skip"
        const val ANALYTICS_PERMISSIONS_LOCATION_DENIED = "permissions_location_denied"
        const val ANALYTICS_PERMISSIONS_LOCATION_IGNORE_WARNING = "permissions_location_ignore_warning"
        const val ANALYTICS_PERMISSIONS_LOCATION_OPEN_SETTINGS = "permissions_location_open_settings"
        const val ANALYTICS_PERMISSIONS_LOCATION_ALLOW = "permissions_location_allow"
        const val ANALYTICS_PERMISSIONS_ACCOUNT_SKIP = "permissions_account_skip"
        const val ANALYTICS_PERMISSIONS_ACCOUNT_LOGIN = "permissions_account_login"
        const val ANALYTICS_SIGN_IN = "sign_in"
        const val ANALYTICS_SIGN_UP = "sign_up"

        /**
         * Request code of the PendingIntent scheduled in restartApp.
         */
        const val MAGICAL_NUMBER = 142857
    }

    // Firebase
    val configSettings = FirebaseRemoteConfigSettings.Builder()
        .setMinimumFetchIntervalInSeconds(10)
        .build()
    val remoteConfig = FirebaseRemoteConfig.getInstance()

    // Alert Queue
    private val alertQueue = mutableListOf<AlertDialog>()
    /**
     * True while a queued dialog is on screen; showNextAlert shows another only when this is
     * false, and the dismiss listener clears it.
     */
    private var isShowingAlert = false
    /**
     * Every dialog created through showAlertDialog, whether shown or still queued, so
     * dismissDialogs can close them all.
     */
    var alertDialogs = mutableListOf<AlertDialog>()

    // Progress Bar
    private var progressOverlayBinding : OverlayProgressBinding? = null
    /**
     * Both overlay bindings stay null until first shown and are then reused; hiding only sets
     * GONE, so the same view comes back later.
     */
    private var progressBarOverlayBinding : OverlayProgressBarBinding? = null

    // Settings
    var currentNightMode = false
    /**
     * Editor for the default shared preferences, created once in onCreate; whoever writes through
     * it must call commit or apply.
     */
    lateinit var editor : SharedPreferences.Editor

    // Accessibility
    lateinit var accessibilityManager : AccessibilityManager

    // Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resumes the DataManager saved by the previous screen, or starts a new one when nothing
        // is stored; it must be set before any other member touches dataManager.
        dataManager = Preferences(this).retrieveDataManager() ?: DataManager()
        dataManager.initialize(this)

        // Configure the app-level Firebase Analytics cloud collection instance
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Get preferences editor
        editor = sharedPrefs().edit()

        // Night Mode
        currentNightMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        Log.d("BaseActivity", "Current Night Mode: $currentNightMode")

        // Accessibility
        accessibilityManager = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    }

    /**
     * Hook run when a child activity returns REFRESH; the base version does nothing, so a screen
     * that needs reloading must override it.
     */
    open fun refresh() {}

    /**
     * Records a screen view in Firebase, using the same string for screen name and screen class,
     * then passes the name to log on an IO coroutine so that call stays off the UI thread.
     */
    fun sendScreen(screenName: String) {
        // Track Screen
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName)
        })

        // Track Screen on TravelStorys Analytics
        GlobalScope.launch(Dispatchers.IO) {
            log(screenName)
        }
    }

    /**
     * Returns the app's default preferences file, the same file the editor field writes into.
     */
    fun sharedPrefs() : SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(this)
    }

    /**
     * Looks up a route already saved on internal storage. It opens only files in routes-full whose
     * name contains the key. A substring match also hits longer keys, so the parsed routeKey must
     * equal the key exactly. Empty files and JSON that fails to parse are skipped. The first exact
     * match is returned, and null when none matches.
     */
    suspend fun getRouteFromCache(key: String) : Route? {
        val files = FileManager.getInstance(this).list(FileManager.Companion.StorageType.INTERNAL, "routes-full")
        for (file in files) {
            if (file.contains(key)) {
                val data : String = FileManager.getInstance(this).load(FileManager.Companion.StorageType.INTERNAL, "routes-full", file)
                if (data == "") continue
                try {
                    val route = Gson().fromJson(data, Route::class.java)
                    if (route != null) {
                        if (route.routeKey == key) {
                            return route
                        }
                    }
                } catch (e: JsonSyntaxException) {
                    println("Parse Error: " + e.localizedMessage + " " + data)
                }
            }
        }
        return null
    }
    /**
     * Runs on the IO dispatcher. It asks for the route to be downloaded and then reads it back
     * from the cache. The download result is only a flag, so every file in routes-full is parsed
     * until one has a matching routeKey. If the download reports false or no file matches, the
     * result is null.
     */
    suspend fun getRoute(key: String) : Route? {
        return withContext(Dispatchers.IO) {
            var route : Route? = null
            dataManager.network.checkNetworkQuality(this@BaseActivity.baseContext)

            val downloaded = TravelStorys.getInstance().getRoute(key, this@BaseActivity, Data.getInstance())

            if (downloaded) {
                val files = FileManager.getInstance(this@BaseActivity).list(FileManager.Companion.StorageType.INTERNAL, "routes-full")
                for (file in files) {
                    val data : String = FileManager.getInstance(this@BaseActivity).load(FileManager.Companion.StorageType.INTERNAL, "routes-full", file)
                    try {
                        route = Gson().fromJson(data, Route::class.java)
                        if (route != null) {
                            if (route.routeKey == key) {
                                return@withContext route
                            }
                        }
                    } catch (e: JsonSyntaxException) {
                        println("Parse Error: " + e.localizedMessage + " " + data)
                    }
                }
            }

            return@withContext null
        }
    }

    /**
     * Prints the event name for debugging and logs it to Firebase, copying each map entry into the
     * Bundle as a string; an empty map logs the event with no parameters.
     */
    fun analyticsTrack(event : String, params : Map<String, String> = emptyMap()) {
        // Debugging
        println("[ANALYTICS] $event")

        // Firebase Analytics
        val bundle = Bundle()
        for (key in params.keys) bundle.putString(key, params[key])
        firebaseAnalytics.logEvent(event, bundle)
    }

    // Param Getters
    fun getStringParam(param: String) : String {
        // A missing extra comes back as an empty string, so callers see no difference between
        // absent and empty.
        return intent.getStringExtra(param) ?: ""
    }
    fun getIntParam(param: String) : Int {
        // Returns 0 when the extra is absent or was stored with a type other than Int.
        return intent.getIntExtra(param, 0)
    }
    fun getBooleanParam(param: String, default : Boolean = false) : Boolean {
        return intent.getBooleanExtra(param, default)
    }
    /**
     * Because the function is inline and reified, the as? cast checks the real type T at run time.
     * A missing extra, or one of another type, yields null instead of throwing. Pairs with the
     * Serializable branch of openActivity.
     */
    inline fun <reified T> getModelParam(param: String): T? {
        val serializableExtra = intent.getSerializableExtra(param)
        return serializableExtra as? T
    }

    // Run Notification
    fun createNotification(title : String, content: String, negativeText: String? = null, positiveText: String, onPositive: () -> Unit = {},  onNegative: (() -> Unit)? = null, context: Context) {
        // Posts a high-priority notification on the Location channel that opens TourMapActivity
        // when tapped and clears itself once tapped. The channel is registered first because newer
        // Android versions do not show notifications on a channel that does not exist. The fixed
        // id 2 makes each call replace the previous notification of this kind.
        createNotificationChannel()

        // Create an explicit intent for an Activity in your app
        val intent = Intent(this, TourMapActivity::class.java)
        // Newer Android versions require FLAG_IMMUTABLE on PendingIntents; FLAG_UPDATE_CURRENT
        // refreshes any existing PendingIntent with request code 0 instead of keeping the old one.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        var builder = NotificationCompat.Builder(this, "Location")
            .setSmallIcon(R.drawable.logo)
            .setContentTitle(title)
            .setContentText(content)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        with(NotificationManagerCompat.from(this)) {
            // notificationId is a unique int for each notification that you must define
            notify(2, builder.build())
        }
    }
    /**
     * Removes every notification this app has posted, not only the one from createNotification.
     */
    fun cancelNotification() {
        with(NotificationManagerCompat.from(this)) {
            cancelAll()
        }
    }
    /**
     * Registers the Location channel used by createNotification; registering an existing channel
     * id again does not create a second channel.
     */
    private fun createNotificationChannel() {
        val name = "Location"
        val descriptionText = "Notifications for Background Location Importance."
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel("Location", name, importance).apply {
            description = descriptionText
        }
        // Register the channel with the system
        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    // Alert When Needed
    fun showError(title : String, content : String, negativeText: String? = null, positiveText: String? = null, onPositive: () -> Unit = {},  onNegative: (() -> Unit)? = null) {
        // Queues a non-cancelable dialog on the UI thread, so showError may be called from any
        // thread. The positive button defaults to the system OK text. A negative button appears
        // only when onNegative is given, using negativeText if set and otherwise the default
        // Cancel label; negativeText on its own adds nothing.
        runOnUiThread {
            showAlertDialog {
                it.setTitle(title)
                it.setMessage(content)
                positiveButton(it, positiveText ?: getString(android.R.string.ok)) { _ -> onPositive() }
                if (negativeText != null && onNegative != null) negativeButton(it, negativeText)  { _ -> onNegative() }
                else if (onNegative != null) negativeButton(it, handleClick = { _ -> onNegative() })
                // Back presses and outside taps are ignored, so pressing a button is the only way
                // to dismiss the dialog, and dismissing is what advances the queue.
                it.setCancelable(false)
            }
        }
    }
    /**
     * Builds the dialog without showing it and appends it to both lists. Nothing is queued once
     * the activity is finishing. The first dialog shows at once, and later ones wait until the
     * current one is dismissed.
     */
    private fun showAlertDialog(dialogBuilder: (AlertDialog.Builder) -> Unit) {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this)
            dialogBuilder(builder)
            val alertDialog = builder.create()
            alertDialogs.add(alertDialog)
            alertQueue.add(alertDialog)
            if (!isShowingAlert) {
                showNextAlert()
            }
        }
    }
    /**
     * Shows the head of the queue and chains to the next dialog through the dismiss listener, so
     * dialogs appear strictly in the order they were requested.
     */
    private fun showNextAlert() {
        if (alertQueue.isNotEmpty() && !isShowingAlert) {
            isShowingAlert = true
            val alertDialog = alertQueue.removeAt(0)
            alertDialog.setOnDismissListener {
                isShowingAlert = false
                showNextAlert()  // Show the next alert when the current one is dismissed
            }
            try {
                alertDialog.show()
            } catch (e: WindowManager.BadTokenException) {
                println("Window not available anymore. Discarding exception")
                isShowingAlert = false
                showNextAlert()
            }
        }
    }
    /**
     * Closes every tracked dialog and empties the pending queue, and resets the flag so the next
     * showError displays at once.
     */
    fun dismissDialogs() {
        Log.d("BaseActivity", "Dismissing dialogs")
        for (dialog in alertDialogs) {
            dialog.dismiss()
        }
        alertQueue.clear()
        isShowingAlert = false
    }

    /**
     * The button index from the listener is forwarded to handleClick; the callers in showError
     * ignore it.
     */
    private fun positiveButton(builder: AlertDialog.Builder, text: String = "Okay", handleClick: (Int) -> Unit = {}) {
        builder.setPositiveButton(text) { _, index -> handleClick(index) }
    }
    fun negativeButton(builder: AlertDialog.Builder, text: String = "Cancel", handleClick: (Int) -> Unit = {}) {
        builder.setNegativeButton(text) { _, index -> handleClick(index) }
    }

    // Open Activities
    open fun <T: BaseActivity> openActivity(activityClass: Class<T>, onTop: Boolean = false, direction : Int = UP, params : Map<String, Serializable> = emptyMap(), extras : Map<String, Serializable> = params) {
        Time.start("open")

        val i = Intent(this, activityClass)
        Preferences(this).saveDataManager(dataManager)

        // Add Params
        if (extras.isNotEmpty()) {
            // extras defaults to params, so callers may pass either. Strings, ints and booleans
            // use typed putExtra overloads and can be read back with getStringParam, getIntParam
            // and getBooleanParam. Any other value is stored as Serializable for getModelParam.
            extras.forEach { (key, value) ->
                when (value) {
                    is String -> i.putExtra(key, value)
                    is Int -> i.putExtra(key, value)
                    is Boolean -> i.putExtra(key, value)
                    else -> i.putExtra(key, value)
                }
            }
        }

        // Open Activity
        startActivityForResult(i, activityClass.hashCode() % 65536)

        // Animation
        when (direction) {
            UP -> overridePendingTransition(R.anim.slide_up, R.anim.nothing)
            DOWN -> overridePendingTransition(R.anim.slide_down, R.anim.nothing)
            LEFT -> overridePendingTransition(R.anim.slide_left, R.anim.nothing)
            RIGHT -> overridePendingTransition(R.anim.slide_right, R.anim.nothing)
            FLIP -> overridePendingTransition(R.anim.flip_right, R.anim.flip_left)
            // NOTHING skips the override and leaves the system default transition; an unknown
            // direction does the same.
            NOTHING -> nothing()
        }

        // Finish if Necessary
        if (!onTop) {
            finish()
        }
        Time.print("open", "1")
    }

    /**
     * Runs when a child returns. The child saved dataManager in back, so it is reloaded here
     * before acting, and a missing save keeps the current one. resultCode then decides whether
     * this screen closes, refreshes or forwards a weaker code to its own parent. Any other value,
     * including the standard OK and cancelled codes, does nothing extra.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        Preferences(this).retrieveDataManager()?.let {
            dataManager = it
        }
        Data.getInstance().initStorage(this)

        when (resultCode) {
            CLOSE_PARENT -> finish()
            REFRESH -> refresh()
            CLOSE_PARENT_AND_REFRESH -> back(RIGHT, REFRESH)
            CLOSE_PARENT_TWICE_AND_REFRESH -> back(DOWN, CLOSE_PARENT_AND_REFRESH)
            CLOSE_PARENT_TWICE -> back(DOWN)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Closes this screen with an exit animation. dataManager is saved first so the parent can
     * reload it in onActivityResult. setResult must come before finish, or the parent never
     * receives the code. NOTHING has no branch here, so it falls back to the default transition.
     */
    protected open fun back(direction : Int = DOWN, result : Int = NO_ACTION) {
        Preferences(this).saveDataManager(dataManager)

        if (result != NO_ACTION) {
            setResult(result)
        }
        finish()

        when (direction) {
            UP -> overridePendingTransition(R.anim.nothing, R.anim.slide_up)
            DOWN -> overridePendingTransition(R.anim.nothing, R.anim.slide_down)
            LEFT -> overridePendingTransition(R.anim.nothing, R.anim.slide_left)
            RIGHT -> overridePendingTransition(R.anim.nothing, R.anim.slide_right)
            FLIP -> overridePendingTransition(R.anim.flip_right, R.anim.flip_left)
        }
    }

    /**
     * Opens the system settings page for this app. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that
     * page off the back stack and out of the recents list once the user leaves it.
     */
    fun startInstalledAppDetailsActivity() {
        val i = Intent()
        i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        i.addCategory(Intent.CATEGORY_DEFAULT)
        i.data = Uri.parse("package:$packageName")
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(i)
    }

    protected fun openWebPage(url: String) {
        if(url.isNotEmpty()) {
            var uri: Uri = Uri.parse(url)
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                uri = Uri.parse("http://$url")
            println("[WEB]: $url")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    // Progress
    private fun loadProgressFrame(title : String) {
        // Inflates the spinner overlay once into the window's content view, on top of the layout.
        // The title is set only here, so later calls with a different title keep the first one.
        if (progressOverlayBinding == null) {
            val viewGroup: ViewGroup = window.decorView.findViewById(android.R.id.content)!!
            progressOverlayBinding = OverlayProgressBinding.inflate(LayoutInflater.from(this), viewGroup, false)
            progressOverlayBinding?.overlayProgressTitle?.setText(title)
            viewGroup.addView(progressOverlayBinding?.root)
        }
    }
    private fun loadProgressBarFrame(title : String) {
        // Works like the spinner overlay, except an existing overlay gets its title updated. The
        // percentage text starts at 0 % and only updateProgressBar changes it.
        if (progressBarOverlayBinding == null) {
            val viewGroup: ViewGroup = window.decorView.findViewById(android.R.id.content)!!
            progressBarOverlayBinding = OverlayProgressBarBinding.inflate(LayoutInflater.from(this), viewGroup, false)
            progressBarOverlayBinding?.overlayProgressTitle?.setText(title)
            progressBarOverlayBinding?.overlayProgressStatus?.setText("0 %")
            viewGroup.addView(progressBarOverlayBinding?.root)
        } else {
            this.runOnUiThread {
                progressBarOverlayBinding?.overlayProgressTitle?.setText(title)
            }
        }
    }
    /**
     * Posts to the UI thread, so it can be called from a background job; the overlay is created on
     * first use and only made visible afterwards.
     */
    fun showProgress(title : String) {
        println("Showing Progress")
        this.runOnUiThread {
            if (progressOverlayBinding == null) loadProgressFrame(title)
            progressOverlayBinding?.root?.visibility = View.VISIBLE
        }
    }
    /**
     * Hides rather than removes the overlay, so showProgress can bring it back without inflating
     * again.
     */
    fun hideProgress() {
        Log.d("BaseActivity", "Hiding Progress")
        this.runOnUiThread {
            progressOverlayBinding?.root?.visibility = View.GONE
        }
    }
    /**
     * Resets the bar to 0 each time it is shown, but the status text keeps its last percentage
     * until updateProgressBar runs.
     */
    fun showProgressBar(title : String) {
        println("Showing $title's progress")
        this.runOnUiThread {
            if (progressBarOverlayBinding == null) loadProgressBarFrame(title)
            progressBarOverlayBinding?.overlayProgressBar?.setProgress(0)
            progressBarOverlayBinding?.root?.visibility = View.VISIBLE
        }
    }
    /**
     * progress is a whole percentage: 42 sets the bar value to 42 and the label to 42 %. Nothing
     * happens if showProgressBar was never called, because the binding is still null.
     */
    fun updateProgressBar(progress: Int) {
        this.runOnUiThread {
            progressBarOverlayBinding?.overlayProgressBar?.setProgress(progress)
            progressBarOverlayBinding?.overlayProgressStatus?.text = "$progress %"
        }
    }
    fun hideProgressBar() {
        this.runOnUiThread {
            progressBarOverlayBinding?.root?.visibility = View.GONE
        }
    }

    // Geotag Item
    fun addGeotagItem(contentPanel : ViewGroup, geotag : Geotag, route: Route, directions: String, currentView: TourMapActivity) {
        // Appends one geotag row to contentPanel and wires its buttons to currentView, the map
        // screen that owns the list.
        val index = contentPanel.childCount

        // Setup View
        val binding = ItemGeotagBinding.inflate(LayoutInflater.from(this), contentPanel, false)
        val coordinates = "${geotag.lat},${geotag.lng}"

        binding.geotagTitle.text = geotag.title
        binding.geotagSubtitle.text = geotag.subtitle
        // Prefers the pin icon packaged with the route, loaded from its local file by Picasso with
        // the current drawable as placeholder. When the route has no such asset or its file path
        // is unavailable, the built-in pin for geotag.pin is used, and getValue throws if that key
        // is missing too.
        Data.getIconAssetFromRoute(this, route, geotag.pin)?.let { iconPackageAsset ->
            FileManager.getInstance(this).getPathOrNull(iconPackageAsset)?.let {
                Picasso.get().load("file://$it").placeholder(binding.geotagPin.drawable).into(binding.geotagPin)
            } ?: run {
                binding.geotagPin.setImageResource(Data.GEOTAG_PINS.getValue(geotag.pin))
            }
        } ?: run {
            binding.geotagPin.setImageResource(Data.GEOTAG_PINS.getValue(geotag.pin))
        }
        // Untouchable geotags lose their open button; the row click below also checks touchable.
        if (!geotag.touchable) binding.actionList.visibility = View.GONE


        // Accessibility
        if (accessibilityManager.isTouchExplorationEnabled) {
            binding.actionList.contentDescription = "Open ${geotag.title} story"
            binding.directionsList.contentDescription = "Get directions to ${geotag.title} story"
            binding.root.contentDescription = "Open ${geotag.title} story"
        }

        // See on Map Button
        binding.findMeList.setOnClickListener {
            // Switches the map screen from list mode to map mode and opens this geotag's info
            // window there; the list button's icon changes to offer the way back.
            currentView.binding.view14.visibility = View.GONE
            currentView.binding.scrollViewList.visibility = View.GONE
            currentView.binding.mapView.visibility = View.VISIBLE
            currentView.binding.buttonList.setImageResource(R.drawable.ic_view_list)
            currentView.openInfoWindowGeotag(geotag)
        }

        // Action (Open)
        binding.actionList.setOnClickListener {
            // The switchLocation broadcast carries only the geotag id and stays within the app.
            // TourGeotagActivity then opens on top, so the map screen stays alive underneath and
            // can receive its results.
            if (geotag.touchable) {
                // Stop Autoplay
                if (currentView.autoPlay) currentView.stopAutoplay()

                // Broadcast the selected geotag
                val intent = Intent("switchLocation")
                intent.putExtra("geotag", geotag.id)
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                // Open Activity
                openActivity(TourGeotagActivity::class.java, true, params = mapOf("routeKey" to route.routeKey, "geotag" to geotag))
            }
        }

        // Action (Directions)
        binding.directionsList.setOnClickListener {
            // Starts turn-by-turn navigation to the geotag's lat,lng, with the intent restricted
            // to the Google Maps package.
            println("Opening google maps...")
            val uri = Uri.parse("google.navigation:q=$coordinates")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.google.android.apps.maps")
            startActivity(intent)
        }

        // Action (Open)
        binding.root.setOnClickListener {
            // Tapping the row acts like the open button, except that rows whose subtitle is
            // exactly Point of Interest do nothing.
            if (geotag.touchable && geotag.subtitle != "Point of Interest") {
                // Stop Autoplay
                if (currentView.autoPlay) currentView.stopAutoplay()

                // Broadcast the selected geotag
                val intent = Intent("switchLocation")
                intent.putExtra("geotag", geotag.id)
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                // Open Activity
                openActivity(TourGeotagActivity::class.java, true, params = mapOf("routeKey" to route.routeKey, "geotag" to geotag))
            }
        }

        // Add
        binding.root.tag = geotag
        // The geotag is stored as the row's tag, so code that walks the panel can map each view
        // back to its geotag.
        contentPanel.addView(binding.root)
    }

    // Product Item
    fun addProductItem(contentPanel : ViewGroup, bundle : PurchaseBundle? = null, product : PayloadProductInfo? = null, color : String, onClick: (View) -> Unit) {

        // Setup View
        val binding = ItemProductBinding.inflate(LayoutInflater.from(this), contentPanel, false)

        // Builds one selectable purchase row from a bundle, or from a single product when bundle
        // is null; when both are given, the bundle wins for title, contents, price and tags. color
        // must be a string that Color.parseColor accepts, otherwise it throws.
        Log.d("ProductView", "Adding product item: ${bundle?.title ?: product?.title}")

        // Title
        binding.productTitle.text = bundle?.title ?: "Single Tour"

        // A row built from a product starts checked; bundle rows start unchecked.
        if (product != null) {
            binding.radioButton2.isChecked = true
        }

        // A bundle row reads Includes: followed by one product title per line; a single product
        // row shows just its title.
        var includes = if (bundle != null) {
            "Includes:\n"
        } else {
            ""
        }
        includes += bundle?.let {
            it.bundleProducts.joinToString("\n") { product -> product.title.toString() }
        } ?: product?.title
        binding.productIncludes.text = includes

        // Price
        val price = bundle?.let {
            it.price / 100.0
        } ?: (product?.let {
            it.price / 100.0
        })

        // Prices are stored in cents and divided by 100.0, so 499 shows as $4.99 and 500 as $5.0;
        // with neither a bundle nor a product the label reads $null.
        binding.priceLabel.text = "$$price"

        // Select this product and highlight its background
        binding.root.setOnClickListener {
            // Remove selection from all RadioButtons
            findAllProductLayouts(contentPanel).forEach { layout ->
                //reset color
                val drawable = GradientDrawable().apply {
                    // Every product row in the panel is first reset to the unselected look and
                    // unchecked: a fill of color at alpha 10 of 255 with a 6 px border. This row
                    // then gets the stronger alpha 25 fill and is checked.
                    val parsedColor = Color.parseColor(color)
                    setColor(Color.argb(10, Color.red(parsedColor), Color.green(parsedColor), Color.blue(parsedColor)))
                    cornerRadius = 12f
                    setStroke(6, Color.parseColor(color))
                }
                layout.background = drawable
                (layout.findViewById<RadioButton>(R.id.radioButton2))?.isChecked = false
            }

            //Set Color first
            val drawable = GradientDrawable().apply {
                val parsedColor = Color.parseColor(color)
                setColor(Color.argb(25, Color.red(parsedColor), Color.green(parsedColor), Color.blue(parsedColor)))
                cornerRadius = 12f
                setStroke(6, Color.parseColor(color))
            }
            binding.root.background = drawable


            binding.radioButton2.isChecked = true
            onClick(binding.root)
        }

        // Tapping the radio button itself changes only the checks and leaves every background as
        // it was.
        binding.radioButton2.setOnClickListener {
            // Remove selection from all RadioButtons
            findAllProductLayouts(contentPanel).forEach { layout ->
                val button = layout.findViewById<RadioButton>(R.id.radioButton2)
                button?.isChecked = false
            }

            binding.radioButton2.isChecked = true
            onClick(binding.root)
        }

        // Add Tags
        binding.root.tag = bundle?.iapID ?: product?.iapID
        // The row and its radio button both carry the purchase id, so the onClick receiver can
        // read which product was chosen from the view's tag; the label tags are unique per ukey.
        binding.radioButton2.tag = bundle?.iapID ?: product?.iapID
        binding.priceLabel.tag = "priceLabel_${bundle?.ukey ?: product?.ukey}"
        binding.productIncludes.tag = "price_${bundle?.ukey ?: product?.ukey}"

        Log.d("ProductView", "${binding.priceLabel.tag}")
        // Default background
        val drawable = GradientDrawable().apply {
            val parsedColor = Color.parseColor(color)
            setColor(Color.argb(10, Color.red(parsedColor), Color.green(parsedColor), Color.blue(parsedColor)))
            cornerRadius=12f
            setStroke(6, Color.parseColor(color))
        }
        binding.root.background = drawable

        // Add the updated root view to the content panel
        contentPanel.addView(binding.root)
    }
    /**
     * Walks the view tree depth first and collects LinearLayouts with id productLayout. Once one
     * is found its children are not searched, so a product layout nested inside another is not
     * returned.
     */
    fun findAllProductLayouts(view: View): List<LinearLayout> {
        val linearLayouts = mutableListOf<LinearLayout>()

        if (view is LinearLayout && view.id == R.id.productLayout) {
            linearLayouts.add(view)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                linearLayouts.addAll(findAllProductLayouts(view.getChildAt(i)))
            }
        }
        return linearLayouts
    }

    /**
     * Collects every RadioButton under view in depth-first order; the search stops at each
     * RadioButton.
     */
    fun findAllRadioButtons(view: View): List<RadioButton> {
        val radioButtons = mutableListOf<RadioButton>()

        if (view is RadioButton) {
            radioButtons.add(view)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                radioButtons.addAll(findAllRadioButtons(view.getChildAt(i)))
            }
        }

        return radioButtons
    }


    // Menu Items
    fun addMenuItem(contentPanel : ViewGroup, icon : Int, type : String, text: String, enabled: Boolean = true, onClick: () -> Unit) {
        // Adds a menu row whose layout depends on type. Only middle uses the generated binding.
        // single, top and bottom are inflated directly and read through findViewById, which
        // tolerates a layout lacking an icon, title or disabled frame. An unknown type inflates
        // nothing and adds no row.
        var binding: ItemMenuBinding? = null
        var view: View? = null

        when (type) {
            "single" -> {view = LayoutInflater.from(this).inflate(R.layout.item_menu_single, contentPanel, false)}
            "top" -> {view = LayoutInflater.from(this).inflate(R.layout.item_menu_top, contentPanel, false)}
            "middle" -> {
                binding = ItemMenuBinding.inflate(LayoutInflater.from(this), contentPanel, false)
                view = binding.root
            }
            "bottom" -> {
                view = LayoutInflater.from(this).inflate(R.layout.item_menu_bottom, contentPanel, false)
            }
        }


        // Add Content
        if (binding != null) {
            // An icon of 0 means no icon and hides the image view. A disabled row shows its
            // disabled frame, gets no click listener and is marked not enabled.
            if (icon == 0) binding.geotagPin.visibility = View.GONE else binding.geotagPin.setImageResource(icon)
            binding.geotagTitle.text = text
            if (enabled) {
                binding.disabledFrame.visibility = View.GONE
                binding.root.setOnClickListener { onClick() }
            } else {
                binding.disabledFrame.visibility = View.VISIBLE
                binding.root.isEnabled = false
            }
            contentPanel.addView(binding.root)
        } else if (view != null) {
            val geotagPin = view.findViewById<ImageView>(R.id.geotagPin)
            val geotagTitle = view.findViewById<TextView>(R.id.geotagTitle)
            val disabledFrame = view.findViewById<View>(R.id.disabledFrame)
            if (icon == 0) geotagPin?.visibility = View.GONE else geotagPin?.setImageResource(icon)
            geotagTitle?.text = text
            if (enabled) {
                disabledFrame?.visibility = View.GONE
                view.setOnClickListener { onClick() }
            } else {
                disabledFrame?.visibility = View.VISIBLE
                view.isEnabled = false
            }
            contentPanel.addView(view)
        }
    }

    fun addTextItem(contentPanel : ViewGroup, text: String) {
        val binding = ItemTextBinding.inflate(LayoutInflater.from(this), contentPanel, false)

        // Add Data
        binding.textView2.text = text

        // Add Content
        contentPanel.addView(binding.root)
    }

    fun addSeparator(contentPanel : ViewGroup) {
        val view = LayoutInflater.from(this).inflate(R.layout.item_separator, contentPanel, false)
        contentPanel.addView(view)
    }

    // Application
    fun restartApp() {
        // Restart Application
        Preferences(this).saveDataManager(dataManager, true)
        // The state is saved first because finishAffinity below ends every activity in the task.
        // The alarm fires the app's launch intent 200 ms later, starting it afresh; an RTC alarm
        // does not wake a sleeping device.
        val packageManager = baseContext.packageManager
        val intent = packageManager.getLaunchIntentForPackage(baseContext.packageName)
        val pendingIntent = PendingIntent.getActivity(applicationContext, MAGICAL_NUMBER, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pendingIntent)
        finishAffinity()
    }

    // Sharing
    protected fun shareRoute(route: Route) {
        // Titles longer than 27 characters are cut to their first 24 plus three dots, so the
        // subject is at most 27 characters; a 30-character title becomes 24 characters followed by
        // three dots.
        var routeTitle = route.route.title
        if (routeTitle.length > 27) {
            routeTitle = routeTitle.substring(0, 24) + "..."
        }

        val subject = routeTitle
        val text = getString(R.string.share_text, routeTitle)
        val scheme = getString(R.string.deep_link_scheme)
        val deepLink = route.route.dynamicLink

        // The text joins the localized share message and the route's dynamic link, and the chooser
        // lets the user pick the target app; the share is logged on an IO coroutine so the UI is
        // not held up.
        val share = Intent("android.intent.action.SEND")
        share.type = "text/plain"
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        share.putExtra(Intent.EXTRA_SUBJECT, subject)
        share.putExtra(Intent.EXTRA_TEXT, "$text $deepLink")
        startActivity(Intent.createChooser(share, "Share!"))
        GlobalScope.launch(Dispatchers.IO) {
            logRouteShared(route, this@BaseActivity)
        }
    }

    protected fun shareGeotag(route: Route, geotag: Geotag) {
        var geotagTitle = geotag.title
        // Geotag titles are cut at 31 characters instead: anything longer keeps 28 characters plus
        // three dots.
        if (geotagTitle.length > 31) {
            geotagTitle = geotagTitle.substring(0, 28) + "..."
        }

        val subject = geotagTitle
        val text = getString(R.string.share_geotag_text, geotagTitle)
        val scheme = getString(R.string.deep_link_scheme)
        val deepLink = geotag.dynamicLink

        val share = Intent("android.intent.action.SEND")
        share.type = "text/plain"
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        share.putExtra(Intent.EXTRA_SUBJECT, subject)
        share.putExtra(Intent.EXTRA_TEXT, "$text $deepLink")
        startActivity(Intent.createChooser(share, "Share!"))
        GlobalScope.launch(Dispatchers.IO) {
            logGeotagShared(route, this@BaseActivity, geotag)
        }
    }

    /**
     * Same as shareGeotag, but takes the geotag from a DGO and logs the share through
     * logDgoShared.
     */
    protected fun shareGeotagWithDGO(route: Route, dgo: DGO) {
        var geotagTitle = dgo.geotag.title
        if (geotagTitle.length > 31) {
            geotagTitle = geotagTitle.substring(0, 28) + "..."
        }

        val subject = geotagTitle
        val text = getString(R.string.share_geotag_text, geotagTitle)
        val scheme = getString(R.string.deep_link_scheme)
        val deepLink = dgo.geotag.dynamicLink

        val share = Intent("android.intent.action.SEND")
        share.type = "text/plain"
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        share.putExtra(Intent.EXTRA_SUBJECT, subject)
        share.putExtra(Intent.EXTRA_TEXT, "$text $deepLink")
        startActivity(Intent.createChooser(share, "Share!"))
        GlobalScope.launch(Dispatchers.IO) {
            logDgoShared(route, this@BaseActivity, dgo)
        }
    }

    // Tools
    protected fun showLoginHeadsUpWhenNeeded(showCancel : Boolean = false, codeToRun: () -> Unit = {}) {
        // A temporary local profile gets a warning first, and codeToRun runs only when OK is
        // pressed. With showCancel, a Cancel button with an empty action is added, so cancelling
        // skips codeToRun. Logged-in users run codeToRun at once.
        if (dataManager.user.isLoggedTemporary) {
            showError("Just a Heads Up", "You are currently using a local profile. Logging in to TravelStorys will move all of your purchases on this device to your TravelStorys account.", negativeText = if (showCancel) getString(R.string.buttonCancel) else null, onPositive = codeToRun, onNegative = if(showCancel) {{}} else null)
        } else codeToRun()
    }
    fun showPurchasesTransferred(onClick : () -> Unit = {}) {
        showError("Purchases Transferred", "Your device purchases have been transferred to your TravelStorys account. You can now access them on any device by logging into your account.", onPositive = onClick)
    }

    /**
     * Formats a duration as h:m:ss and leaves out hours when they are zero; seconds are padded to
     * two digits but minutes are not. For example, 3725000 ms is 1 hour with 125000 ms left, which
     * is 2 minutes and 5 seconds, giving 1:2:05, and 65000 ms gives 1:05.
     */
    open fun milliSecondsToTimer(milliseconds: Long): String {
        var finalTimerString = ""
        var secondsString = ""

        // Convert total duration into time
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        val minutes = (milliseconds % (1000 * 60 * 60) / (1000 * 60)).toInt()
        val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()

        // Add hours if there
        if (hours != 0) {
            finalTimerString = "$hours:"
        }

        // Prepending 0 to seconds if it is one digit
        secondsString = if (seconds < 10) {
            "0$seconds"
        } else {
            "" + seconds
        }
        finalTimerString = "$finalTimerString$minutes:$secondsString"

        // return timer string
        return finalTimerString
    }

    /**
     * Asks only when background location is not yet granted. Either choice writes
     * backgroundNotification false with commit, which stores it synchronously. Open Settings also
     * requests the permission with request code 1.
     */
    fun requestBackgroundLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
            PackageManager.PERMISSION_GRANTED) {
            showError(title = "Background Location Recommended", content = "To enable your tour to play properly while your phone is locked, we need to use your location all the time.\n\nTravelStorys will not use your location for any purposes other than playing tour content.", negativeText = "No Thanks", positiveText = "Open Settings",
                onPositive = {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), 1)
                    editor.putBoolean("backgroundNotification", false).commit()
                },
                onNegative = {
                    println("User Denied Background Location")
                    editor.putBoolean("backgroundNotification", false).commit()
                })
        }
    }

    /**
     * WifiManager reports networkId -1 when no network is joined, so Wi-Fi that is enabled but not
     * joined returns false.
     */
    fun checkWifiOnAndConnected(): Boolean {
        val wifiMgr = getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiMgr.isWifiEnabled && wifiMgr.connectionInfo.networkId != -1
    }

    /**
     * Splits seconds into whole minutes and the remainder: 125 gives 2 min 5 sec. Hours stay in
     * the minute count, so 3725 gives 62 min 5 sec.
     */
    fun convertSecondsToString(sec: Long) : String {
        return java.lang.String.format("%d min %d sec",
            TimeUnit.SECONDS.toMinutes(sec),
            TimeUnit.SECONDS.toSeconds(sec) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(sec))
        )
    }

    // Checks whether an A2DP device is connected
    open fun isBluetoothConnected(): Boolean {
        val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
        return defaultAdapter.isEnabled && defaultAdapter.getProfileConnectionState(2) == 2
    }

    /**
     * Both values are epoch milliseconds, and the comparison is strict, so a moment exactly equal
     * to startDate or endDate counts as invalid.
     */
    fun isValid(startDate: Long, endDate: Long): Boolean {
        val dateStart = Date(startDate)
        val dateEnd = Date(endDate)
        val current = Date(Date().time)
        return current.before(dateEnd) && current.after(dateStart)
    }

    // Lifecycle
    override fun onActivityPaused(activity: Activity) {
        println("${activity.localClassName} has been paused.")
    }
    override fun onActivityResumed(activity: Activity) {
        println("${activity.localClassName} has been resumed.")
    }
    override fun onActivityStarted(activity: Activity) {
        println("${activity.localClassName} has been opened.")
    }
    override fun onActivityDestroyed(activity: Activity) {
        println("${activity.localClassName} has been closed.")
    }
    override fun onActivityStopped(activity: Activity) {
        println("${activity.localClassName} has been stopped.")
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        println("${activity.localClassName} has been created.")
    }
    /**
     * Empty placeholder that openActivity calls for the NOTHING direction.
     */
    fun nothing() {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
