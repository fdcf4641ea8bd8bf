/*
 * Shows the tracks of one route and lets the user pick one to open on the map. onCreate picks the
 * light or dark theme from the night mode, then looks up the route by the id passed under
 * ROUTE_KEY. Each onStart calls refresh, which rebuilds the list from the route's live, in-date
 * tracks. If exactly one track qualifies, refresh skips the list and opens it directly. onResume
 * also handles pending navigation requests left as strings in shared preferences.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.Track
import com.valnonex.travelstoryssdk.databinding.ActivityTourTrackSelectBinding
import com.valnonex.travelstoryssdk.databinding.ItemTrackBinding
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TourTrackSelectActivity: BaseActivity(), CoroutineScope {

    /**
     * Set in onCreate from the Data lookup; refresh, onResume and the row clicks read its tracks
     * and routeKey.
     */
    lateinit var route: Route
    private lateinit var masterJob: Job
    /**
     * Coroutines launched in this scope run on the main thread under masterJob, so the cancel in
     * onDestroy stops them.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main+masterJob

    private lateinit var binding: ActivityTourTrackSelectBinding
    var dark = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the inflated views use it; if the night mode
        // is undefined, neither branch runs and dark stays false.
        when(resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK)){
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
        masterJob = Job()

        binding = ActivityTourTrackSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val routeId = getStringParam(ROUTE_KEY)
        val route = Data.getInstance().routes[routeId]
        if(route == null){
            finish()
        }
        else{
            this.route = route
        }

        sendScreen("TourTrackSelect")
        if(dark)binding.buttonBack.setImageResource(R.drawable.ic_back_w)
        else binding.buttonBack.setImageResource(R.drawable.ic_back)
    }

    override fun onResume() {
        super.onResume()
        // A non-empty value is a pending request; committing an empty string before navigating
        // keeps it from running again on the next resume.
        if(sharedPrefs().getString("open_tour","")!=""){
            back(DOWN)
            val t = sharedPrefs().getString("open_tour","")!!
            editor.putString("open_tour","").commit()
            // Opens the preview for the stored route key with "--" as the distance.
            openActivity(PreviewActivity::class.java,false,UP, mapOf(ROUTE_KEY to t, "distance" to "--"))
        }
        if(sharedPrefs().getString("open_track","")!=""){
            val t = sharedPrefs().getString("open_track","")!!.toString()
            editor.putString("open_track","").commit()
            // Opens the map for this route with the stored track id.
            openActivity(TourMapActivity::class.java, true, FLIP, mapOf(
                ROUTE_KEY to route.routeKey, "trackId" to t))
        }
    }

    override fun onStart() {
        super.onStart()
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        masterJob.cancel()
    }

    override fun refresh() {
        showProgress("Loading Tracks...")
        super.refresh()

        // Clearing first keeps rows from piling up, since refresh runs on every onStart.
        binding.contentPanel.removeAllViews()

        // For example, live in-date tracks with ids 3 and 1 are listed as 1, then 3.
        val tracks = route.tracks.filter {
            it.live && it.checkDates()
        }.sortedBy { it.id }
        // With no tracks there is nothing to choose, so an error is shown and the screen closes.
        if(tracks.isEmpty()){
            hideProgress()
            showError("No Tracks Available", "There are no tracks available for this tour at this time.")
            finish()
            return
        }
        else if(tracks.size == 1){
            // Only one track: skip the list and open it directly
            val t = tracks.first()
            hideProgress()
            // The report runs on the IO dispatcher in GlobalScope, so cancelling masterJob does
            // not stop it.
            GlobalScope.launch(Dispatchers.IO) {
                TravelStorys.getInstance().reportEventWithLocation("track_select", route, this@TourTrackSelectActivity,
                    "track_name", t.title)
            }
            openActivity(TourMapActivity::class.java, true, FLIP, mapOf(
                ROUTE_KEY to route.routeKey, "trackId" to t.id.toString()))
            return
        }
        for(track in tracks){
            addTrackItem(track)
        }
        hideProgress()
    }

    private fun addTrackItem(track: Track){
        val inflater = LayoutInflater.from(this)
        val itemBinding = ItemTrackBinding.inflate(inflater, binding.contentPanel, false)
        itemBinding.itemTitle.text = track.title
        itemBinding.itemSubtitle.text = track.description
        itemBinding.root.setOnClickListener {
            GlobalScope.launch(Dispatchers.IO) {
                TravelStorys.getInstance().reportEventWithLocation("track_select", route, this@TourTrackSelectActivity,
                    "track_name", track.title)
            }
            openActivity(TourMapActivity::class.java, true, FLIP, mapOf(
                ROUTE_KEY to route.routeKey, "trackId" to track.id.toString()))
        }
        // Any non-empty icon value shows the logo drawable; an empty one keeps the layout's
        // default image.
        if(track.icon!="")itemBinding.image.setImageResource(R.drawable.logo)
        binding.contentPanel.addView(itemBinding.root)
    }

    /**
     * Click handler that takes the tapped View; only buttonBack reacts, going back with the DOWN
     * transition.
     */
    fun iconClick(v: View){
        when(v.id){
            R.id.buttonBack->back(DOWN)
        }
    }

    companion object{
        /**
         * Key for the route id, both read from this screen's parameters and passed on to the map
         * and preview screens.
         */
        const val ROUTE_KEY = "routeKey"
    }
}
