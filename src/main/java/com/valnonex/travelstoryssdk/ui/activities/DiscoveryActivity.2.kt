package com.valnonex.travelstoryssdk.ui.activities

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.NumberPicker
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.play.core.review.ReviewManagerFactory
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.databinding.ActivityDiscoveryBinding
import com.valnonex.travelstoryssdk.services.PositionService
import com.valnonex.travelstoryssdk.ui.views.TutorialCutout
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class DiscoveryActivity : BaseActivity(), CoroutineScope {

    lateinit var binding: ActivityDiscoveryBinding
    private var dark: Boolean = false
    private lateinit var placesClient: PlacesClient
    private lateinit var animFadeOut: Animation
    private lateinit var animFadeIn: Animation
    private lateinit var mMessageReceiver: BroadcastReceiver
    private var lastScrollEventTime = 0L
    private val scrollDebounceTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("DiscoveryActivity", "[Discovery] onCreate")

        // Handle launch from feedback notification
        intent?.let { launchIntent ->
            if (launchIntent.getBooleanExtra("fromFeedbackNotification", false)) {
                Log.d("DiscoveryActivity", "[Discovery] Launched from feedback notification, checking for pending URL")
                val pendingUrl = sharedPrefs().getString("pending_feedback_url", null)
                if (pendingUrl != null) {
                    // The pending URL is removed before opening, so it is handled by one launch
                    // only.
                    getEditor().remove("pending_feedback_url").apply()
                    val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                    // The tour counts as active only while PositionService shows up among the
                    // running services. Int.MAX_VALUE asks for the whole list so it is never cut
                    // short.
                    val isTourActive = activityManager.getRunningServices(Int.MAX_VALUE)
                        .any { it.service.className == PositionService::class.java.name }
                    Log.d("DiscoveryActivity", "[Discovery] Tour active: $isTourActive")
                    // With a tour running, the web view opens at once. Otherwise it opens after
                    // 500 ms, with the second openActivity argument set to true.
                    if (isTourActive) {
                        val mapBundle = mapOf("url" to pendingUrl) as Map<String, Serializable>
                        openActivity(WebViewActivity::class.java, false, 0, mapBundle)
                    } else {
                        // Open the webview after a short delay
                        Handler(Looper.getMainLooper()).postDelayed({
                            val mapBundle = mapOf("url" to pendingUrl) as Map<String, Serializable>
                            openActivity(WebViewActivity::class.java, true, 0, mapBundle)
                        }, 500)
                    }
                }
            }
        }

        //animations
        animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast)
        animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast)

        //check for night mode
        if (getCurrentNightMode()){
            // The theme is set before the layout is inflated below, so the inflated views use the
            // dark or light theme.
            setTheme(R.style.AppThemeDark)
            dark = true
        } else {
            setTheme(R.style.AppTheme)
            dark = false
        }
        //set job
        setMasterJob(Job())

        //ui inflation
        binding = ActivityDiscoveryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This reads the night mask from the resource configuration. It is separate from
        // getCurrentNightMode(), which picks the theme.
        val currentNightMode = this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        //set up sounds
        if (sharedPrefs().getString("music", "") == ""){
            getEditor().putString("music", "on").commit()
        }

        //set up action bar
        val tool: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(tool)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        
        //set up places search
        setUpSearch()

        //MAP
        setupMapView(savedInstanceState)

        //check for deep links
        if (getDeepLinkRoute() != ""){
            launchRoute()
        }

        //receive review broadcast
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
            // Extract data included in the Intent
                val message = intent.getStringExtra("message")
                val email = intent.getStringExtra("email")
                val rating = intent.getStringExtra("rating")
                val submitted = intent.getStringExtra("submitted")
                val tutorialStep2 = intent.getBooleanExtra("tutorialStep2", false)
                val message3 = intent.getBooleanExtra("playTutorial", false)
                val googlePlay = intent.getBooleanExtra("googlePlay", false)
                
                // The review flow is launched only when the request succeeds. Any exception it
                // throws is printed rather than thrown.
                if (googlePlay) {
                    val manager = ReviewManagerFactory.create(this@DiscoveryActivity)
                    val request = manager.requestReviewFlow()
                    request.addOnCompleteListener { task ->
                        try {
                            if (task.isSuccessful) {
                                val reviewInfo = task.result
                                val flow = manager.launchReviewFlow(this@DiscoveryActivity, reviewInfo)
                                flow.addOnCompleteListener { task2 ->
                                    // Nothing to do when the review flow finishes
                                }
                            }
                        } catch (e: Exception){
                            println("IN APP REVIEW EXCEPTION: $e")
                        }
                    }
                }
                
                //tutorial step 2 finished
                if (tutorialStep2){
                    val blip4 = findViewById<View>(R.id.tutorial_Download)
                    val blip5 = findViewById<View>(R.id.tutorial_Downloading)
                    val blip6 = findViewById<View>(R.id.blip5)
                    blip4?.startAnimation(animFadeOut)
                    blip4?.visibility = View.GONE
                    blip5?.visibility = View.VISIBLE
                    blip6?.visibility = View.VISIBLE
                    blip5?.startAnimation(animFadeIn)
                    getEditor().putString("discoveryTutorial", "step3")
                    val blip = Intent("step3")
                    blip.putExtra("blip", false)
                    LocalBroadcastManager.getInstance(this@DiscoveryActivity).sendBroadcast(blip)
                }

                // playTutorial marks the tutorial done, sends the same "step3" broadcast with blip
                // false, and shows the done overlay.
                if (message3){
                    getEditor().putBoolean("tutorial", true).commit()
                    binding.viewPort.visibility = View.GONE
                    binding.tutorialBeginTour.startAnimation(animFadeOut)
                    binding.tutorialBeginTour.visibility = View.GONE
                    binding.tutorialStep2.visibility = View.GONE
                    binding.tutorialStep3.visibility = View.GONE
                    val blip = Intent("step3")
                    blip.putExtra("blip", false)
                    LocalBroadcastManager.getInstance(this@DiscoveryActivity).sendBroadcast(blip)
                    binding.tutorialDoneBg.visibility = View.VISIBLE
                    binding.tutorialDoneBg.startAnimation(animFadeIn)
                    binding.tutorialDone.visibility = View.VISIBLE
                    binding.tutorialDone.startAnimation(animFadeIn)
                    // The nearby list loads after 500 ms, and the done overlay is hidden after
                    // 3000 ms.
                    Handler().postDelayed ({
                        setUpListView("nearby")
                    }, 500)
                    Handler().postDelayed ({
                        binding.tutorialDone.startAnimation(animFadeOut)
                        binding.tutorialDoneBg.startAnimation(animFadeOut)
                        binding.tutorialDone.visibility = View.GONE
                        binding.tutorialDoneBg.visibility = View.GONE
                    }, 3000)
                    TravelStorys.instance.reportEvent(
                        action = "tutorial_complete",
                        context =this@DiscoveryActivity
                    )
                }
                
                if (message != null || email != null || rating != null && submitted == "true") {
                    runBlocking(Dispatchers.IO) {
                    }
                }
                if (submitted != null && submitted == "false") {
                }
            }
        }
        
        //set up list view
        binding.nearby.setImageResource(R.drawable.ic_nearby)
        getEditor().putString("lastActive", "nearby").apply()

        // Every extra read in mMessageReceiver arrives through broadcasts with the "review"
        // action.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter("review"))

        //set up logo
        when (currentNightMode){
            Configuration.UI_MODE_NIGHT_NO -> {
                // Night mode is not active, we're using the light theme
                binding.tsgLogoHeader.setImageResource(R.drawable.libubble)
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                // Night mode is active, we're using dark theme
                binding.tsgLogoHeader.setImageResource(R.drawable.libubble_w)
                }
        }

        //check for notification route
        if (sharedPrefs().getString("notification_route", "") != ""){
            val mapBundle = mapOf("routeKey" to sharedPrefs().getString("notification_route", ""),
                "distance" to "--") as Map<String, Serializable>
            openActivity(PreviewActivity::class.java, true, 0, mapBundle)
            // The notification route is cleared after opening, so it opens only once. An empty
            // string means there is none.
            sharedPrefs().edit().putString("notification_route", "").commit()
        }

        //check for notification URL
        if (sharedPrefs().getString("notification_url", "") != ""){
            val url: String = sharedPrefs().getString("notification_url", "")!!
            openActivity(WebViewActivity::class.java, true, 0, mapOf("url" to url))
            // The notification URL is cleared the same way after the web view is opened.
            sharedPrefs().edit().putString("notification_url", "").commit()
        }
        
        //check for accessibility capability
        if (getAccessibilityManager().isTouchExplorationEnabled){
            getEditor().putBoolean("tutorial", true).commit()
            getEditor().putString("music", "off").commit()
        }

        //tutorial
        if (!sharedPrefs().getBoolean("tutorial", false)){
            binding.tutorialFindATour.visibility = View.VISIBLE
            binding.tutorialFindATour.startAnimation(animFadeIn)
            binding.tutorialStep1.visibility = View.VISIBLE
            // The cutout drawable is drawn over the whole view port around tutorialStep1. Making
            // it clickable lets it take touches meant for the views beneath.
            binding.viewPort.setImageDrawable(TutorialCutout(this, binding.tutorialStep1, dark))
            binding.viewPort.setClickable(true)

            binding.blip1.visibility = View.VISIBLE
            binding.blip2.visibility = View.VISIBLE
            binding.blip3.visibility = View.VISIBLE

            getEditor().putString("discoveryTutorial", "step1").commit()

            sendScreen("Tutorial")
            TravelStorys.instance.reportEvent(
                action = "tutorial_begin",
                context =this
            )
        } else {
            binding.viewPort.visibility = View.GONE

            sendScreen("Discovery")
        }

        //scroll listener
        val scrollListener = object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val currentTime = System.currentTimeMillis()
                // scrollDebounceTime is 0, so the strict > drops only events that fall in the same
                // millisecond as the last accepted one.
                if (currentTime - lastScrollEventTime > scrollDebounceTime) {
                    lastScrollEventTime = currentTime
                    // The scroll job runs only while the nearby list is the active one; lastActive
                    // is set to "nearby" above.
                    if (sharedPrefs().getString("lastActive", "") == "nearby") {
                        GlobalScope.launch (Dispatchers.IO) {
                            scrollStateChangedJob(this@DiscoveryActivity)
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        }
        binding.routeListView.addOnScrollListener(scrollListener)

        val applicationInfo: ApplicationInfo = applicationContext.packageManager.getApplicationInfo(applicationContext.packageName,
            PackageManager.GET_META_DATA)
        // The Places key is read from the manifest meta-data under the Maps API key name.
        val apiKey = applicationInfo.metaData.getString("com.google.android.geo.API_KEY").toString()

        // Places must be initialized before createClient and before the autocomplete fragments are
        // used.
        Places.initialize(applicationContext, apiKey)

        // Create a new PlacesClient instance
        placesClient = Places.createClient(this@DiscoveryActivity)

        // Both fragments are cast straight away, so the layout must contain both ids as
        // AutocompleteSupportFragment.
        val autocompleteFragment = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment
        val autocompleteFragment2 = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment2) as AutocompleteSupportFragment

        // set hints of the places search bars
        autocompleteFragment.setHint("Starting Point")
        autocompleteFragment2.setHint("Destination")

        // The Places widget's input field id is looked up by name. A result of 0 means it was not
        // found, and the text colour is then left alone.
        val id = resources.getIdentifier("places_autocomplete_search_input", "id", packageName)

        // text color of the search inputs follows the theme
        if (dark){
            if (id != 0) {
                val editText = autocompleteFragment.view?.findViewById<EditText>(id)
                editText?.setTextColor(ContextCompat.getColor(this, R.color.textColorDark))
                val editText2 = autocompleteFragment2.view?.findViewById<EditText>(id)
                editText2?.setTextColor(ContextCompat.getColor(this, R.color.textColorDark))
            }
        } else {
            if (id != 0) {
                val editText = autocompleteFragment.view?.findViewById<EditText>(id)
                editText?.setTextColor(ContextCompat.getColor(this, R.color.textColor))
                val editText2 = autocompleteFragment2.view?.findViewById<EditText>(id)
                editText2?.setTextColor(ContextCompat.getColor(this, R.color.textColor))
            }
        }

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(
            listOf(
                Place.Field.NAME,
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG
            )
        )
        autocompleteFragment2.setPlaceFields(
            listOf(
                Place.Field.NAME,
                Place.Field.ADDRESS,
                Place.Field.LAT_LNG
            )
        )

        //restrict search results to the US
        autocompleteFragment.setCountry("US")
        autocompleteFragment2.setCountry("US")

        // Listeners for the selected places
        autocompleteFragment.setOnPlaceSelectedListener(
            startPlaceListener(
                autocompleteFragment,
                this
            )
        )
        autocompleteFragment2.setOnPlaceSelectedListener(
            destinationPlaceListener(
                autocompleteFragment2,
                this
            )
        )

        //itinerary distance picker
        val picker = findViewById<NumberPicker>(R.id.itinDist)
        // The range 0..19 must match the 20 labels built below, because displayedValues needs one
        // entry per value.
        picker.minValue = 0
        picker.maxValue = 19
        val displayedValue = ArrayList<String>()
        (1..20).forEach {
            displayedValue.add("${it*5} miles")
        }

        picker.displayedValues = displayedValue.toTypedArray()

        picker.setOnValueChangedListener { _, _, newVal ->
            val distance = displayedValue[newVal].filter { it.isDigit() }.toFloat()
            getEditor().putFloat("itin_dist", distance).commit()
        }

        val branch = sharedPrefs().getString("branch", "")
        if (branch != "" && branch != null) {
            handleDynamicLinks(Uri.parse(branch))
            // The stored branch link is handled once, then cleared to an empty string.
            sharedPrefs().edit().putString("branch", "").commit()
        }

        val isLoggedIn = Preferences(context = this).getUser().isLoggedIn
        val forceLogin = remoteConfig.getBoolean("forced_log_in")
        // Login is forced only when the remote flag is on, the user is not logged in, and the
        // tutorial is already finished.
        if (!isLoggedIn && forceLogin && sharedPrefs().getBoolean("tutorial", false)) openActivity(
            LoginActivity::class.java, true, 0, mapOf("accountSkip" to true)
        )
    }
}
