/*
 * Shows one tour before it is played: loads the route for the key given in the intent, fills the
 * overview views, runs an image and organization-logo carousel, hosts a map, and routes the action
 * button to download, play or buy. The route comes from the cache or from getRoute inside a
 * lifecycleScope coroutine in onCreate, and most other methods read the lateinit route. That is
 * why fillOverviewTab, which refresh calls from onStart, onResume and a finished download, returns
 * early until the route is set. The carousel is one Runnable that reposts itself on a main-looper
 * Handler, and onStop and onDestroy remove it. masterJob backs this activity's own coroutine scope
 * and is cancelled in onDestroy, while the download listener is attached on demand and detached
 * there too.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.lifecycle.lifecycleScope
import com.squareup.picasso.Picasso
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.NetworkQuality
import com.valnonex.travelstoryssdk.data.Ownership
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.Premium
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.DownloadManager
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.Organization
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.RouteDownload
import com.valnonex.travelstoryssdk.data.model.Track
import com.valnonex.travelstoryssdk.databinding.ActivityPreviewBinding
import com.valnonex.travelstoryssdk.extensions.pass
import com.valnonex.travelstoryssdk.ui.controllers.RouteMapController
import com.valnonex.travelstoryssdk.ui.listeners.DownloadListener
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acting as its own CoroutineScope means a plain launch in this class, as in
 * startDownloadingRoute, runs under masterJob and is cancelled with it in onDestroy, whatever
 * dispatcher it names.
 */
class PreviewActivity : BaseActivity(), CoroutineScope {
    /**
     * Created in onCreate and cancelled in onDestroy, and coroutineContext reads it. Launching
     * through this scope before onCreate assigns it would throw for an uninitialized lateinit.
     */
    private lateinit var masterJob: Job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob

    internal lateinit var binding: ActivityPreviewBinding
    /**
     * Set from the night-mode bits in onCreate and left false when night mode is undefined. It
     * only chooses the dark flag handed to RouteMapController.
     */
    private var dark = false
    /**
     * Assigned by the loading coroutine in onCreate, or by fetchRoute. Reading it earlier throws,
     * so fillOverviewTab checks isInitialized first.
     */
    lateinit var route: Route
    /**
     * Taken from the "distance" intent extra, or from the route's discRoutes entry when the extra
     * gives 0. A final value of 0 is shown as "--".
     */
    private var distance = 0
    lateinit var dro: DRO
    /**
     * Assigned only after the route has loaded. selectTab shows the layout whose tag equals the
     * clicked view's tag and hides the others.
     */
    private lateinit var layouts: List<View>
    /**
     * selectTab marks each of these selected exactly when its tag equals the clicked view's tag.
     */
    private lateinit var tabs: List<View>
    /**
     * URLs of the route's on-demand assets of type preview_image, in ascending asset order.
     * fillOverviewTab clears and refills it once it gets past its early returns, and onDestroy
     * empties it.
     */
    internal val carouselImages = mutableListOf<String>()
    /**
     * Refers to route.orgs itself, because of the cast in fillOverviewTab. Its size is one of the
     * two counts that decide in initCarousel whether the carousel loop starts.
     */
    private var orgs = mutableListOf<Organization>()
    private var primaryOrgs = mutableListOf<Organization>()
    /**
     * Orgs whose id matches an entry of route.route.primaryOrg, in the order of route.orgs. These
     * drive the logo rotation, the "presented by" label and the logo click target.
     */
    private var filteredOrgs = mutableListOf<Organization>()
    /**
     * Counts finished image fades and is reset to 0 by initCarousel. It grows without wrapping;
     * readers take it modulo the image or org list size.
     */
    internal var carouselPointer = 0
    /**
     * Index into filteredOrgs of the logo last shown by the carousel, or 0 after initCarousel.
     * iconClick opens the donate link or website of that org.
     */
    private var orgLogoPointer = 0
    /**
     * True from the start of a fade-out until its end listener runs. While it is set, the runnable
     * skips changing images, so two fades never overlap.
     */
    internal var isTransitioning = false
    /**
     * Display size in pixels, read at the end of fillOverviewTab. Picasso resizes and center-crops
     * every carousel image to this size.
     */
    internal var screenWidth = 0
    internal var screenHeight = 0
    private lateinit var routeMapController: RouteMapController

    companion object {
        /**
         * Delay in milliseconds between carousel iterations, passed to postDelayed.
         */
        const val ROTATION_TIME = 4000L
        /**
         * Intent extra read in onCreate for the route to show. It is written again when the
         * activity restarts itself after a fetch that outlived it.
         */
        const val ROUTE_KEY = "routeKey"
    }

    /**
     * Chosen in setupMapView and passed to RouteMapController.
     */
    lateinit var firstTrack: Track
    /**
     * Runs the base refresh and then rebuilds the overview. The overview step does nothing until
     * route is set.
     */
    override fun refresh() {
        super.refresh()
        fillOverviewTab()
    }

    /**
     * Attached to the DownloadManager singleton when a download starts, or when one is already
     * running for this route, and detached in onDestroy. onProgress switches to the UI thread with
     * runOnUiThread before touching views.
     */
    private val downloadListener = object : DownloadListener {
        override fun onProgress(routeDownload: RouteDownload) {
            // Matching on routeKey means progress reported for any other route leaves this screen
            // unchanged.
            if (route.routeKey == routeDownload.route.routeKey) {
                runOnUiThread {
                    binding.progressTitle.text = routeDownload.route.route.title
                    binding.progressStatus.text = "${routeDownload.percentComplete} %"
                    binding.progressBar.isIndeterminate = false
                    // When totalMB is 0 the bar leaves indeterminate mode but keeps its previous
                    // progress value; only the percentage text changes.
                    if (routeDownload.totalMB > 0)
                        binding.progressBar.progress = routeDownload.percentComplete
                    binding.progressLayout.visibility = View.VISIBLE
                    binding.progressView.visibility = View.VISIBLE
                }
            }
        }

        override fun onFinished(rd: RouteDownload) {
            // Compares whole Route objects, unlike onProgress, which compares routeKey.
            if (route == rd.route) {
                val time: Long = System.currentTimeMillis()
                // Stores the finish time as epoch milliseconds, written as a string under the key
                // "<routeKey>-DL".
                editor.putString("${route.routeKey}-DL", time.toString())
                    .apply()
                // Posting through the view runs this on the UI thread 100 ms later. The refresh
                // re-reads the download status and can turn the action button into play before the
                // progress views are hidden.
                binding.progressLayout.postDelayed({
                    refresh()
                    binding.progressLayout.visibility = View.GONE
                    binding.progressView.visibility = View.GONE
                }, 100)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // A theme must be set before super.onCreate and before inflation to take effect. This
        // default may be replaced below, still before inflation, according to the night-mode bits.
        setTheme(R.style.AppTheme)

        super.onCreate(savedInstanceState)

        Picasso.get().isLoggingEnabled = false
        Picasso.get().setIndicatorsEnabled(false)
        // Masking uiMode keeps only the night bits. With UI_MODE_NIGHT_UNDEFINED, AppTheme from
        // above stays and dark stays false.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {
                setTheme(R.style.AppTheme)
                dark = false
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                setTheme(R.style.AppThemeDark)
                dark = true
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> { }
        }

        binding = ActivityPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Created here, before any coroutine runs, so that coroutineContext can be read from then
        // on.
        masterJob = Job()

        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#BF000000")))

        // The cache lookup and the fetch below both use this key, and so does the restart intent.
        val routeKey = getStringParam(ROUTE_KEY)
        // Tries the cache first and fetches only on a miss. Any failure shows a generic error and
        // leaves with back(DOWN).
        lifecycleScope.launch {
            val cachedRoute = getRouteFromCache(routeKey)
            if (cachedRoute != null) {
                route = cachedRoute
                fillOverviewTab()
                hideProgress()
            } else {
                try {
                    // NonCancellable lets getRoute finish even if lifecycleScope is cancelled
                    // while the activity is destroyed mid-fetch. That way the result can still
                    // reach the restart branch below.
                    val theRoute = withContext(NonCancellable) {
                        getRoute(routeKey)
                    }
                    // The fetch can outlive the activity, so views are touched and errors shown
                    // only while it is neither finishing nor destroyed.
                    if (!isFinishing && !isDestroyed) {
                        if (theRoute != null) {
                            route = theRoute
                            fillOverviewTab()
                            hideProgress()
                        } else {
                            if (!isFinishing && !isDestroyed) {
                                showError("Error", "There was an error loading this tour. Please try again.")
                                back(DOWN)
                            }
                            return@launch
                        }
                    } else {
                        // The activity went away during the fetch but the route did arrive, so a
                        // fresh PreviewActivity for the same key is started 200 ms later from the
                        // application context. FLAG_ACTIVITY_NEW_TASK is required when starting an
                        // activity from a non-activity context.
                        if (theRoute != null) {
                            Handler(Looper.getMainLooper()).postDelayed({
                                val intent = Intent(applicationContext, PreviewActivity::class.java)
                                intent.putExtra(ROUTE_KEY, routeKey)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                applicationContext.startActivity(intent)
                            }, 200)
                        }
                        return@launch
                    }
                } catch (e: Exception) {
                    if (!isFinishing && !isDestroyed) {
                        showError("Error", "There was an error loading this tour. Please try again.")
                        back(DOWN)
                    }
                    return@launch
                }
            }
            // Only continue with map setup if route is loaded
            if (::route.isInitialized) {
                // Needs route set, because it reads route.tracks to choose firstTrack.
                setupMapView(savedInstanceState)
                // Example: with no "distance" extra, getIntParam gives 0, so the value falls back
                // to discRoutes[routeKey].distance. It becomes 0 again if that entry or its
                // distance is null.
                distance = getIntParam("distance")
                if (distance == 0 ) {
                    val dro = Data.getInstance().discRoutes[routeKey]
                    distance = dro?.distance?:0
                }
                layouts = listOf(
                    binding.layoutOverview,
                    binding.layoutMapLayoutPreview
                )
                binding.tourSize.setText("--.--  MB")
            } else {
                when (dataManager.network.quality) {
                    NetworkQuality.NOT_CHECKED -> {}
                    NetworkQuality.NO_CONNECTION -> {
                        val title = getString(R.string.network_poor)
                        val description = getString(R.string.network_poor_description)
                        showError(title, description, onPositive = { finish() })
                        dataManager.network.offLineMode = true
                    }
                    NetworkQuality.LOW_QUALITY -> {
                        val title = getString(R.string.network_poor)
                        val description = getString(R.string.network_poor_description)
                        showError(title, description, onPositive = { finish() })
                    }
                    NetworkQuality.GOOD_QUALITY -> {
                        pass
                    }
                }
            }
            // Runs on the IO dispatcher in GlobalScope, outside both lifecycleScope and masterJob,
            // so activity destruction does not cancel it.
            GlobalScope.launch(Dispatchers.IO) {
                loadTourSize()
            }
        }
    
        // Runs right after the coroutine is launched, without waiting for the route to load.
        sendScreen("Preview")

        // Runs whatever the loading outcome is. The coroutine also calls hideProgress itself after
        // a successful load.
        hideProgress()
    }

    /**
     * Only assigns route when getRoute returns non-null. It neither refills the overview nor sets
     * up the map.
     */
    suspend fun fetchRoute(routeKey: String) {

        val route = getRoute(routeKey)
        if (route != null) {
            this.route = route
        }
    }

    /**
     * Needs route set, because it builds the map controller from route and its tracks.
     */
    private fun setupMapView(savedInstanceState: Bundle?) {

        // Tracks are visited in ascending order, and the first live one wins. Example: orders 1
        // (not live) and 2 (live) first set tracks[0], then pick the order-2 track and stop. If
        // none is live, the result is tracks[0] of the unsorted list.
        for (t in route.tracks.sortedBy { it.order }) {
            if (t.live) {
                firstTrack = t
                break
            } else
                firstTrack = route.tracks[0]
        }
        routeMapController = if (dark) {
                RouteMapController(
                    this,
                    route,
                    firstTrack,
                    dataManager.developerMode,
                    dark = true
                )
        } else {
                RouteMapController(
                    this,
                    route,
                    firstTrack,
                    dataManager.developerMode,
                    dark = false
                )
        }
        // The map view gets its lifecycle calls forwarded from this activity: onCreate here, then
        // onResume, onPause, onDestroy, onSaveInstanceState and onLowMemory below.
        binding.mapView.onCreate(savedInstanceState)
        // RouteMapController is the callback that receives the map once it is ready.
        binding.mapView.getMapAsync(routeMapController)
    }

    /**
     * Writes every overview view from route, disc-route data, ownership, download state and
     * favorites, rebuilds carouselImages and filteredOrgs, and ends by restarting the carousel. It
     * can run several times, from onStart, onResume and a finished download, so each pass
     * overwrites the previous one.
     */
    private fun fillOverviewTab() {
        
        // onStart and onResume call refresh() possibly before the loading coroutine has assigned
        // route; in that case this branch returns and the coroutine fills the overview later.
        if (!::route.isInitialized) {
            return
        }
        
        // The elvis return ends the whole method when the route has no discRoutes entry, so none
        // of the views below are updated and the carousel is not restarted.
        binding.languageView.setupPreview(Data.getInstance().discRoutes[route.routeKey]?:return)
        binding.titleLabel.text = route.route.title
        binding.buttonShare.contentDescription = "Share " + route.route.title
        binding.favorite.contentDescription = "Favorite " + route.route.title
        binding.titleLabel.isSelected = true

        // The first org's logo is loaded only when a first org exists and its logo string is not
        // empty. The placeholder shows while it loads.
        if (route.orgs.isNotEmpty() && route.orgs[0].logo != "") {
            Picasso.get().load(route.orgs[0].logo).placeholder(R.drawable.route_placeholder).into(binding.orgLogo)
        }

        // With an empty subtitle the label is hidden. No branch here shows it again on a later
        // refresh.
        if (route.route.subtitle != "")
            binding.subtitleLabel.text = route.route.subtitle
        else
            binding.subtitleLabel.visibility = View.GONE

        // Set only when there is at least one org.
        if (route.orgs.isNotEmpty())
            binding.orgLabel.text = "Presented by " + route.orgs[0].name
        // A TextView marquee scrolls only while the view is selected, so this label and titleLabel
        // are both set selected.
        binding.orgLabel.setSingleLine()
        binding.orgLabel.isSelected = true
        // Example: distance 12 shows "12", while distance 0 is first written as "0" and then
        // replaced by "--".
        binding.routeDistance.text = distance.toString()
        binding.titleLabel.contentDescription = route.route.title + " " + distance + " miles away"
        if (distance == 0)
            binding.routeDistance.text = "--"
        binding.time.text = route.duration()
        binding.summaryLabel.text = route.route.summary.trim()
        // An as-cast does not copy, so orgs is the route's own list object.
        orgs = route.orgs as MutableList<Organization>
        println("PREVIEW ORGS: ${route.route.primaryOrgs}")
        filteredOrgs.clear()
        // Example: orgs with ids 3 and 7 and primaryOrg holding 7 give filteredOrgs = [org 7]. An
        // id listed twice in primaryOrg adds that org twice, since there is no de-duplication.
        for (organization in orgs) {
            for (primaryOrg in route.route.primaryOrg) {
                println("Org ID: ${primaryOrg.toInt()}")
                if (primaryOrg.toInt() == organization.id)
                    filteredOrgs.add(organization)
            }
        }

        // Icons follow the current night-mode bits. When they are undefined, none of the icons
        // below are set on this pass.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {
                binding.downloadSizeIcon.setImageResource(R.drawable.ic_downloads)
                binding.distanceIcon.setImageResource(R.drawable.ic_near_me)
                // Only the combined types "walk/cycle" and "drive/walk" fill routeType2. An
                // unknown type clears routeType and leaves routeType2 as a previous pass left it.
                when (route.route.type) {
                    "walk" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_walk)
                        binding.routeType2.visibility = View.GONE
                    }
                    "walk/cycle" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_walk)
                        binding.routeType2.setImageResource(R.drawable.ic_type_bike)
                    }
                    "cycle" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_bike)
                        binding.routeType2.visibility = View.GONE
                    }
                    "paddle" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_paddle)
                        binding.routeType2.visibility = View.GONE
                    }
                    "drive" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_drive)
                        binding.routeType2.visibility = View.GONE
                    }
                    "drive/walk" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_drive)
                        binding.routeType2.setImageResource(R.drawable.ic_type_walk)
                    }
                    "train" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_train)
                        binding.routeType2.visibility = View.GONE
                    }
                    "bus" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_bus)
                        binding.routeType2.visibility = View.GONE
                    }
                    else -> {
                        binding.routeType.setImageBitmap(null)
                    }
                }
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                binding.downloadSizeIcon.setImageResource(R.drawable.ic_downloads_w)
                binding.distanceIcon.setImageResource(R.drawable.ic_near_me)
                when (route.route.type) {
                    "walk" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_walk_w)
                        binding.routeType2.visibility = View.GONE
                    }
                    "walk/cycle" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_walk_w)
                        binding.routeType2.setImageResource(R.drawable.ic_type_bike_w)
                    }
                    "cycle" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_bike_w)
                        binding.routeType2.visibility = View.GONE
                    }
                    "paddle" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_paddle_w)
                        binding.routeType2.visibility = View.GONE
                    }
                    "drive" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_drive_w)
                        binding.routeType2.visibility = View.GONE
                    }
                    "drive/walk" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_drive_w)
                        binding.routeType2.setImageResource(R.drawable.ic_type_walk_w)
                    }
                    "train" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_train_w)
                        binding.routeType2.visibility = View.GONE
                    }
                    "bus" -> {
                        binding.routeType.setImageResource(R.drawable.ic_type_bus)
                        binding.routeType2.visibility = View.GONE
                    }
                    else -> {
                        binding.routeType.setImageBitmap(null)
                    }
                }
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
            }
        }
        println("Filtered ORgs Size:  ${filteredOrgs.size}")

        // Initialize carousel images
        val currentAssetOndemand = route.assets.ondemand.sortedBy { it.order }
        carouselImages.clear()
        currentAssetOndemand.filter { it.type == "preview_image" }.forEach {
            Log.d("PreviewActivityImages", it.id.toString())
            carouselImages.add(it.url)
        }
        
        Log.d("PreviewActivityImages", "Carousel images populated: ${carouselImages.size} images")
        carouselImages.forEachIndexed { index, url ->
            Log.d("PreviewActivityImages", "Image $index: $url")
        }
        
        // The outline is the full view bounds as a plain rectangle. previewImage2 reuses the same
        // provider object.
        binding.previewImage1.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRect(0, 0, view.width, view.height)
            }
        }
        binding.previewImage2.outlineProvider = binding.previewImage1.outlineProvider

        // One DownloadManager instance serves the status checks below and the isDownloading check
        // that follows them.
        val dm = DownloadManager.getInstance(this)
        // Paid routes get one of three looks. With no ownership, the button buys and the flag says
        // PREMIUM. When expired, the label is hidden but the flag and buy button stay. When owned,
        // the label shows the ownership duration and the button plays or downloads.
        if (route.route.premium) {
            when (Premium.getOwnership(dataManager, route.route.id)) {
                Ownership.NONE -> {
                    binding.premiumBg.setImageResource(R.drawable.ic_flag_lime)
                    binding.premiumLabel.text = "PREMIUM"
                    binding.premiumBg.visibility = View.VISIBLE
                    binding.actionButton.setImageResource(R.drawable.ic_buylarge)
                    binding.actionButton.tag = "ACTION_BUY"
                    binding.actionButton.contentDescription = "Buy " + route.route.title
                }
                Ownership.EXPIRED -> {
                    binding.premiumLabel.visibility = View.INVISIBLE
                    binding.premiumBg.setImageResource(R.drawable.ic_flag_lime)
                    binding.premiumBg.visibility = View.VISIBLE
                    binding.actionButton.setImageResource(R.drawable.ic_buylarge)
                    binding.actionButton.tag = "ACTION_BUY"
                    binding.actionButton.contentDescription = "Buy " + route.route.title
                }
                Ownership.OWNED -> {
                    binding.premiumLabel.text = Premium.getDuration(dataManager, route.route.id)
                    binding.premiumLabel.visibility = View.VISIBLE
                    binding.premiumBg.setImageResource(R.drawable.ic_flag_lime)
                    binding.premiumBg.visibility = View.VISIBLE
                    // Play needs both the manager's fully-downloaded status and the route key in
                    // Preferences.downloadedRoutes. If either is missing, the button offers a
                    // download instead.
                    val status = dm.checkDownloadStatus(route.routeKey)
                    if (status.isFullyDownloaded && Preferences(this).downloadedRoutes
                            .contains(route.routeKey)
                    ) {
                        binding.actionButton.setImageResource(R.drawable.action_button_play)
                        binding.actionButton.tag = "ACTION_PLAY"
                        binding.actionButton.contentDescription = "Play " + route.route.title
                    } else {
                        binding.actionButton.setImageResource(R.drawable.action_button_download)
                        binding.actionButton.tag = "ACTION_DOWNLOAD"
                        binding.actionButton.contentDescription = "Download " + route.route.title
                    }
                }
            }
        }else {
            binding.premiumLabel.visibility = View.INVISIBLE
            binding.premiumBg.visibility = View.INVISIBLE
            val status = dm.checkDownloadStatus(route.routeKey)
            val isInPreferences = Preferences(this).downloadedRoutes.contains(route.routeKey)
            val isFullyDownloaded = status.isFullyDownloaded
            
            android.util.Log.d("PreviewActivity", "Download status for ${route.route.title}: isFullyDownloaded=${isFullyDownloaded}, isInPreferences=$isInPreferences")
            
            // Same play-or-download rule as for owned premium routes.
            if (isFullyDownloaded && isInPreferences) {
                binding.actionButton.setImageResource(R.drawable.action_button_play)
                binding.actionButton.tag = "ACTION_PLAY"
                binding.actionButton.contentDescription = "Play " + route.route.title
            } else {
                binding.actionButton.setImageResource(R.drawable.action_button_download)
                binding.actionButton.tag = "ACTION_DOWNLOAD"
                binding.actionButton.contentDescription = "Download " + route.route.title
            }
        }

        // For a download already in progress, the listener is attached so progress updates resume
        // on this screen. The button stays disabled, with an indeterminate bar, until the first
        // progress report arrives.
        if (dm.isDownloading(route)) {
            DownloadManager.getInstance(this).attachListener(downloadListener)
            binding.actionButton.isEnabled = false
            binding.progressTitle.text = route.route.title
            binding.progressStatus.text = getString(R.string.checking_progress)
            binding.progressBar.isIndeterminate = true
            binding.progressView.visibility = View.VISIBLE
            binding.progressLayout.visibility = View.VISIBLE
        } else
            binding.actionButton.isEnabled = true

        val data = Data.getInstance()
        for (dro in data.getFavoritedRoutes(this)) {
            if (route.routeKey== dro.key) {
                binding.favorite.setImageResource(R.drawable.ic_favorite_shadow_fill)
            } else
                binding.favorite.setImageResource(R.drawable.ic_favorite_shadow)
        }
        // This check runs last, so its answer decides which favorite icon stays shown.
        if (data.isFavorited(route.routeKey, data.getFavoritedRoutes(this))) {
            binding.favorite.setImageResource(R.drawable.ic_favorite_shadow_fill)
        } else {
            binding.favorite.setImageResource(R.drawable.ic_favorite_shadow)
        }
        // Size in pixels of the default display, used as the Picasso resize target for carousel
        // images.
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        screenWidth = size.x
        screenHeight = size.y
        
        // Initialize carousel with first image and start rotation
        initCarousel()
    }

    /**
     * Resets both pointers, then loads the first image and, for more than one image, preloads a
     * few more. It also shows the first filtered org's logo and name. The loop starts when there
     * is more than one image or more than one org in orgs, not in filteredOrgs.
     */
    private fun initCarousel() {
        carouselPointer = 0
        orgLogoPointer = 0
        // Loading the first image before preloading means the visible image never queues behind
        // the preloads.
        if (carouselImages.isNotEmpty()) {
            // Load the first image with high priority
            Picasso.get()
                .load(carouselImages[0])
                .resize(screenWidth, screenHeight)
                .centerCrop()
                .placeholder(binding.previewImage1.drawable) // Use drawn placeholder
                .priority(Picasso.Priority.HIGH) // Set high priority for first image
                .into(binding.previewImage1)
            
            // Preload the next few images
            if (carouselImages.size > 1) {
                preloadCarouselImages()
            }
        }
        
        // Overrides the logo and label that fillOverviewTab took from route.orgs[0] with those of
        // the first filtered org, when it has a logo.
        if (filteredOrgs.isNotEmpty() && filteredOrgs[0].logo.isNotEmpty()) {
            Picasso.get()
                .load(filteredOrgs[0].logo)
                .placeholder(binding.previewImage1.drawable) // Use drawn placeholder
                .priority(Picasso.Priority.NORMAL)
                .into(binding.orgLogo)
            binding.orgLabel.text = getString(R.string.presented_by, filteredOrgs[0].name)
        }
        
        // Example: 1 image and 2 orgs still start the loop. The runnable then skips image changes
        // because only one image exists.
        if (carouselImages.size > 1 || orgs.size > 1) {
            runCarousel()
        }
    }
    
    /**
     * Fetches into Picasso's cache at the same size and crop as the display loads, so later loads
     * of these URLs can be served from that cache.
     */
    private fun preloadCarouselImages() {
        // Preload up to the next 3 images
        val nextIndex = 1
        // Example: with 5 images, preloadCount is min(3, 4) = 3 and indices 1 to 3 are fetched.
        // With 2 images it is min(3, 1) = 1, so only index 1 is fetched.
        val preloadCount = minOf(3, carouselImages.size - nextIndex)
        
        for (i in nextIndex..preloadCount) {
            Picasso.get()
                .load(carouselImages[i])
                .resize(screenWidth, screenHeight)
                .centerCrop()
                .priority(Picasso.Priority.LOW) // Lower priority for preloads
                .fetch() // Just fetch, don't set to view
        }
    }

    /**
     * Bound to the main looper so the runnable can touch views directly. onStop clears every
     * message on it.
     */
    private val carouselHandler = Handler(Looper.getMainLooper())
    /**
     * Each run fades previewImage1 out, swaps in the next image and fades it back in. It then
     * updates the org logo from carouselPointer and reposts itself after ROTATION_TIME, so one
     * posted runnable keeps cycling until its callbacks are removed.
     */
    private val carouselRunnable = object : Runnable {
        override fun run() {
            if (carouselImages.size > 1 && !isTransitioning) {
                // Example: 3 images and carouselPointer 4 give imagePointer 1 and nextImagePointer
                // 2. The modulo keeps both in range as the pointer keeps growing.
                val imagePointer = carouselPointer % carouselImages.size
                val nextImagePointer = (carouselPointer + 1) % carouselImages.size
                
                Log.d("Carousel", "=== CAROUSEL ITERATION ===")
                Log.d("Carousel", "carouselPointer: $carouselPointer")
                Log.d("Carousel", "imagePointer: $imagePointer")
                Log.d("Carousel", "nextImagePointer: $nextImagePointer")
                Log.d("Carousel", "carouselImages.size: ${carouselImages.size}")
                Log.d("Carousel", "Current image: ${carouselImages[imagePointer]}")
                Log.d("Carousel", "Next image: ${carouselImages[nextImagePointer]}")
                
                // Set before the fade starts, so a run arriving during the 300 ms fade-out only
                // logs and skips.
                isTransitioning = true

                if (nextImagePointer != imagePointer) {
                    // Load the next image with low priority in the background
                    Picasso.get()
                        .load(carouselImages[nextImagePointer])
                        .resize(screenWidth, screenHeight)
                        .centerCrop()
                        .priority(Picasso.Priority.LOW)
                        .fetch() // Just fetch, don't set to view yet
                }

                // Use a smooth fade transition
                val fadeOut = ObjectAnimator.ofFloat(binding.previewImage1, "alpha", 1f, 0f)
                // The 300 ms fade-out plus the 300 ms fade-in fit well inside the 4000 ms gap
                // between runs.
                fadeOut.duration = 300
                fadeOut.interpolator = AccelerateDecelerateInterpolator()
                fadeOut.addListener(object : AnimatorListenerAdapter() {
                    // After the increment, carouselPointer modulo size equals the nextImagePointer
                    // captured before the fade. isTransitioning is cleared as soon as the fade-in
                    // starts, not when it ends.
                    override fun onAnimationEnd(animation: Animator) {
                        carouselPointer++
                        Picasso.get()
                            .load(carouselImages[nextImagePointer])
                            .resize(screenWidth, screenHeight)
                            .centerCrop()
                            .into(binding.previewImage1)
                        ObjectAnimator.ofFloat(binding.previewImage1, "alpha", 0f, 1f)
                            .setDuration(300)
                            .start()
                        isTransitioning = false
                    }
                })
                fadeOut.start()
            } else if (isTransitioning) {
                Log.d("Carousel", "Skipping iteration - transition in progress")
            }
            
            // Update organization logo
            if (filteredOrgs.size > 1) {
                val orgPointer = carouselPointer % filteredOrgs.size
                Log.d("Org Logo", "Current org logo: ${filteredOrgs[orgPointer].logo}")
                if (filteredOrgs[orgPointer].logo.isNotEmpty()) {
                    Picasso.get()
                        .load(filteredOrgs[orgPointer].logo)
                        .priority(Picasso.Priority.LOW)
                        .into(binding.orgLogo)
                    binding.orgLabel.text = getString(R.string.presented_by, filteredOrgs[orgPointer].name)
                    orgLogoPointer = orgPointer
                }
            }
            
            // Schedule next iteration
            carouselHandler.postDelayed(this, ROTATION_TIME)
        }
    }
    
    /**
     * Removing pending posts first means repeated calls from initCarousel never stack extra loops
     * on the handler.
     */
    private fun runCarousel() {
        // Keep a single rotation loop running
        carouselHandler.removeCallbacks(carouselRunnable)
        carouselHandler.post(carouselRunnable)
    }
    
    /**
     * Removes only the carousel runnable; other messages on the handler stay.
     */
    private fun stopCarousel() {
        carouselHandler.removeCallbacks(carouselRunnable)
    }

    /**
     * Handles clicks on the org logo, back, share, close and favorite views, told apart by view
     * id. Any other id does nothing.
     */
    fun iconClick(view: View) {
        when (view.id) {
            R.id.orgLogo -> {
                // The bounds check matters because filteredOrgs is rebuilt on refresh and can
                // shrink below the pointer. When no filtered org exists, a logo click does
                // nothing.
                if (filteredOrgs.size > orgLogoPointer) {
                    // The donate link wins over the website, and both "" and " " count as absent.
                    // When both are absent, the click does nothing.
                    if (filteredOrgs[orgLogoPointer].donateLink!="" && filteredOrgs[orgLogoPointer].donateLink!=" ") {
                        openActivity(
                            WebViewActivity::class.java,
                            params = mapOf("url" to filteredOrgs[orgLogoPointer].donateLink)
                        )
                    } else if (filteredOrgs[orgLogoPointer].website!="" && filteredOrgs[orgLogoPointer].website!=" ") {
                        openActivity(
                            WebViewActivity::class.java,
                            params = mapOf("url" to filteredOrgs[orgLogoPointer].website)
                        )
                    }
                }
            }
            R.id.buttonBack -> {
                back(DOWN)
            }
            R.id.buttonShare -> {
                shareRoute(route)
            }
            R.id.close -> {
                back(DOWN)
            }
            R.id.favorite -> {
                // The analytics event is sent on IO in GlobalScope, while the favorite toggle
                // below runs at once on the main thread.
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEventWithLocation(
                        "favorite_tour",
                        route,
                        this@PreviewActivity,
                        "tour_id", route.route.id.toString(),
                        "tour_name", route.route.title,
                        "tour_organization", route.route.org
                    )
                }
                // Favorites are one comma-joined string of route keys. Example: "a,b" becomes
                // "a,b,c" when route c is added, and becomes "a" when route b is removed.
                val activeList = sharedPrefs().getString("favorites", "")!!
                if (activeList == "") {
                    sharedPrefs()
                        .edit()
                        .putString("favorites", route.routeKey)
                        .apply()
                    binding.favorite.setImageResource(R.drawable.ic_favorite_shadow_fill)
                } else {
                    var isFound = false
                    var found = ""
                    val favorites = activeList.split(",").toMutableList()
                    for (favorite in favorites) {
                        if (route.routeKey == (favorite)) {
                            binding.favorite.setImageResource(R.drawable.ic_favorite_shadow)
                            isFound = true
                            found = favorite
                        }
                    }
                    if (!isFound) {
                        val join = "$activeList,${route.routeKey}"
                        sharedPrefs()
                            .edit()
                            .putString("favorites", join)
                            .apply()
                        binding.favorite.setImageResource(R.drawable.ic_favorite_shadow_fill)
                    } else {
                        // remove drops only the first matching entry from the split list before
                        // the list is joined back.
                        favorites.remove(found)
                        binding.favorite.setImageResource(R.drawable.ic_favorite_shadow)
                        val join = favorites.joinToString(",")
                        sharedPrefs()
                            .edit()
                            .putString("favorites", join)
                            .apply()
                    }
                }
            }
            else -> {}
        }
    }

    fun tabClick(view: View) {
        selectTab(view)
    }

    /**
     * The same tag links a tab to its layout. Every tab and layout without a matching tag is
     * deselected or hidden.
     */
    private fun selectTab(v: View) {
        for (tab in tabs) {
            tab.isSelected = tab.tag == v.tag
        }
        for (tab in layouts) {
            tab.visibility = if (tab.tag == v.tag) View.VISIBLE else View.GONE
        }
    }

    /**
     * The button's tag, set in fillOverviewTab, chooses the action. A disabled button or an
     * unknown tag does nothing.
     */
    fun actionButtonClick(view: View) {
        if (!binding.actionButton.isEnabled) return
        when (view.tag) {
            "ACTION_DOWNLOAD" -> {
                val dm = DownloadManager.getInstance(this)
                // Only one download may be active at a time. Otherwise the button is disabled
                // before the download starts, so a second tap cannot start it twice.
                if (!dm.checkIfDownloadActive()) {
                    binding.actionButton.isEnabled = false
                    startDownloadingRoute()
                } else {
                    showError("Download In Progress", "There is already a download in progress.")
                }
            }
            "ACTION_PLAY" -> {
                startPlayingRoute()
            }
            "ACTION_BUY" -> {
                buyRoute()
            }
            else ->
                return
        }
    }

    /**
     * Attaches the listener before the download starts so that no progress report is missed. The
     * work runs on IO under masterJob, so onDestroy cancels this coroutine.
     */
    private fun startDownloadingRoute() {
        println("startDownloadingRoute")
        binding.actionButton.isEnabled = false
        showProgress("Preparing download. Please wait...")
        val dm = DownloadManager.getInstance(this)
        dm.attachListener(downloadListener)
        launch(Dispatchers.IO) {
            val storageType = Preferences(this@PreviewActivity).storageType
            dm.startDownloadingRoute(storageType, route)
            TravelStorys.getInstance().reportEventWithLocation(
                "download_tour",
                route,
                this@PreviewActivity,
                "tour_id", route.route.id.toString(),
                "tour_name", route.route.title,
                "tour_organization", route.route.org
            )
            hideProgress()
        }
    }

    /**
     * Only live tracks whose checkDates passes count as playable. Two or more open track
     * selection, exactly one opens the tour map directly, and none shows an error.
     */
    private fun startPlayingRoute() {
        println("startPlayingRoute")
        val tracks = route.tracks
            .filter { t -> t.live && t.checkDates() }
        val hotelId = sharedPrefs().getString("hotelId", "")!!
        val isExpired = sharedPrefs().getBoolean("hotelExpired", false)
        // A hotel id is added to the play event only when it is non-blank and not marked expired.
        if (hotelId.isBlank() || isExpired) {
            GlobalScope.launch(Dispatchers.IO) {
                TravelStorys.getInstance().reportEventWithLocation(
                    "play_tour",
                    route,
                    this@PreviewActivity,
                    "tour_id", route.route.id.toString(),
                    "tour_name", route.route.title,
                    "tour_organization", route.route.org
                )
            }
        }else {
            GlobalScope.launch(Dispatchers.IO) {
                TravelStorys.getInstance().reportEventWithLocation(
                    "play_tour",
                    route,
                    this@PreviewActivity,
                    "tour_id", route.route.id.toString(),
                    "tour_name", route.route.title,
                    "tour_organization", route.route.org,
                    "hotel_id", hotelId
                )
            }
        }
        if (tracks.size > 1) {
            openActivity(
                TourTrackSelectActivity::class.java,
                params = mapOf("routeKey" to route.routeKey)
            )
        } else if (tracks.size == 1) {
            openActivity(
                TourMapActivity::class.java,
                params = mapOf("routeKey" to route.routeKey)
            )
        } else {
            showError("Error", "No tracks defined")
        }
    }

    /**
     * The event name depends on whether the route is premium. The purchase screen opens without
     * waiting for the event to be sent.
     */
    private fun buyRoute() {
        GlobalScope.launch(Dispatchers.IO) {
            if (route.route.premium){
                TravelStorys.getInstance().reportEventWithLocation(
                    "buy_now_premium_tour",
                    route,
                    this@PreviewActivity,
                    "tour_id", route.route.id.toString(),
                    "tour_name", route.route.title,
                    "tour_organization", route.route.org
                )
            }else{
                TravelStorys.getInstance().reportEventWithLocation(
                    "click_buy_now_lite_tour",
                    route,
                    this@PreviewActivity,
                    "tour_id", route.route.id.toString(),
                    "tour_name", route.route.title,
                    "tour_organization", route.route.org
                )
            }
        }
        openActivity(
            PurchaseActivity::class.java,
            params = mapOf("routeKey" to route.routeKey)
        )
    }

    /**
     * initCarousel first resumes rotation with whatever images the last fill left. refresh then
     * rebuilds them and calls initCarousel again, and runCarousel keeps just one loop running.
     */
    override fun onStart() {
        super.onStart()
        initCarousel()
        // Trigger a refresh to load data and start carousel
        refresh()
    }
    
    /**
     * Removing every message stops the carousel. The images cleared here are reloaded on the next
     * onStart.
     */
    override fun onStop() {
        // Clean up handler callbacks
        carouselHandler.removeCallbacksAndMessages(null)
        // Clear image resources when stopping
        binding.previewImage1.setImageDrawable(null)
        binding.previewImage2.setImageDrawable(null)
        super.onStop()
    }

    /**
     * After a stop, the overview is filled twice: once from onStart and once here.
     */
    override fun onResume() {
        super.onResume()
        refresh()
        if (binding.mapView!=null)binding.mapView.onResume()
    }

    /**
     * Dialogs are dismissed and the map is paused before the base class pauses.
     */
    override fun onPause() {
        dismissDialogs()
        if (binding.mapView!=null) binding.mapView.onPause()
        super.onPause()
    }

    /**
     * Stops the carousel, closes dialogs and destroys the map, ignoring any Throwable from it. It
     * then detaches the download listener and cancels masterJob before the base class tears down.
     */
    override fun onDestroy() {
        stopCarousel()
        dismissDialogs()
        if (binding.mapView!=null) binding.mapView.let {
            try{
                it.onDestroy()
            }catch (t: Throwable){
                println("Error while attempting MapView.onDestroy(), ignoring exception")
            }
        }
        DownloadManager.getInstance(this).detachListener(downloadListener)
        masterJob.cancel()
        // Clear carousel images
        carouselImages.clear()
        super.onDestroy()
    }

    /**
     * Forwards the state bundle to the map view after the base class has written its own.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (binding.mapView!=null) binding.mapView.onSaveInstanceState(outState)
    }

    /**
     * Passes the low-memory signal on to the map view.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        if (binding.mapView!=null) binding.mapView.onLowMemory()
    }

    private fun fillMapTab() {
    }
}
