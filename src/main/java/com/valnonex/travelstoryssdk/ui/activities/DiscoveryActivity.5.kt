package com.valnonex.travelstoryssdk.ui.activities

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.location.Location
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.data.model.Popover
import com.valnonex.travelstoryssdk.data.model.Reg
import com.valnonex.travelstoryssdk.data.model.TourAlert
import com.valnonex.travelstoryssdk.databinding.ActivityDiscoveryBinding
import com.valnonex.travelstoryssdk.ui.adapters.RouteAdapter
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope

class DiscoveryActivity : BaseActivity(), CoroutineScope {

    // DECLARATIONS
    lateinit var binding: ActivityDiscoveryBinding

    // Routes currently shown in the list view
    private lateinit var routeArray: MutableList<DRO>

    // Layout manager and adapter for the route RecyclerView
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: RouteAdapter



    // INITIALIZERS
    override fun refresh() {
        // Refreshes any changed elements

        // Let the base class refresh first
        super.refresh()

        // Set the appropriate tab UI colors depending on whether darkmode is enabled
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            // Any night mode other than YES or NO leaves the tab colors unchanged.
            Configuration.UI_MODE_NIGHT_YES -> setDarkModeTabs(true)
            Configuration.UI_MODE_NIGHT_NO -> setDarkModeTabs(false)
        }
    }


    // FUNCTIONS
    private fun setUpListView(listType: String) {
        // This function arranges the routes to be viewed on the list view, transforms them into a
        // list to be read by the routeAdapter and finally initializes the listView

        Log.d("DiscoveryActivity", "[Discovery] setUpListView")
        Log.d("DiscoveryActivity", "[Discovery] Routes: ${Data.getInstance().discRoutes.size}")

        // Checks whether they have denied fine location access forever
        if(sharedPrefs().getBoolean("deniedLocation", false)) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        }

        // Checks if the user has a hotel property attached, and if it hasn't expired, if so - being "1"
        val hotelRoutes = if(sharedPrefs().getString("hotelExpiration","") != ""){
            // LocalDateTime.parse expects ISO-8601 text such as "2024-05-01T12:00" and throws
            // DateTimeParseException on anything else.
            val date = LocalDateTime.parse(sharedPrefs().getString("hotelExpiration","") )
            if (LocalDateTime.now().isAfter(date)){
                // commit() writes the expired flag synchronously before the list is built.
                getEditor().putBoolean("hotelExpired", true).commit()
                0
            } else{
                1
            }
        } else{
            0
        }

        // Other variables
        routeArray = ArrayList<DRO>()
        val context: Context = this

        println("SET UP LIST " + Preferences(this).user.isLoggedIn())

        // If the user opens this list and it's their first time, we show the tutorial route
        if (listType == "nearby" && !sharedPrefs().getBoolean("tutorial", false)) {
            val tutorialDRO = DRO(
                    0,
                    "",
                    "",
                    "TravelStorys Tour",
                    "Sample Tour for New Users",
                    "TS",
                    0.0,
                    0.0,
                    "drive",
                    "unknown",
                    false,
                    "",
                    false,
                    "",
                    false,
                    "",
                    0,
                    "https://ts-images-for-app.s3-us-west-2.amazonaws.com/TutorialList.jpg",
                    Reg(0.0,0.0,0.0,0.0,0.0,0.0),
                    "",
                    emptyList<Popover>(),
                    emptyList<TourAlert>(),
                    Location(""),
                    false
            )
            routeArray.add(tutorialDRO)
            routeArray.add(tutorialDRO)

        }
        else {
            val hotelRouteIds = sharedPrefs().getString("hotelRoutes", "")

            // WITH HOTEL PROPERTY, user not logged in
            if (hotelRouteIds != null && hotelRouteIds.isNotBlank() && listType == "nearby" && !Preferences(this).user.isLoggedInAnyWay() && hotelRoutes != 0) {
                routeArray = Data.getInstance().getSortedRoutes(context)

                // The preference holds comma-separated route ids. Ids that getRouteDRO cannot
                // resolve are skipped, so the hotel block may be shorter than the id list.
                val hotelRoDRO = sharedPrefs().getString("hotelRoutes", "")!!.split(",")

                // This list shadows the outer Int hotelRoutes, which is only read in the condition
                // above.
                val hotelRoutes = ArrayList<DRO>()
                hotelRoDRO.forEach { routeID ->
                    var hotelDRO = Data.getInstance().getRouteDRO(context, routeID)
                    if(hotelDRO !=null)
                        hotelRoutes.add(hotelDRO)
                }

                // Move the hotel routes to the top of the list
                var index: Int = 0
                // Each hotel route is removed before being inserted so it is not listed twice. The
                // hotel routes end up at the top in the order their ids appear in the
                // "hotelRoutes" preference.
                hotelRoutes.forEach { roDRO ->
                        routeArray.remove(roDRO)
                        routeArray.add(index, roDRO)
                        index += 1
                }

                var titledrodro = DRO(
                        -3,
                        "",
                        "",
                        "Hotel",
                        "",
                        "WY",
                        0.0,
                        0.0,
                        "",
                        "",
                        false,
                        "",
                        false,
                        "",
                        false,
                        "",
                        0,
                        "",
                        Reg(0.0,0.0,0.0,0.0,0.0,0.0),
                        "",
                        emptyList<Popover>(),
                        emptyList<TourAlert>(),
                        Location(""),
                        false
                )
                // Section headers are DRO entries with ids -3 (Hotel), -1 (Purchased Tours) and -2
                // (Nearby Tours), placed among the routes in the same list.
                routeArray.add(0, titledrodro)
            }
            else {
                val hotelRouteIds2 = sharedPrefs().getString("hotelRoutes", "")

                // TO SHOW YOUR ROUTES FIRST WITH HOTEL PROPERTY
                if(hotelRouteIds2 != null && hotelRouteIds2.isNotBlank() &&
                        (Preferences(this).user.isLoggedIn() || Preferences(this).user.isLoggedTemporary()) && listType == "nearby") {
                    // Logged-in and temporary users get purchased routes sorted first, which the
                    // header positions below depend on.
                    routeArray = Data.getInstance().getSortedRoutesPurchasedFirst(context)

                    val hotelRoDRO = sharedPrefs().getString("hotelRoutes", "")!!.split(",")

                    val hotelRoutes = ArrayList<DRO>()
                    hotelRoDRO.forEach { routeID ->
                        var hotelDRO = Data.getInstance().getRouteDRO(context, routeID)
                        if(hotelDRO !=null)
                            hotelRoutes.add(hotelDRO)
                    }

                    // Move the hotel routes to the top of the list
                    var index: Int = 0
                    hotelRoutes.forEach { roDRO ->
                        routeArray.remove(roDRO)
                        routeArray.add(index, roDRO)
                        index += 1
                    }

                    // The section headers share one region and location
                    val reg = Reg(0.0,0.0,0.0,0.0,0.0,0.0)
                    val location = Location("")

                    var titledrodro2 = DRO(
                            -3,
                            "",
                            "",
                            "Hotel",
                            "",
                            "WY",
                            0.0,
                            0.0,
                            "",
                            "",
                            false,
                            "",
                            false,
                            "",
                            false,
                            "",
                            0,
                            "",
                            reg,
                            "",
                            emptyList<Popover>(),
                            emptyList<TourAlert>(),
                            location,
                            false
                    )
                    routeArray.add(0, titledrodro2)

                    // Section header for purchased tours
                    var titledrodro1 = DRO(
                            -1,
                            "",
                            "",
                            "Purchased Tours",
                            "",
                            "WY",
                            0.0,
                            0.0,
                            "",
                            "",
                            false,
                            "",
                            false,
                            "",
                            false,
                            "",
                            0,
                            "",
                            reg,
                            "",
                            emptyList<Popover>(),
                            emptyList<TourAlert>(),
                            location,
                            false
                    )

                    var titledrodro3 = DRO(
                            -2,
                            "",
                            "",
                            "Nearby Tours",
                            "",
                            "WY",
                            0.0,
                            0.0,
                            "",
                            "",
                            false,
                            "",
                            false,
                            "",
                            false,
                            "",
                            0,
                            "",
                            reg,
                            "",
                            emptyList<Popover>(),
                            emptyList<TourAlert>(),
                            location,
                            false
                    )

                    // Here index equals the number of hotel routes found, and the Hotel header at
                    // 0 has pushed that block down by one, so index + 1 is the first slot after
                    // it.
                    index += 1
                    routeArray.add(index, titledrodro1)
                    // The Purchased Tours header goes right after the hotel block, and Nearby
                    // Tours after the purchased routes. With 2 hotel routes and 3 purchased: Hotel
                    // header 0, hotel routes 1-2, Purchased header 3, purchased routes 4-6, Nearby
                    // header at 7. This relies on the purchased routes directly following the
                    // hotel block.
                    index += Data.getInstance().getAmountOfPurchasedTours(context) + 1
                    routeArray.add(index, titledrodro3)



                }

                // Regular case without hotel property or purchased tours
                else if((!Preferences(this).user.isLoggedIn() && !Preferences(this).user.isLoggedTemporary()) || listType != "nearby" || Data.getInstance().getAmountOfPurchasedTours(context) <= 0) {
                    if(listType == "nearby"){
                        System.out.println("DISCOVERY: nearby")
                        routeArray = Data.getInstance().getSortedRoutes(context)
                        routeArray = routeArray.filter { !it.hidden }.toMutableList()

                    }
                    else if(listType == "downloaded"){
                        routeArray = Data.getInstance().getDownloadedRoutes(context)
                    } else if(listType == "favorites"){
                        routeArray = Data.getInstance().getFavoritedRoutes(this)
                    } else if(listType == "search"){
                        routeArray = Data.getInstance().getSortedRoutes(context)
                    }else{
                        routeArray = Data.getInstance().getSortedRoutes(context)
                    }

                } else {
                    // This is the case where the user has purchased tourRoutes

                    routeArray = Data.getInstance().getSortedRoutesPurchasedFirst(context)

                    // The section headers share one region and location
                    val reg = Reg(0.0,0.0,0.0,0.0,0.0,0.0)
                    val location = Location("")

                    // Section header for purchased tours
                    val titledrodro1 = DRO(
                            -1,
                            "",
                            "",
                            "Purchased Tours",
                            "",
                            "WY",
                            0.0,
                            0.0,
                            "",
                            "",
                            false,
                            "",
                            false,
                            "",
                            false,
                            "",
                            0,
                            "",
                            reg,
                            "",
                            emptyList<Popover>(),
                            emptyList<TourAlert>(),
                            location,
                            false
                    )

                    val titledrodro3 = DRO(
                            -2,
                            "",
                            "",
                            "Nearby Tours",
                            "",
                            "WY",
                            0.0,
                            0.0,
                            "",
                            "",
                            false,
                            "",
                            false,
                            "",
                            false,
                            "",
                            0,
                            "",
                            reg,
                            "",
                            emptyList<Popover>(),
                            emptyList<TourAlert>(),
                            location,
                            false
                    )


                    routeArray.add(0, titledrodro1)
                    // The header at 0 shifts the purchased routes to 1..P, so Nearby Tours goes at
                    // P + 1. With 2 purchased tours: header 0, tours 1-2, Nearby header at 3.
                    routeArray.add(Data.getInstance().getAmountOfPurchasedTours(context) + 1, titledrodro3)

                }
            }
        }

        // The downloaded list keeps hidden routes; every other list drops them after the headers
        // have been inserted.
        if(listType != "downloaded"){
            routeArray = routeArray.filter { !it.hidden }.toMutableList()
        }

        viewManager = LinearLayoutManager(context)
        viewAdapter = RouteAdapter(this, routeArray, dataManager,)

        when (listType) {
            "favorites", "nearby", "search", "downloaded" -> {
                viewAdapter.getFilter().filter("")
            }
        }

        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip re-measuring.
        binding.routeListView.setHasFixedSize(true)
        binding.routeListView.setLayoutManager(viewManager)

        // The typed search text is reapplied only when search was the last active tab; otherwise
        // the list stays unfiltered.
        if(binding.searchText.text.toString() != "" && sharedPrefs().getString("lastActive", "") == "search") {
            viewAdapter.getFilter().filter(binding.searchText.text.toString())
        }
        binding.routeListView.setAdapter(viewAdapter)
    }
}
