package com.valnonex.travelstoryssdk.ui.activities

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.gson.Gson
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.NetworkQuality
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.GooglePlace
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.databinding.ActivityDiscoveryBinding
import com.valnonex.travelstoryssdk.ui.controllers.RouteMapController
import java.util.LinkedList
import java.util.Queue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

// Click handler that routes taps on the discovery screen's buttons to their actions.
open class DiscoveryActivity: BaseActivity(), CoroutineScope
{
    // Parent job for this scope; coroutines launched through coroutineContext run on the main
    // dispatcher and are cancelled together when this job is cancelled.
    private val coroutineJob = Job()
    private var searchDisplayed: Boolean = false
    private var downloadCount: Int = 0
    // Routes waiting to be downloaded by the download-all action, in the order their markers
    // appear in itinMarkers.
    private var downloadQueue: Queue<Route> = LinkedList()
    lateinit var routeMapController: RouteMapController
    lateinit var binding: ActivityDiscoveryBinding
    override val coroutineContext: CoroutineContext
            get() = Dispatchers.Main + coroutineJob

    // Dispatches a tap by the view's id; ids with no case do nothing.
    fun iconClick(view: View) {
        when(view.id) {
            R.id.itin_download_all_btn -> {
                for (marker in routeMapController.itinMarkers) {
                    // Only markers whose tag is a DRO are considered; a null marker fails the
                    // check and is skipped.
                    if(marker?.tag is DRO) {
                        val obj = getRouteObj(((marker.tag) as DRO).key)
                        if(obj!=null) {
                            // Routes marked COMING SOON are never queued for download.
                            if(obj.route.status != "COMING SOON") {
                                downloadQueue.add(obj)
                            }
                        }
                    }
                }

                // The queue is filled before the user is asked, so the dialog offers exactly the
                // routes collected above.
                showError(
                    "Download All Tours On Route",
                    "Would you like to download all of the free tours along your route?\nIt may take a few minutes",
                    "No",
                    "Yes",
                    {
                        TravelStorys.getInstance()
                            .reportEvent("itin_download_all", activity = this)
                        // downloadCount records how many routes were queued at the moment the user
                        // confirmed, before downloadTours runs.
                        downloadCount = downloadQueue.size!!
                        showProgressBar("Downloading Tours")
                        downloadTours()
                    },
                    { }
                )
            }
            R.id.findMeDiscoveryBtn -> {
                routeMapController.getMyLocation()
            }
            R.id.createPlanBtn -> {
                // A stored distance of 0, which is also the default when none was saved, means no
                // distance has been chosen, and no plan is built.
                if(sharedPrefs().getFloat("itin_dist", 0f) == 0f) {
                    showError(
                        "Distance Required",
                        "Please select a distance from your route you'd like to search for tours.",
                        positiveText = "Ok"
                    )
                } else {
                    // The plan is rebuilt only when the stored origin or destination differs from
                    // the pair saved as itin_origin_old and itin_dest_old by the last build;
                    // otherwise the user is asked to change one of them.
                    if (sharedPrefs().getString(
                            "itin_origin",
                            ""
                        ) != sharedPrefs().getString("itin_origin_old", "")
                        || sharedPrefs().getString(
                            "itin_destination",
                            ""
                        ) != sharedPrefs().getString("itin_dest_old", "")
                    ) {
                        showProgress("Loading...")
                        routeMapController.removeGoogleKml()
                        routeMapController.clearDiscoveryMarkers()
                        routeMapController.addDiscoveryMarkers()
                        val gson = Gson()
                        // The old values are written with commit before the build starts, so
                        // tapping again with unchanged inputs takes the Change Plan branch.
                        editor.putString("itin_origin_old", sharedPrefs().getString("itin_origin", ""))
                            .commit()
                        // The stored value may be an empty string, so the parsed place is held as
                        // nullable and passed to buildItineraryPlan that way.
                        val startingPoint: GooglePlace? = gson.fromJson(
                            sharedPrefs().getString("itin_origin", ""),
                            GooglePlace::class.java
                        )
                        editor.putString("itin_dest_old", sharedPrefs().getString("itin_destination", ""))
                            .commit()
                        val destination: GooglePlace? = gson.fromJson(
                            sharedPrefs().getString("itin_destination", ""),
                            GooglePlace::class.java
                        )

                        var buildPlan = Unit
                        // buildItineraryPlan runs on the IO dispatcher, off the main thread, after
                        // the map markers have been reset above.
                        GlobalScope.launch(Dispatchers.IO) {
                            buildItineraryPlan(buildPlan, startingPoint, destination, this@DiscoveryActivity, gson)
                        }
                    } else {
                        showError(
                            "Change Plan",
                            "Please change either your starting point or destination to continue.",
                            positiveText = "Ok"
                        )
                    }
                }
            }
            R.id.itinClearButton -> {
                // Emptying itin_kml keeps the map tab from showing the clear and download-all
                // buttons, and emptying the old origin and destination lets the same pair be
                // planned again.
                editor.putString("itin_kml", "").commit()
                editor.putString("itin_dest_old", "").commit()
                editor.putString("itin_origin_old", "").commit()
                editor.putString("itin_keys", "").commit()
                routeMapController.removeGoogleKml()
                routeMapController.clearDiscoveryMarkers()
                routeMapController.addDiscoveryMarkers()
                routeMapController.itinMarkers.clear()
                // This cast is not nullable, so a missing autocomplete fragment throws here.
                val autocompleteFragment = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment
                val autocompleteFragment2: AutocompleteSupportFragment? = supportFragmentManager.findFragmentById(
                    R.id.autocomplete_fragment2) as AutocompleteSupportFragment
                autocompleteFragment.setHint("Starting Point")
                autocompleteFragment2?.setHint("Destination")
                autocompleteFragment.setText("")
                autocompleteFragment2?.setText("")
                binding.itinClearButton.visibility = View.GONE
                binding.itinDownloadAllBtn.visibility = View.GONE
                binding.itineraryForm.visibility = View.GONE
            }
            R.id.itineraryPlanningBtn -> {
                // The planning form toggles only on a good connection; a low-quality or absent
                // connection shows the error instead.
                if(dataManager.network.quality == NetworkQuality.GOOD_QUALITY) {
                    TravelStorys.getInstance().reportEvent("open_itinerary_planning", activity = this)
                    val slidedown: Animation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
                    val slideup: Animation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
                    if (binding.itineraryForm.visibility == View.GONE) {
                        binding.itineraryForm.visibility = View.VISIBLE
                    } else {
                        binding.itineraryForm.visibility = View.GONE
                    }
                } else {
                    showError("Internet Connection Required", "Itinerary Planning requires an internet connection to function. Please connect to the internet and try again.")
                }
            }
            R.id.map -> {
                // Tab buttons do nothing until the tutorial flag has been stored as true.
                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryForm.visibility = View.GONE
                editor.putString("lastActive", "map").apply()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(binding.searchText.windowToken, 0)
                binding.searchLayout.visibility = View.GONE
                binding.results.visibility = View.GONE
                binding.searchText.text.clear()

                if (currentNightMode) {
                    setDarkModeTabs(true)
                } else {
                    setDarkModeTabs(false)
                }

                sendScreen("DiscoveryMap")
                binding.routeListView.visibility = View.INVISIBLE
                binding.mapView.visibility = View.VISIBLE
                binding.itineraryPlanningBtn.visibility = View.VISIBLE
                binding.findMeDiscoveryBtn.visibility = View.VISIBLE
                // The clear and download-all buttons return only when a plan KML is stored; an
                // empty string means there is no plan.
                if (sharedPrefs().getString("itin_kml", "") != "") {
                    binding.itinClearButton.visibility = View.VISIBLE
                    binding.itinDownloadAllBtn.visibility = View.VISIBLE
                }
            }
            R.id.nearby -> {
                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryPlanningBtn.visibility = View.GONE
                binding.itineraryForm.visibility = View.GONE
                binding.itinClearButton.visibility = View.GONE
                binding.itinDownloadAllBtn.visibility = View.GONE
                binding.findMeDiscoveryBtn.visibility = View.GONE
                sendScreen("DiscoveryNearby")

                editor.putString("lastActive", "nearby").apply()

                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

                imm.hideSoftInputFromWindow(binding.searchText.windowToken, 0)
                binding.searchLayout.visibility = View.GONE
                binding.results.visibility = View.GONE
                binding.searchText.text.clear()
                if (currentNightMode) {
                    setDarkModeTabs(true)
                } else {
                    setDarkModeTabs(false)
                }

                // When the map is showing, the list takes its place first; the list is set up for
                // this tab in either case.
                if (binding.mapView.visibility == View.VISIBLE) {
                    binding.mapView.visibility = View.INVISIBLE
                    binding.routeListView.visibility = View.VISIBLE
                    setUpListView("nearby")
                } else {
                    setUpListView("nearby")
                }
            }
            R.id.downloaded -> {
                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryPlanningBtn.visibility = View.GONE
                binding.findMeDiscoveryBtn.visibility = View.GONE
                binding.itineraryForm.visibility = View.GONE
                binding.itinClearButton.visibility = View.GONE
                binding.itinDownloadAllBtn.visibility = View.GONE
                sendScreen("DiscoveryDownloaded")

                // The analytics event is sent on the IO dispatcher so the tab switch does not wait
                // for it.
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEvent("open_downloaded_tab", activity = this@DiscoveryActivity)
                }
                if(sharedPrefs().getBoolean("tutorial", false)) {
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

                    imm.hideSoftInputFromWindow(binding.searchText.windowToken, 0)
                    binding.searchLayout.visibility = View.GONE
                    binding.results.visibility = View.GONE
                    binding.searchText.text.clear()
                    editor.putString("lastActive", "downloaded").apply()
                    if (currentNightMode) {
                        setDarkModeTabs(true)
                    } else {
                        setDarkModeTabs(false)
                    }
                    if (binding.mapView.visibility == View.VISIBLE) {
                        binding.mapView.visibility = View.INVISIBLE
                        binding.routeListView.visibility = View.VISIBLE
                        setUpListView("downloaded")
                    } else {
                        setUpListView("downloaded")
                    }
                }
            }
            R.id.favorites -> {
                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryPlanningBtn.visibility = View.GONE
                binding.findMeDiscoveryBtn.visibility = View.GONE
                binding.itineraryForm.visibility = View.GONE
                sendScreen("DiscoveryFavorites")

                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEvent("open_favorites_tab", activity = this@DiscoveryActivity)
                }
                if(sharedPrefs().getBoolean("tutorial", false)) {
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

                    imm.hideSoftInputFromWindow(binding.searchText.windowToken, 0)
                    binding.searchLayout.visibility = View.GONE
                    binding.results.visibility = View.GONE
                    binding.searchText.text.clear()
                    editor.putString("lastActive", "favorites").apply()
                    if (currentNightMode) {
                        setDarkModeTabs(true)
                    } else {
                        setDarkModeTabs(false)
                    }
                    if (binding.mapView.visibility == View.VISIBLE) {
                        binding.mapView.visibility = View.INVISIBLE
                        binding.routeListView.visibility = View.VISIBLE
                        setUpListView("favorites")
                    } else {
                        setUpListView("favorites")
                    }
                }
            }
            R.id.buttonAccount -> {
                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryForm.visibility = View.GONE
                // A logged-in user sees the account screen; anyone else is sent to the login
                // screen.
                if (dataManager.user.isLoggedIn() || !sharedPrefs().getBoolean("tutorial", false)) {
                    sendScreen("MyAccount")
                    // runBlocking holds the main thread until loadAccountData finishes on the IO
                    // dispatcher, so the account data is loaded before showAccount or the error
                    // dialogs run below.
                    runBlocking {
                        withContext(Dispatchers.IO) {
                            loadAccountData(this@DiscoveryActivity)
                        }
                    }
                    // A good connection opens the account directly, a low-quality one asks for
                    // confirmation first, and anything else only shows an error.
                    if(dataManager.network.quality == NetworkQuality.GOOD_QUALITY) {
                        showAccount()
                    } else  if(dataManager.network.quality == NetworkQuality.LOW_QUALITY) {
                        showError("Slow Internet Connection",
                            "You may experience issues managing your account.",
                            onPositiveClick = { showAccount() }
                        )
                    } else {
                        showError("No Internet Connection",
                            "Please connect to the internet to manage your account."
                        )
                    }
                } else {
                    openActivity(LoginActivity::class.java, true)
                }
            }
            R.id.buttonSearch -> {
                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryPlanningBtn.visibility = View.GONE
                binding.findMeDiscoveryBtn.visibility = View.GONE
                binding.itineraryForm.visibility = View.GONE
                binding.itinClearButton.visibility = View.GONE
                binding.itinDownloadAllBtn.visibility = View.GONE
                setUpListView("nearby")

                if (currentNightMode) {
                    setDarkModeTabs(true)
                } else {
                    setDarkModeTabs(false)
                }
                binding.searchLayout.visibility = View.VISIBLE

                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // Focus must move to the search field before the soft keyboard is requested for
                // it.
                val showSoftInput = {
                    binding.searchText.requestFocus()
                    imm.showSoftInput(binding.searchText, InputMethodManager.SHOW_IMPLICIT)
                }

                if (searchDisplayed) {
                    // The keyboard request is posted 50 ms later instead of being run immediately.
                    binding.searchText.postDelayed(showSoftInput, 50)
                } else {
                    imm.hideSoftInputFromWindow(binding.searchText.windowToken, 0)
                    binding.searchLayout.visibility = View.GONE
                }
            }
            R.id.search -> {

                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryPlanningBtn.visibility = View.GONE
                binding.findMeDiscoveryBtn.visibility = View.GONE
                binding.itineraryForm.visibility = View.GONE
                binding.itinClearButton.visibility = View.GONE
                binding.itinDownloadAllBtn.visibility = View.GONE
                if(binding.mapView.visibility == View.VISIBLE) {
                    binding.mapView.visibility = View.INVISIBLE
                    binding.routeListView.visibility = View.VISIBLE
                }
                binding.results.visibility = View.GONE
                setUpListView("search")
                // The last active tab is saved as search, matching the map, nearby, downloaded and
                // favorites tabs, which each save their own name.
                sharedPrefs()!!.edit().putString("lastActive", "search").apply()
                if (currentNightMode) {
                    setDarkModeTabs(true)
                } else {
                    setDarkModeTabs(false)
                }
                // The offset is the layout's own height, signed by the current state: with a
                // height of 120 px the target translationY is -120 when search is displayed and
                // 120 when it is not.
                val newHeight: Int
                if (searchDisplayed) {
                    newHeight = -binding.searchLayout.height
                } else {
                    newHeight = binding.searchLayout.height
                }

                val animation = ObjectAnimator.ofFloat(
                    binding.searchLayout,
                    "translationY",
                    newHeight.toFloat()
                )
                animation.duration = 200
                animation.interpolator = LinearInterpolator()
                binding.searchLayout.visibility = View.VISIBLE
                println("Search click")
                // searchDisplayed is set to true before the check below, so on this path the
                // keyboard is requested rather than hidden.
                searchDisplayed = true
                println("Search Displayed = $searchDisplayed")
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

                val showSoftInput = {
                    binding.searchText.requestFocus()
                    imm.showSoftInput(binding.searchText, InputMethodManager.SHOW_IMPLICIT)
                }

                if (searchDisplayed) {
                    binding.searchText.postDelayed(showSoftInput, 50)
                } else {
                    imm.hideSoftInputFromWindow(binding.searchText.windowToken, 0)
                }
            }
            R.id.buttonMore -> {
                if(!sharedPrefs().getBoolean("tutorial", false)) {
                    return
                }
                binding.itineraryForm.visibility = View.GONE
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEvent("view_more_options", activity = this@DiscoveryActivity)
                }

                if(sharedPrefs().getBoolean("tutorial", false)) {
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    // The token comes from whichever view has focus; with no focused view it is
                    // null.
                    imm.hideSoftInputFromWindow(
                        currentFocus?.windowToken,
                        0
                    )
                    openActivity(MoreOptionsActivity::class.java, true)
                }
            }
            R.id.tsgLogoHeader -> {

            }
            else -> {

            }
        }

    }
}
