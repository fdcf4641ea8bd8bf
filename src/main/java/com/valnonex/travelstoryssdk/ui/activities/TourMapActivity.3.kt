package com.valnonex.travelstoryssdk.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.ads.AdRequest
import com.squareup.picasso.Picasso
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.manager.AudioManager
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.data.model.Advertisement
import com.valnonex.travelstoryssdk.data.model.Asset
import com.valnonex.travelstoryssdk.data.model.Basemap
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.IndoorMap
import com.valnonex.travelstoryssdk.data.model.Organization
import com.valnonex.travelstoryssdk.data.model.Track
import com.valnonex.travelstoryssdk.databinding.ActivityTourMapBinding
import com.valnonex.travelstoryssdk.services.PositionService
import com.valnonex.travelstoryssdk.ui.controllers.RouteMapController
import com.valnonex.travelstoryssdk.ui.views.FloorSelectorView

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.altbeacon.beacon.BeaconConsumer

class TourMapActivity : BaseActivity(), CoroutineScope, BeaconConsumer, SensorEventListener {
    private var liteTour = false
    private var dark = false
    private var hotelId = ""
    private var hotelExpired = false
    private var centerMap = false
    private lateinit var outdoorTags: List<Geotag>
    lateinit var beaconTags: List<Geotag>
    private var masterJob: Job? = null
    lateinit var audioManager: AudioManager
    private var showAd = false
    var bannerAds: List<Advertisement> = emptyList()
    private var interstitialAds: List<Advertisement> = emptyList()
    private val adTimer = Timer()

    // Indoor maps support
    private var indoorSorted: List<IndoorMap>? = null

    private var mapType = MapType.OUTDOOR
    private lateinit var routeMapController: RouteMapController
    private var showingIndoor = false
    private var beaconTour = false

    // Sensors
    private lateinit var sensorManager: SensorManager
    private var sensors: Sensor? = null

    private var trackTourTitleOverride = ""
    private var trackIntroTitleOverride = ""

    lateinit var advertisements: List<Asset>
    var org: Organization? = null
    lateinit var track: Track

    companion object {}

    enum class MapType {
        HYBRID, OUTDOOR, INDOOR
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A theme must be set before super.onCreate so the window is built with it. It is then
        // replaced according to night mode.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        application.registerActivityLifecycleCallbacks(this)

        if (currentNightMode) {
            setTheme(R.style.AppThemeDark)
            dark = true
        } else {
            setTheme(R.style.AppTheme)
            dark = false
        }

        // Cleared on every creation of this screen. commit writes synchronously.
        editor.putBoolean("backgroundNotificationBack",false).commit()

        // The "" default means an absent key yields an empty string, not null.
        hotelId = sharedPrefs().getString("hotelId", "")!!
        hotelExpired = sharedPrefs().getBoolean("hotelExpired", false)

        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        sensors = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)

        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                val message = intent.getStringExtra("message")
                val geotagLocation = intent.getStringExtra("coordinates")
                val geotag = intent.getIntExtra("geotag", 0)
                if (message != null) {
                    // The switched guard makes only the first "switchLocation" message act.
                    if (message == "switchLocation" && !switched) {
                        switchLocation()
                        switched = true
                    }
                    if (message == "mapClicked" || message == "mapPanned") {
                        centerMap = false
                        binding.findMe.setVisibility(View.VISIBLE)
                    }
                    if (message == "mapClicked") {
                        binding.directions.setVisibility(View.GONE)
                    }
                    if (message == "openGeotag") {
                        val geoTagId = intent.getStringExtra("geotagId")
                        // The id is compared as text against each geotag's id.toString(). With no
                        // match, nothing opens.
                        val geotag =
                            route!!.geotags.firstOrNull { geotag: Geotag -> geotag.id.toString() == geoTagId }
                        if (geotag != null) {
                            dismissDialogs()
                            openActivity(
                                TourGeotagActivity::class.java,
                                true,
                                0,
                                mapOf("routeKey" to route!!.routeKey, "geotag" to geotag)
                            )
                        }
                    }
                    if (message == "openRating") {
                        // The prompt appears only while "<routeId>_ratingGiven" is unset. Both
                        // buttons set "_ratingsTriggered", which onCreate resets to false for the
                        // route.
                        if (!sharedPrefs().getBoolean("${route!!.route.id}_ratingGiven", false)) {
                            showError("Enjoying the tour?",
                                "Please take a moment to rate your experience.","Not yet","Rate Now", {
                                    editor.putBoolean("${route!!.route.id}_ratingsTriggered", true).commit()
                                    openActivity(
                                        TourFeedbackActivity::class.java,
                                        true,
                                        0,
                                        mapOf("routeId" to route!!.routeKey, "stars" to true)
                                    )
                                }, {
                                    editor.putBoolean("${route!!.route.id}_ratingsTriggered", true).commit()
                                })
                        }
                    }
                    if (message == "visitorTrackingCompletion") {
                        updateProgressButton()
                        val title = intent.getStringExtra("title") ?: "Congratulations!"
                        val content =
                            intent.getStringExtra("content") ?: "You've reached the completion threshold!"
                        // hasCompletionist defaults to true, so a broadcast without it shows the
                        // plain OK dialog.
                        val hasCompletionist = intent.getBooleanExtra("hasCompletionist", true)


                        if(hasCompletionist){
                            showError(title, content, null, "OK", { updateProgressButton() })
                        }else{
                            // The remote config flag decides whether a "Maybe Later" choice is
                            // offered alongside Register.
                            if(remoteConfig.getBoolean("visitor_tracking_skip")){
                                showError(title,content,"Maybe Later","Register",{
                                    openActivity(
                                        TourCompletionActivity::class.java,
                                        true,
                                        0,
                                        mapOf("routeId" to route!!.route.id)
                                    )
                                })
                            }else{
                                showError(title,content,null,"Register",{
                                    openActivity(
                                        TourCompletionActivity::class.java,
                                        true,
                                        0,
                                        mapOf("routeId" to route!!.route.id)
                                    )
                                })
                            }
                        }
                    }
                }
                // A "geotag" extra of 0 counts as absent. The first pass clears the playing marker
                // from the geotag now playing, and the second sets it on the new one. Keep this
                // order so that when both ids match, the marker ends up shown.
                if (geotag != 0 && message == null) {
                    // Handle playing status
                    if(this@TourMapActivity::audioManager.isInitialized) {
                        if (audioManager.playing) {
                            for (child in binding.contentPanel.children) {
                                if (child.tag is Geotag &&
                                    (child.tag as Geotag).id == audioManager.currentGeotagID
                                ) {
                                    child.findViewById<View>(R.id.playing)?.visibility = View.GONE
                                    child.findViewById<View>(R.id.geotagPin)?.visibility = View.VISIBLE
                                    break
                                }
                            }
                            for (child in binding.contentPanel.children) {
                                if (child.tag is Geotag && (child.tag as Geotag).id == geotag) {
                                    child.findViewById<View>(R.id.playing)?.visibility = View.VISIBLE
                                    child.findViewById<View>(R.id.geotagPin)?.visibility = View.GONE
                                    break
                                }
                            }
                        }
                    }
                }
                // Geotags are matched by exact text "lat,lng" built with toString, e.g. 44.05 and
                // -123.09 give "44.05,-123.09". A beacon match hides directions. An outdoor match
                // shows them with a slide-in unless the route is text_only. The outdoor loop runs
                // second, so it wins if a location appears in both lists.
                if (message == null && geotagLocation != null && geotagLocation.isNotEmpty()) {
                    currentGeotag = geotagLocation
                    if (this@TourMapActivity::beaconTags.isInitialized && beaconTags!!.isNotEmpty()) {
                        for (tag in beaconTags!!) {
                            val tagGeoLoc = tag.lat.toString() + "," + tag.lng.toString()
                            if (tagGeoLoc == currentGeotag) {
                                binding.directions.visibility = View.GONE
                            }
                        }
                    }
                    if (this@TourMapActivity::outdoorTags.isInitialized && outdoorTags!!.isNotEmpty()) {
                        for (tag in outdoorTags!!) {
                            val tagGeoLoc = tag.lat.toString() + "," + tag.lng.toString()
                            if (tagGeoLoc == currentGeotag && route!!.route.flags != "text_only") {
                                binding.directions.visibility = View.VISIBLE
                                val slideLeft = AnimationUtils.loadAnimation(
                                    this@TourMapActivity, R.anim.slide_left
                                )
                                binding.directions.startAnimation(slideLeft)
                            }
                        }
                    }
                }
            }
        }

        // The same receiver listens for two actions on the local broadcast bus. Intents with other
        // actions never reach it.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mMessageReceiver, IntentFilter("switchLocation"))

        LocalBroadcastManager.getInstance(this).registerReceiver(
            mMessageReceiver,
            IntentFilter("visitorTrackingCompletion")
        )

        // Create and set the view into the interface
        binding = ActivityTourMapBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)

        masterJob = Job()

        val b = binding
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val routeId = getStringParam("routeKey")
        val liteTag = getStringParam("liteTags")

        Log.d("TourMapActivity", "liteTag: $liteTag")

        // liteTags is a comma-separated list, e.g. "12,15" gives ["12","15"]. The lite flag is
        // stored in prefs for other screens.
        if (liteTag.isNotEmpty()) {
            liteTags = getStringParam("liteTags").split(",")
            liteTour = true
            editor.putBoolean("liteTour", true).commit()
        } else {
            liteTags = emptyList()
            binding.buyNowBtn.visibility = View.GONE
            editor.putBoolean("liteTour", false).commit()
        }

        // When the route is not already cached, this branch always returns, so none of the setup
        // below runs for that launch.
        val selectedRoute = Data.getInstance().routes[routeId]
        if (selectedRoute == null) {
            try {
                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        loadRoute(this@TourMapActivity, routeId)
                    }
                }
                route = Data.getInstance().routes[routeId]!!
            } catch (e2: Exception) {
                // The route is not available, so the screen is closed
                finish()
            }
            return
        }
        route = selectedRoute

        // Per-route rating and trigger counters start fresh each time this screen opens.
        editor.putBoolean("${route!!.route.id}_ratingsTriggered", false).commit()
        editor.putInt("${route!!.route.id}_numGeotagTriggered", 0).commit()
        trackId = getStringParam("trackId")
        val liveTracks: MutableList<Track> = ArrayList()
        for (track in route!!.tracks) {
            if (track.live && track.checkDates()) {
                liveTracks.add(track)
            }
        }
        // Track choice: with no trackId, the first live track. Otherwise the live track whose id
        // matches, then the first live track, then the route's first track. A live track must be
        // flagged live and pass checkDates(). If no track is live, route.tracks must not be empty,
        // or indexing throws.
        track = if (trackId == "" && liveTracks.size > 0) {
            liveTracks[0]
        } else {
            liveTracks.firstOrNull { track: Track -> track.id.toString() == trackId }
                ?: if (liveTracks.size > 0) liveTracks[0] else route!!.tracks[0]
        }
        if (track == null) {
            track = if (liveTracks.size > 0) {
                liveTracks[0]
            } else {
                route!!.tracks[0]
            }
        }
        // trackId is rewritten to the chosen track, so a stale or unknown id is replaced.
        trackId = track.id.toString()
        // A positive track.org selects that organization. Otherwise the route's firstOrg is used.
        // org stays null when no id in route.orgs matches.
        org = if (track.org > 0) {
            route!!.orgs.firstOrNull { it.id ==  track.org }
        } else {
            route!!.orgs.firstOrNull{ it.id == route!!.route.firstOrg }
        }
        // A single-space kmlBanner hides the banner but leaves closeKML as it was. An empty one
        // hides both. Any other text shows it as one marquee line, which needs isSelected to
        // scroll.
        if(track.kmlBanner != " ") {
            if (track.kmlBanner != "") {
                b.banner2.visibility = View.VISIBLE
                b.closeKML.visibility = View.VISIBLE
                b.banner2.text = track.kmlBanner
                b.banner2.isSingleLine = true
                b.banner2.isSelected = true
            } else {
                b.closeKML.visibility = View.GONE
                b.banner2.visibility = View.GONE
            }
        } else {
            b.banner2.visibility = View.GONE
        }
        // This runs after the KML banner handling, so in a lite tour the lite text always replaces
        // any KML banner.
        if (liteTour) {
            b.banner2.text = "Tap any colored geotag to listen for free.\nTap the button below to purchase the full experience."
            b.banner2.visibility = View.VISIBLE
            b.moreOptionsButton.visibility = View.GONE
            b.compass.visibility = View.GONE
            b.buttonList.visibility = View.GONE
            b.banner.visibility = View.GONE
            b.buttonSponsors.visibility = View.GONE
            b.closeKML.visibility = View.VISIBLE
        }
        // Preview image of the tour
        var imageUrl: String? = null
        // Only the first preview_image among the on-demand assets is used.
        for (asset in route!!.assets.ondemand) {
            if (asset.type == "preview_image") {
                imageUrl = asset.url
                break
            }
        }
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        val height = size.y
        if (imageUrl != null) {
            // The image is scaled to the screen size and center-cropped. The current drawable is
            // the placeholder, so the view is not blanked while loading.
            Picasso.get()
                .load(imageUrl)
                .resize(width, height)
                .centerCrop()
                .placeholder(b.previewImage1.drawable)
                .into(b.previewImage1)
        }
        audioManager = AudioManager.getInstance(this)

        // Set the Position Service Track
        PositionService.setTrack(route!!, track!!)
        if (liteTour)
            PositionService.setLiteTags(liteTags)

        PositionService.setLiteTags(liteTags)


        // handle the tour titles
        trackTourTitleOverride = if (track!!.overrideTourTitle != null) {
            if (track!!.overrideTourTitle!!.length == 0) {
                route!!.route.title
            } else {
                track!!.overrideTourTitle!!
            }
        } else {
            route!!.route.title
        }
        trackIntroTitleOverride = if (track!!.overrideIntroTitle != null) {
            if (track!!.overrideIntroTitle!!.length == 0) {
                "Introduction"
            } else {
                track!!.overrideIntroTitle!!
            }
        } else {
            "Introduction"
        }
        b.toolbarTitle.text = trackTourTitleOverride
        b.toolbarSubtitle.text = track!!.title

        // Donate prompt of the organization
        if (org != null) {
            // The connect banner is applied after the donate prompt, so with overrideConnect and
            // non-empty text it takes precedence.
            if (org!!.donatePrompt != null && org!!.donatePrompt!!.length > 0) {
                b.banner.setText(org!!.donatePrompt)
            }
        }

        if (track!!.overrideConnect) {
            if (track!!.connectBanner != null && track!!.connectBanner!!.length > 0) {
                b.banner.text = track!!.connectBanner
            }
        }




        // Copy and shuffle all fun facts
        val funFactAssets: MutableList<Asset> = ArrayList()
        // Only live fun_fact assets are kept, shuffled once per screen creation. The button hides
        // when there are none.
        for (asset in route!!.assets.route) {
            if (asset.type == "fun_fact" && asset.live) {
                funFactAssets.add(asset)
            }
        }
        funFacts = funFactAssets.shuffled()
        b.funFactsButton.visibility = if (funFacts.isEmpty()) View.GONE else View.VISIBLE

        b.infoButton.visibility = View.GONE
        // Hide info button if no geotag is set as aboutTag
        if(track!!.aboutTag != 0){
            b.infoButton.visibility = View.VISIBLE
        }else{
            if(route!!.route.aboutTagId != 0){
                b.infoButton.visibility = View.VISIBLE
            }
        }
        // Check if we have beacons...
        beaconTags = route!!.geotags.filter { it.triggerMode == "BEACON" && it.live && it.track == track!!.id }
        beaconTags!!.sortedBy { it.id }
        for (b1 in beaconTags!!) {
            println("Beacon ID: " + b1.beacon)
        }
        val tagIfAbout = route!!.geotags.firstOrNull { it.id == track!!.aboutTag }
        indoorSorted = route!!.indoorMaps.sortedBy { it.floor }
        // The about tag is excluded from outdoor pins by title, so every geotag sharing that title
        // is dropped. Without an about tag, tags titled "More Information" are dropped instead.
        outdoorTags = if(tagIfAbout != null) {
            route!!.geotags.filter { it.triggerMode != "BEACON" && it.live && it.track == track!!.id && it.title != tagIfAbout?.title }
        }else{
            route!!.geotags.filter { it.triggerMode != "BEACON" && it.live && it.track == track!!.id && it.title != "More Information" }
        }


        // Beacon and outdoor tags together give HYBRID, beacons alone give INDOOR, and anything
        // else gives OUTDOOR, including a track with no tags at all.
        mapType = if ((!beaconTags.isEmpty() && !outdoorTags!!.isEmpty())) {
            showingIndoor = false
            MapType.HYBRID
        } else if (!beaconTags.isEmpty() && outdoorTags!!.isEmpty()) {
            mapType = MapType.INDOOR
            showingIndoor = true
            beaconTour = true
            b.insideButton.visibility = View.GONE
            b.floorSelectorView.visibility = View.GONE
            if (indoorSorted!!.size > 0) {
                b.floorSelectorView.visibility = View.VISIBLE
                for (map in indoorSorted!!) {
                    // Only the map whose floor equals the selector's current level labels the
                    // selector text.
                    if (b.floorSelectorView.level == map.floor) {
                        b.floorSelectorView.findViewById<View>(R.id.floorSelector)
                            ?.findViewById<TextView>(R.id.floorText)?.text = map.floorName
                    }
                }
            }
            MapType.INDOOR
        } else {
            showingIndoor = false
            MapType.OUTDOOR
        }



        PositionService.debugLog("There are ${beaconTags.size} beacon tags on this tour.")
        // debugging
        debugLog()
        // The inside button exists only for HYBRID tours, where switchLocation toggles between
        // indoor and outdoor.
        b.insideButton.visibility = if (mapType == MapType.HYBRID) View.VISIBLE else View.GONE
        b.insideButton.setOnClickListener {
            switchLocation()
        }

        b.floorSelectorView.setOnFloorChangeListener(object :
            FloorSelectorView.OnFloorChangeListener {
            override fun onFloorChange(floor: Int) {
                if(floor!= b.floorSelectorView.minLevel )
                    showMap(false)
                 else
                    showMap(false)
            }
        })
        b.mediaProgressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Seeking happens only when the thumb is released, so dragging does not restart
                // audio repeatedly.
                if (seekBar != null) {
                    audioManager.setPosition(seekBar.progress)
                }
            }
        })
        b.mediaProgressBar2.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    audioManager.setPosition(seekBar.progress)
                }
            }
        })
        // 15 px of horizontal padding on each side.
        b.mediaProgressBar.setPadding(20 - 5, 0, 20 - 5, 0)

        // set the loading title
        b.loadingTitle.text = trackTourTitleOverride
        b.subtitleLoading.text = route!!.route.subtitle

        // Animation Stuff...
        animateCircle()
        b.loadingView.visibility = View.VISIBLE

        updateProgressButton()

        workFlow()

        // Setup MAP Stuff
        setupMapView(savedInstanceState)
        sendScreen("TourMap")
        analyticsTrack("tour_selected", mapOf("route_name" to route!!.route.title))

        GlobalScope.launch(Dispatchers.IO) {
            prefetchTourData()
        }

        if (route!!.mapOverlays.size > 0) {
            println("[INDOOR] CONSTRAINTS: " + (route!!.mapOverlays[0] as Basemap).constraints)
        }

        // Floors are sorted, so min and max come from the ends. For floors -1, 0 and 2, the range
        // is -1..2. The initial indoor floor instead uses indoorMaps[0] in route order.
        if (route!!.indoorMaps.size > 0) {
            println("[INDOOR] There are ${route!!.indoorMaps.size} indoor maps on this tour.")
            binding.floorSelectorView.setFloors(indoorSorted)
            println("[INDOOR]: {${indoorSorted}}")
            binding.floorSelectorView.minLevel = indoorSorted!!.first().floor
            binding.floorSelectorView.maxLevel = indoorSorted!!.last().floor
            if (mapType == MapType.INDOOR)
                // routeMapController is only usable after setupMapView above, so this must stay
                // after that call.
                routeMapController.setInitIndoorFloor(route!!.indoorMaps[0].floor)
        }
        binding.findMe.visibility = View.VISIBLE

        // Do Not Interrupt is enabled for organization 74 and for text-only tours
        if (route!!.route.firstOrg == 74 || route!!.route.flags == "text_only") {
            PositionService.debugLog(
                "Do Not Interrupt is enabled."
            )
            binding.root.findViewById<View>(R.id.playAll)?.visibility = View.GONE
        } else
            PositionService.debugLog(
                "Do Not Interrupt is disabled."
            )


        // Each icon has a light and a dark variant, chosen by night mode.
        if (!currentNightMode) {
            b.buttonBack.setImageResource(R.drawable.ic_back)
            b.buttonSponsors.setImageResource(R.drawable.ic_people)
            b.funFactsButton.setImageResource(R.drawable.ica_funfacts)
            b.infoButton.setImageResource(R.drawable.ica_info)
            b.findMe.setImageResource(R.drawable.ica_findme)
            b.buttonSatellite.setImageResource(R.drawable.ica_satellite)
            b.moreOptionsButton.setImageResource(R.drawable.ic_more)
            b.root.findViewById<ImageView>(R.id.closeMoreOptions)?.setImageResource(R.drawable.ic_close_arrow_more_options)
            b.root.findViewById<ImageView>(R.id.playAll)?.setImageResource(R.drawable.ic_playall_b)
            b.root.findViewById<ImageView>(R.id.favorite)?.setImageResource(R.drawable.ic_favorite_outline)
            b.directions.setImageResource(R.drawable.ic_directions)
        } else {
            b.directions.setImageResource(R.drawable.ic_directions_w)
            b.buttonBack.setImageResource(R.drawable.ic_back_w)
            b.buttonSponsors.setImageResource(R.drawable.ic_people_w)
            b.funFactsButton.setImageResource(R.drawable.ica_funfacts_dark)
            b.infoButton.setImageResource(R.drawable.ica_info_w)
            b.findMe.setImageResource(R.drawable.ica_findme_w)
            b.buttonSatellite.setImageResource(R.drawable.ica_satellite_w)
            b.moreOptionsButton.setImageResource(R.drawable.ic_more_w)
            b.root.findViewById<ImageView>(R.id.closeMoreOptions)?.setImageResource(R.drawable.ic_close_arrow_more_options_w)
            b.root.findViewById<ImageView>(R.id.playAll)?.setImageResource(R.drawable.ic_play_all)
            b.root.findViewById<ImageView>(R.id.favorite)?.setImageResource(R.drawable.ic_favorite_outline_w)
        }

        // Get all advertisements and randomly show on map
        advertisements = route!!.assets.route.filter { it.type == "ad_image" }

        // A null and an empty advertisement list are treated alike. Otherwise only live banner and
        // interstitial ads are kept.
        route!!.advertisements.let { adList ->
            if (adList.isNullOrEmpty()) {
                when {
                    adList == null -> {
                        Log.d("Advertisements", "No advertisements found (route.advertisements is null).")
                    }

                    adList.isEmpty() -> {
                        Log.d("Advertisements", "No advertisements found (route.advertisements is empty).")
                    }
                }
                bannerAds = emptyList()
                interstitialAds = emptyList()
            } else {
                Log.d("Advertisements", "Route contains advertisements.")
                bannerAds = adList.filter { t: Advertisement -> t.type == "banner" && t.live }
                interstitialAds = adList.filter { t: Advertisement -> t.type == "interstitial" && t.live }
            }
            Log.d("Advertisements", "Banner Ads: ${bannerAds.size}")
        }

        var adBannerAsset: Asset? = null;
        if (bannerAds!!.isNotEmpty()) {
            binding.bannerAd.visibility = View.VISIBLE
            binding.adView.visibility = View.GONE
            binding.adBanner.visibility = View.VISIBLE
            for (ad in bannerAds!!) {
                Log.d("Advertisements", "Banner Ad: $ad")
            }
            // Fires immediately and then every 30000 ms on the timer thread. UI work is posted
            // with runOnUiThread. With more than one ad, the loop never picks the current ad twice
            // in a row. With exactly one, it repeats.
            adTimer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    if (bannerAds.isNotEmpty()) {
                        var tempAd: Advertisement
                        do {
                            tempAd = bannerAds.random()
                        } while (bannerAds.size > 1 && tempAd == currentBannerAd)
                        currentBannerAd = tempAd
                        // The banner is matched to a route asset by URL and loaded from its local
                        // file. With no matching asset or no local path, the previous image stays.
                        adBannerAsset = route!!.assets.route.firstOrNull { it.url == currentBannerAd?.image }
                        adBannerAsset?.let { asset ->
                            runOnUiThread {
                                FileManager.getInstance(this@TourMapActivity)
                                    .getPathOrNull(asset)?.let { path ->
                                        Picasso.get().load("file://" + path)
                                            .placeholder(binding.bannerAd.drawable)
                                            .into(binding.bannerAd)
                                    }
                            }
                        }
                    }
                }
            }, 0, 30000) // Change ad every 30 seconds
        } else {
            binding.bannerAd.visibility = View.GONE
        }

        val sdbannerAsset = adBannerAsset
        val bAd = sharedPrefs().getString("hotelAdBanner","")
        val fAd = sharedPrefs().getString("hotelAdIntFg","")
        val bgAd = sharedPrefs().getString("hotelAdIntBg","")
        val hotelRoutes = (sharedPrefs().getString("hotelRoutes","")) ?.split(",")

        // The hotel ad images replace route ads only when this route's key appears in the
        // comma-separated hotelRoutes list.
        if(hotelRoutes?.contains(route!!.routeKey) == true){
            if (bAd != "") {
                Picasso.get()
                    .load(bAd)
                    .placeholder(binding.bannerAd.drawable)
                    .into(binding.bannerAd)
                binding.adBanner.visibility = View.VISIBLE
            }
            if (fAd != "") {
                Picasso.get()
                    .load(bgAd)
                    .placeholder(binding.adBg.drawable)
                    .into(binding.adBg)

                Picasso.get()
                    .load(fAd)
                    .placeholder(binding.adFg.drawable)
                    .into(binding.adFg)
                showAd = true
            }
        } else {
            // The network banner is requested only for non-hotel routes that enable ads. It hides
            // the local banner image.
            if (route!!.route.enableAds) {
                val adRequest: AdRequest = AdRequest.Builder().build()
                binding.adView.loadAd(adRequest)
                binding.bannerAd.visibility = View.GONE
                binding.adBanner.visibility = View.VISIBLE
            }
        }

        // Directions start hidden. A matching "coordinates" broadcast shows them.
        b.directions.visibility = View.GONE

        b.root.findViewById<View>(R.id.closeMoreOptions)?.setOnClickListener {
           closeMoreOptions()
        }

        setupList()

        // With touch exploration on, the list and map views swap based on the current list
        // visibility.
        if ((accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled)) {
            if (b.view14.visibility == View.GONE) {
                b.view14.setVisibility(View.VISIBLE)
                b.scrollViewList.setVisibility(View.VISIBLE)
                b.mapView.setVisibility(View.GONE)
                b.buttonList.setImageResource(R.drawable.ic_map_filled_list)
                b.buttonList.setContentDescription("Map button")
            } else {
                b.view14.setVisibility(View.GONE)
                b.scrollViewList.setVisibility(View.GONE)
                b.mapView.setVisibility(View.VISIBLE)
                b.buttonList.setImageResource(R.drawable.ic_view_list)
            }
        }


        // Dependency handling is enabled when any geotag names a previous or next set.
        val hasDependencies = route!!.geotags.filter { it.prevSet != "" || it.nextSet != "" }
        if(hasDependencies.isNotEmpty()) {
            PositionService.debugLog("Tour has tag dependencies.", true)
            PositionService.setDependencies(true)
        }
    }
}
