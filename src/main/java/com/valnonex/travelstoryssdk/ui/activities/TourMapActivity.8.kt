package com.valnonex.travelstoryssdk.ui.activities

import android.app.AlertDialog
import android.hardware.SensorEventListener
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.AudioManager
import com.valnonex.travelstoryssdk.data.model.Advertisement
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.services.PositionService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.altbeacon.beacon.BeaconConsumer

class TourMapActivity : BaseActivity(),
    CoroutineScope, BeaconConsumer, SensorEventListener {
    lateinit var audioManager: AudioManager
    lateinit var route: Route
    private var factsIndex = 0
    private var autoPlay = false
    var hotelId = ""
    private var hotelExpired = false

    var currentBannerAd: Advertisement? = null

    companion object

    // Handles taps on the buttons and option rows of the tour map screen.
    fun buttonClick(view: View) {
        // Icon and label ids are paired in each branch so that tapping either one has the same
        // effect. Analytics events run on GlobalScope with Dispatchers.IO, so the tap never waits
        // for reporting, and a launched report is not cancelled when the activity finishes.
        when (view.id) {
            R.id.funFactsButton -> {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEventWithLocation("click_fun_button", route, this@TourMapActivity,  "tour_name", route.route.title, "tour_organization", route.route.org)
                }
                // With no fun facts the tap only reports the click and plays nothing.
                if (funFacts.isNotEmpty()) {
                    audioManager.setMedia(
                        funFacts[factsIndex].filename,
                        getString(R.string.fun_fact),
                        route.route.title
                    )
                    audioManager.play()
                    PositionService.debugLog("Fun Fact #$factsIndex")

                    // factsIndex cycles through the facts and wraps to the start. With 3 facts,
                    // taps play 0, 1, 2, 0, 1 and so on.
                    factsIndex++
                    if (factsIndex >= funFacts.size) factsIndex = 0
                }
            }
            R.id.infoButton -> {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEventWithLocation("click_more_info_button", route, this@TourMapActivity,  "tour_name", route.route.title, "tour_organization", route.route.org)
                }
                // An aboutTag of 0 means unset. The track's about tag takes precedence over the
                // route's aboutTagId.
                if (track.aboutTag != 0){
                    // If no geotag has this id, nothing opens and no open_geotag event is sent.
                    val geotag = route.geotags.firstOrNull { it.id == track.aboutTag }
                    geotag?.let {
                        GlobalScope.launch(Dispatchers.IO) {
                            TravelStorys.getInstance().reportEventWithLocation("open_geotag", route, this@TourMapActivity, "tour_name", route.route.title, "tour_organization", route.route.org, "geotag_id", it.id.toString(), "geotag_name", it.title)
                        }
                        openActivity(TourGeotagActivity::class.java, true, extras = mapOf(
                            "routeKey" to route.routeKey,
                            "geotag" to it
                        )
                        )
                }
                }else if (route.route.aboutTagId != 0){
                    val geotag = route.geotags.firstOrNull { it.id == route.route.aboutTagId }
                    geotag?.let {
                        GlobalScope.launch(Dispatchers.IO) {
                            TravelStorys.getInstance().reportEventWithLocation("open_geotag", route, this@TourMapActivity,  "tour_name", route.route.title, "tour_organization", route.route.org, "geotag_id", it.id.toString(), "geotag_name", it.title)
                        }
                        openActivity(TourGeotagActivity::class.java, true, extras = mapOf(
                            "routeKey" to route.routeKey,
                            "geotag" to it
                        )
                        )
                }
                }
            }
            R.id.moreOptionInfo, R.id.acknowledgements -> {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEventWithLocation("click_acknowledgements", route, this@TourMapActivity, "tour_name", route.route.title, "tour_organization", route.route.org)
                }
                openActivity(TourAboutActivity::class.java, true, extras = mapOf(
                    "routeKey" to route.routeKey
                ))
            }
            R.id.playAll, R.id.playAllText -> {
                // Starting Play All requires confirmation, but stopping it happens at once without
                // a dialog.
                if (!autoPlay){
                    var dialog: AlertDialog? = null
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage("Plays all audio sites continuously in a podcast format. Intended for offsite use.")
                        .setCancelable(true)
                        .setPositiveButton("Play All"
                        ) { _, _ -> startAutoplay() }
                        .setNegativeButton("Dismiss"
                        ) { di, _ -> di.cancel() }
                    dialog = builder.create()
                    dialog.setTitle("Play All")
                    dialog.show()
                }else stopAutoplay()
            }
            R.id.favorite, R.id.favoriteText -> {
                var found = false
                // Favorites are stored as one comma-separated string of route keys, for example
                // "a,b".
                val favs = sharedPrefs().getString("favorites", "")
                // With no stored favorites this tap can only add, so the key is saved on its own
                // with no leading comma.
                if (favs == "" ){
                    sharedPrefs().edit().putString("favorites", route.routeKey).apply()
                    val fav = binding.root.findViewById<ImageView>(R.id.favorite)
                    fav?.setImageResource(R.drawable.ic_favorite_shadow_fill)
                    GlobalScope.launch(Dispatchers.IO) {
                        TravelStorys.getInstance().reportEventWithLocation("favorite_tour", route, this@TourMapActivity, "tour_id", route.route.id.toString(), "tour_name", route.route.title, "tour_organization", route.route.org)
                    }
                }else {
                    val favsList = favs!!.split(",").toMutableList()
                    var remove = ""
                    // The loop only detects whether routeKey is present. The add or remove below
                    // depends on found.
                    for (favKey in favsList){
                        if (route.routeKey == favKey){
                            val fav = binding.root.findViewById<ImageView>(R.id.favorite)
                            fav?.setImageResource(R.drawable.ic_favorite_outline)
                            found = true
                            remove = favKey
                        }
                    }
                    if (!found){
                        // Adding appends the key, so "a,b" becomes "a,b,c".
                        val faves = favs + "," + route.routeKey
                        sharedPrefs().edit().putString("favorites", faves).apply()
                        val fav = binding.root.findViewById<ImageView>(R.id.favorite)
                        fav?.setImageResource(R.drawable.ic_favorite_shadow_fill)
                        val favText = binding.root.findViewById<TextView>(R.id.favoriteText)
                        favText?.setText("Remove from Favorites")
                        GlobalScope.launch(Dispatchers.IO) {
                            TravelStorys.getInstance().reportEventWithLocation("favorite_tour", route, this@TourMapActivity, "tour_id", route.route.id.toString(), "tour_name", route.route.title, "tour_organization", route.route.org)}
                    }else {
                        // Removing drops the first matching entry and rejoins the rest, so
                        // removing "b" from "a,b,c" gives "a,c".
                        favsList.remove(remove)
                        val fav = binding.root.findViewById<ImageView>(R.id.favorite)
                        fav?.setImageResource(R.drawable.ic_favorite_outline)
                        val faves = favsList.joinToString(",")
                        sharedPrefs().edit().putString("favorites", faves).apply()
                        val favText = binding.root.findViewById<TextView>(R.id.favoriteText)
                        favText?.setText("Add to Favorites")
                        GlobalScope.launch(Dispatchers.IO) {
                            TravelStorys.getInstance().reportEventWithLocation("favorite_tour", route, this@TourMapActivity, "tour_id", route.route.id.toString(), "tour_name", route.route.title, "tour_organization", route.route.org)}
                    }
                }
            }
            R.id.tourFeedback, R.id.tourFeedbackLabel, R.id.tourRating, R.id.tourRatingLabel -> {
                // The flag is stored per route as "<route id>_ratingGiven". Once it is true, both
                // feedback and rating taps only show an error.
                val feedbackGiven = sharedPrefs().getBoolean("${route.route.id}_ratingGiven", false)
                Log.d("TourMapActivity", "Feedback Given: $feedbackGiven")
                if (feedbackGiven){
                    showError("Feedback Already Given", "You have already given feedback for this tour. You can only give feedback once.", null, "Ok")
                }else {
                    openActivity(TourFeedbackActivity::class.java, true, extras = mapOf(
                        "routeId" to route.route.id,
                        "stars" to true
                    ))
                }
            }
            R.id.musicImage, R.id.musicLabel -> {
                val playMusic = sharedPrefs().getString("music", "")
                // Any stored value other than "on", including the unset default "", counts as off,
                // so the first tap turns music on.
                if (playMusic == "on"){
                    binding.musicImage.setImageResource(R.drawable.ic_music_off)
                    binding.musicLabel.setText("Music Off")
                    // commit() writes the preference synchronously, so the new setting is on disk
                    // before the audio state changes.
                    editor.putString("music", "off").commit()
                    audioManager.playMusic = false
                    // Stopping playback is only needed when music is currently playing. Clearing
                    // playMusic alone does not stop a track that is already playing.
                    if (audioManager.playingMusic) audioManager.stopPlayingMusic()
                }else {
                    binding.musicImage.setImageResource(R.drawable.ic_music_on)
                    binding.musicLabel.setText("Music On")
                    editor.putString("music", "on").commit()
                    audioManager.playMusic = true
                }
            }
            R.id.shareRouteImg, R.id.shareRouteLabel -> {
                shareRoute(route)
            }
            R.id.closeMoreOptions -> {
                closeMoreOptions()
            }
            R.id.bannerAd -> {
                // A non-empty hotelAdLink overrides the banner's own URL. If currentBannerAd is
                // null and there is no hotel link, no page opens.
                if (sharedPrefs().getString("hotelAdLink", "") != ""){
                    sharedPrefs().getString("hotelAdLink", "")?.let { openWebPage(it) }
                }else currentBannerAd?.let { openWebPage(it.url) }
                // The event is attributed to the hotel only while hotelId is set and not expired.
                // Otherwise advertiser fields are sent, and if currentBannerAd is null, toString()
                // sends the text "null" for them.
                if (hotelId.isNotEmpty() && !hotelExpired){
                    GlobalScope.launch(Dispatchers.IO) {
                        TravelStorys.getInstance().reportEventWithLocation("click_banner", route, this@TourMapActivity, "tour_id", route.route.id.toString(), "hotel_id", hotelId)
                    }
                }else {
                    GlobalScope.launch(Dispatchers.IO) {
                        TravelStorys.getInstance().reportEventWithLocation("click_banner", route, this@TourMapActivity, "tour_id", route.route.id.toString(), "advertiser_id", currentBannerAd?.advertiser?.id.toString(), "advertiser_name", currentBannerAd?.advertiser?.name.toString(), "ad_id", currentBannerAd?.id.toString())
                    }
                }
            }
            R.id.adInterstitial -> {
                // The hotel link also overrides the route's adURL for the interstitial.
                if (sharedPrefs().getString("hotelAdLink", "") != ""){
                    sharedPrefs().getString("hotelAdLink", "")?.let { openWebPage(it) }
                }else openWebPage(route.route.adURL)
                if (hotelId.isNotEmpty() && !hotelExpired){
                    GlobalScope.launch(Dispatchers.IO) {
                        TravelStorys.getInstance().reportEventWithLocation("click_interstitial", route, this@TourMapActivity, "tour_id", route.route.id.toString(), "hotel_id", hotelId)
                    }
                }else {
                    GlobalScope.launch(Dispatchers.IO) {
                        TravelStorys.getInstance().reportEventWithLocation("click_interstitial", route, this@TourMapActivity, "tour_id", route.route.id.toString())
                    }
                }
            }
            R.id.close_interstitial -> {
                // The shaded overlay is hidden together with the interstitial so that no backdrop
                // is left on screen.
                binding.adInterstitial.visibility = View.GONE
                binding.shadedMoreOptions.visibility = View.GONE
            }

        }
    }
}
