package com.valnonex.travelstoryssdk.ui.activities

import android.view.View
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.databinding.ActivityDiscoveryBinding
import kotlinx.coroutines.CoroutineScope

open class DiscoveryActivity : BaseActivity(), CoroutineScope {

    /**
     * Must be assigned before setDarkModeTabs runs, since every branch goes through it; reading a
     * lateinit property before that throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityDiscoveryBinding

    // Sets the tab icons and the visible map or list view for the dark and light
    // themes, based on the last active tab.
    fun setDarkModeTabs(dark: Boolean) {
        if (dark) {
            binding.itineraryPlanningBtn.setImageResource(R.drawable.ic_itinerary_btn)
            // The clear-layers and find-me icons are only set in the dark theme. The light branch
            // leaves whatever image they already have.
            binding.itinClearButton.setImageResource(R.drawable.ic_clear_layers_btn_dark)

            binding.findMeDiscoveryBtn.setImageResource(R.drawable.ica_findme_w)

            // The tab name is matched case-sensitively, and the same five names are checked in the
            // light-theme branch below. A new tab name has to be added to both chains, or it falls
            // through to nearby.
            if (sharedPrefs().getString("lastActive", "").equals("nearby")) {
                // Each branch sets all five tab icons so only the active tab shows the filled
                // drawable. Skipping one would leave the previous tab's highlight in place.
                binding.nearby.setImageResource(R.drawable.ic_nearby)
                binding.map.setImageResource(R.drawable.ic_map_outline_w)
                binding.search.setImageResource(R.drawable.ic_search_outline_w)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline_w)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline_w)
                setUpListView("nearby")
            } else if (sharedPrefs().getString("lastActive", "").equals("favorites")) {

                binding.nearby.setImageResource(R.drawable.ic_nearby_outline_w)
                binding.map.setImageResource(R.drawable.ic_map_outline_w)
                binding.search.setImageResource(R.drawable.ic_search_outline_w)
                binding.favorites.setImageResource(R.drawable.ic_favorite)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline_w)
                setUpListView("favorites")
            } else if (sharedPrefs().getString("lastActive", "").equals("downloaded")) {


                binding.nearby.setImageResource(R.drawable.ic_nearby_outline_w)
                binding.map.setImageResource(R.drawable.ic_map_outline_w)
                binding.search.setImageResource(R.drawable.ic_search_outline_w)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline_w)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded)
                setUpListView("downloaded")
            } else if (sharedPrefs().getString("lastActive", "").equals("map")) {

                binding.map.setImageResource(R.drawable.ic_map)
                binding.nearby.setImageResource(R.drawable.ic_nearby_outline_w)
                binding.search.setImageResource(R.drawable.ic_search_outline_w)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline_w)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline_w)
                binding.routeListView.visibility = View.INVISIBLE
                binding.mapView.visibility = View.VISIBLE
            } else if (sharedPrefs().getString("lastActive", "").equals("search")) {
                binding.map.setImageResource(R.drawable.ic_map_outline_w)
                binding.nearby.setImageResource(R.drawable.ic_nearby_outline_w)
                binding.search.setImageResource(R.drawable.ic_search)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline_w)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline_w)
            } else {
                binding.nearby.setImageResource(R.drawable.ic_nearby)
                binding.map.setImageResource(R.drawable.ic_map_outline_w)
                binding.search.setImageResource(R.drawable.ic_search_outline_w)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline_w)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline_w)
                setUpListView("nearby")
            }


        } else {
            // The light theme uses the "_w" itinerary drawable and the dark theme uses the plain
            // one, the reverse of the tab outline icons.
            binding.itineraryPlanningBtn.setImageResource(R.drawable.ic_itinerary_btn_w)

            // The filled drawables for the active tab are the same in both themes. Only the
            // outline drawables differ, with "_w" used in dark mode.
            if (sharedPrefs().getString("lastActive", "").equals("nearby")) {
                binding.nearby.setImageResource(R.drawable.ic_nearby)
                binding.map.setImageResource(R.drawable.ic_map_outline)
                binding.search.setImageResource(R.drawable.ic_search_outline)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline)
                setUpListView("nearby")
            } else if (sharedPrefs().getString("lastActive", "").equals("favorites")) {
                binding.nearby.setImageResource(R.drawable.ic_nearby_outline)
                binding.map.setImageResource(R.drawable.ic_map_outline)
                binding.search.setImageResource(R.drawable.ic_search_outline)
                binding.favorites.setImageResource(R.drawable.ic_favorite)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline)
                setUpListView("favorites")
            } else if (sharedPrefs().getString("lastActive", "").equals("downloaded")) {
                binding.nearby.setImageResource(R.drawable.ic_nearby_outline)
                binding.map.setImageResource(R.drawable.ic_map_outline)
                binding.search.setImageResource(R.drawable.ic_search_outline)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded)
                setUpListView("downloaded")
            } else if (sharedPrefs().getString("lastActive", "").equals("map")) {
                binding.map.setImageResource(R.drawable.ic_map)
                binding.nearby.setImageResource(R.drawable.ic_nearby_outline)
                binding.search.setImageResource(R.drawable.ic_search_outline)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline)
                binding.routeListView.visibility = View.INVISIBLE
                binding.mapView.visibility = View.VISIBLE
            } else if (sharedPrefs().getString("lastActive", "").equals("search")) {
                binding.map.setImageResource(R.drawable.ic_map_outline)
                binding.nearby.setImageResource(R.drawable.ic_nearby_outline)
                binding.search.setImageResource(R.drawable.ic_search)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline)
            } else {
                binding.nearby.setImageResource(R.drawable.ic_nearby)
                binding.map.setImageResource(R.drawable.ic_map_outline)
                binding.search.setImageResource(R.drawable.ic_search_outline)
                binding.favorites.setImageResource(R.drawable.ic_favorite_outline)
                binding.downloaded.setImageResource(R.drawable.ic_downloaded_outline)
                setUpListView("nearby")
            }
        }
    }

}
