package com.valnonex.travelstoryssdk.ui.activities

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.location.LocationManager
import android.os.RemoteException
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.manager.AudioManager
import com.valnonex.travelstoryssdk.data.model.Asset
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.services.PositionService
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.service.RunningAverageRssiFilter

open class TourMapActivity : BaseActivity(), CoroutineScope, BeaconConsumer, SensorEventListener {	
    private var sensors: Sensor? = null

    lateinit var audioManager: AudioManager
    lateinit var beaconManager: BeaconManager
    lateinit var route: Route
    var region: Region? = null

    var intro: com.valnonex.travelstoryssdk.data.model.Asset? = null
    var tieredIntro: Asset? = null
    var curatedIntro: Asset? = null

    // Starts the tour once the map screen opens: waits briefly, then picks the intro and
    // curated or tiered audio, sets up music, location, GPS and visitor prompts,
    // and starts beacon ranging when the route has a UUID.
    private fun workFlow() {
        launch {
            // The activity's own coroutine scope runs this body. The loading view stays up for the
            // first 3 seconds, and everything below happens only after that delay.
            delay(3000)
            binding.loadingView.setVisibility(View.GONE)
            if (showAd) {
                binding.shadedMoreOptions.setVisibility(View.VISIBLE)
                binding.adInterstitial.setVisibility(View.VISIBLE)
                binding.root.findViewById<View>(R.id.adView)?.setVisibility(View.GONE)
            }
            // A track intro id of 0 means none was set. Then the first route asset of type
            // "audio_intro" is used instead.
            if (track.intro != 0) intro = route.assets.route.firstOrNull { it.id == track.intro }
            if (intro == null) intro =
                route.assets.route.firstOrNull { it.type == "audio_intro" }

            // A tiered intro that is already set is kept. A second_intro of 0 skips the id lookup
            // and goes straight to the type fallback.
            if (tieredIntro == null && track.second_intro != 0) tieredIntro =
                route.assets.route.firstOrNull { it.id == track.second_intro }
            if (tieredIntro == null) tieredIntro =
                route.assets.route.firstOrNull { it.type == "tiered_audio_intro" }

            if (curatedIntro == null) curatedIntro =
                route.assets.route.firstOrNull { it.id == track.curatedIntro }



            // Setup music
            if (route.music.isNotEmpty()) audioManager.setMusic(route.music) else {
                binding.musicLabel.setVisibility(View.GONE)
                binding.musicImage.setVisibility(View.GONE)
            }

            // Get data about music playing
            if (sharedPrefs().getString("music","") == "on" && route.music.isNotEmpty()) {
                audioManager.setPlayMusic(true)
                binding.musicImage.setImageResource(R.drawable.ic_music_on)
                binding.musicLabel.setText("Music On")
                // commit() writes to SharedPreferences synchronously. Turning music on also clears
                // any stored musicPaused state.
                getEditor().putInt("musicPaused", 0).commit()
            } else {
                audioManager.setPlayMusic(false)
                binding.musicImage.setImageResource(R.drawable.ic_music_off)
                binding.musicLabel.setText("Music Off")
            }



            // Setup intro

            // We should play intro if it's not a lite tour and the intro exists
            if (intro != null && liteTags.isEmpty() && route.route.flags != "text_only") {
                // The main intro plays only on the first visit for this track, and only when no
                // curated intro is pending for the route. The flag is then set, so later visits
                // take the else branch.
                if (!sharedPrefs().getBoolean("intro_played_${track.id}", false)
                    && !sharedPrefs().getBoolean("curatedIntro_${route.routeKey}", false)
                    ) {
                    audioManager.setMedia(intro!!.filename,
                        trackIntroTitleOverride,
                        trackTourTitleOverride
                    )
                    getEditor().putBoolean("intro_played_${track.id}", true).commit()
                } else {
                    if (curatedIntro != null && sharedPrefs().getBoolean(
                            "curatedIntro_${route.routeKey}",
                            false
                        )
                    ) {
                        audioManager.setMedia(curatedIntro!!.filename,
                            trackIntroTitleOverride,
                            trackTourTitleOverride
                        )
                        // Clearing the route's curated flag makes the curated intro play once per
                        // time the flag is set.
                        getEditor().putBoolean("curatedIntro_${route.routeKey}", false).commit()
                    } else if (tieredIntro != null && sharedPrefs().getBoolean(
                            "intro_played_${track.id}",
                            false
                        )
                    ) {
                        // Tiered audio replaces the main intro on return visits. The played flag
                        // has to be true to get here.
                        audioManager.setMedia(tieredIntro!!.filename,
                            trackIntroTitleOverride,
                            trackTourTitleOverride
                        )
                    } else {

                        audioManager.setMediaResource(
                            R.raw.second_intro,
                            trackIntroTitleOverride,
                            trackTourTitleOverride, this@TourMapActivity
                        )
                        // After the bundled fallback clip plays, the played flag is reset. The
                        // next visit then plays the track's main intro again.
                        getEditor().putBoolean("intro_played_${track.id}", false).commit()
                    }

                }
                audioManager.attachListener(progressListener)
                // With touch exploration on, playback does not start here. It starts only when the
                // welcome dialog's Ok is tapped, so audio does not talk over the screen reader.
                if (!accessibilityManager.isTouchExplorationEnabled)
                    audioManager.play()
                if (accessibilityManager.isTouchExplorationEnabled) {
                    showError(
                        "Welcome",
                        "You are now starting your TravelStorys tour.\nAudio will play automatically as you approach the sites.\nOr you can tap on the sites to listen to them from anywhere. Let's get started.",
                        null,
                        "Ok",
                        {
                            audioManager.play()
                        })
                }
                setClipTitle()
            }
            else if (liteTags.isNotEmpty()) {
                // Lite tours stream the intro from its url instead of a local file. They get no
                // welcome dialog, so with touch exploration on nothing starts playing.
                audioManager.setStreamingMedia(
                    intro!!.url,
                    trackIntroTitleOverride,
                    trackTourTitleOverride
                )
                audioManager.attachListener(progressListener)
                if (!accessibilityManager.isTouchExplorationEnabled)
                    audioManager.play()
            } else {
                if (route.route.flags != "text_only") {
                    showError(
                        "Audio Error",
                        "No audio found for title: Introduction, subtitle: ${route.route.title}"
                    )
                    PositionService.debugLog("Intro not found")
                }
            }

            // Without fine location the find-me button is hidden. Starting the position service is
            // left to the permission request path.
            if (ContextCompat.checkSelfPermission(
                    this@TourMapActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                // Ask for location permissions right away and start location service if permission is successfully given
                requestFineLocationAndStartService()
                binding.findMe.setVisibility(View.GONE)
            } else {
                requestBackgroundLocation()
                PositionService.startService(this@TourMapActivity)
            }

            if (route.route.org == "74" && liteTags.isEmpty())
                showError(
                    "GaperGuide Tour",
                    "This tour contains stories that you won't see on the map. Drive the route highlighted on the map and the stories will play automatically.",
                    null,
                    "Ok"
                )
            if (route.route.flags == "text_only")  {
                binding.descriptionView.setVisibility(View.GONE)
                showError(
                    "Welcome To Your Tour",
                    "As you pass near each story site on the map, a text-only story will pop up automatically for you to read about the area you're traveling through. This tour does not have any audio like other TravelStorys tours.\n\nTap on the \"i\" button in the lower left hand corner of this screen to learn more about this specific tour and how it works.",
                    null,
                    "Ok"
                )
            }
            val service = getSystemService(LOCATION_SERVICE) as LocationManager?

            if (service?.allProviders?.contains("gps") == false && route.route.org == "74") {
                showError(
                    "No GPS Detected",
                    "We detected that this device does not support GPS. This tour is not compatible with this device. Please download this tour on a phone or a device with GPS.",
                    null,
                    "Ok", { back(1) })
            }

            val manager = service

            if (manager != null) {
                // This notice applies to every route. On an org "74" device without GPS it can
                // appear along with the dialog above.
                if (manager.allProviders?.contains("gps") == false)
                    showError(
                        "No GPS Detected",
                        "We detected that this device does not support GPS. We won't be able to trigger stories automatically on this device. You can still listen by tapping them on the map.",
                        null,
                        "Ok"
                    )
            }

            /* Showing alerts on launch */
            val visitorTracking = route.visitorTracking
            if (route.route.visitorTracking && visitorTracking != null && visitorTracking.isNotEmpty()) {
                val visData = visitorTracking.first()
                // -1 is the default when nothing is stored for this route. The alert shows for -1
                // or 0.
                val completionist = sharedPrefs().getInt("${route.route.id}_completionist", -1)
                Log.d("VisitorSiteTracking", "$completionist")
                if (completionist == -1 || completionist == 0) {

                    val skippedInitialAlert = remoteConfig.getBoolean("visitor_tracking_skip")
                    Log.d(
                        "VisitorSiteTracking",
                        "visitor_tracking_skip from remoteConfig: $skippedInitialAlert"
                    )
                    // When the remote config flag is true, the alert also offers "Maybe Later",
                    // which does nothing. Otherwise Register is the only button.
                    if (skippedInitialAlert) {
                        this@TourMapActivity.showError(
                            visData.initialAlertTitle,
                            visData.initialAlertContent,
                            "Maybe Later",
                            "Register",
                            {
                                openActivity(
                                    TourCompletionActivity::class.java,
                                    true,
                                    0,
                                    mapOf("routeId" to route.route.id)
                                )
                            },
                            {
                            }
                        )

                    } else {

                        this@TourMapActivity.showError(
                            visData.initialAlertTitle,
                            visData.initialAlertContent,
                            null,
                            "Register",
                            {
                                openActivity(
                                    TourCompletionActivity::class.java,
                                    true,
                                    0,
                                    mapOf("routeId" to route.route.id)
                                )
                            })
                    }


                }
            }


            // Indoor positioning

            if (route.route.uuid.length > 0) {
                // Request code 1 identifies this Bluetooth scan permission request in the
                // permission result callback.
                ActivityCompat.requestPermissions(
                    this@TourMapActivity,
                    arrayOf(Manifest.permission.BLUETOOTH_SCAN),
                    1
                )
                println("WILL search for beacons.")
                PositionService.debugLog("WILL search for beacons.")

                debugLog()

                println("UUID is: ${route.route.uuid}")

                // The route uuid must be in standard UUID text form. UUID.fromString throws on
                // anything else, and the length check above does not test the format.
                val uuid: UUID = UUID.fromString(route.route.uuid)
                beaconManager = BeaconManager.getInstanceForApplication(this@TourMapActivity)
                // In this layout, bytes 4-19 hold the 16-byte first identifier, which is matched
                // against the route UUID. Bytes 20-21 and 22-23 hold two more identifiers, and
                // byte 24 holds the power value.
                beaconManager.beaconParsers.add(
                    BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24")
                )
                beaconManager.bind(this@TourMapActivity)

                val identifier: Identifier = Identifier.fromUuid(uuid)

                // The region matches only the first identifier. The two null identifiers match any
                // value, so every beacon sharing the route UUID is ranged.
                region = Region(route.route.uuid, identifier, null, null)
                beaconManager.startRangingBeaconsInRegion(region!!)

                try {
                    // RSSI is averaged over samples from the last 2000 ms. A 500 ms foreground
                    // scan with 0 ms between scans means scanning never pauses and results come
                    // about twice a second.
                    BeaconManager.setRssiFilterImplClass(RunningAverageRssiFilter::class.java)
                    RunningAverageRssiFilter.setSampleExpirationMilliseconds(2000)
                    beaconManager.setForegroundScanPeriod(500)
                    beaconManager.setForegroundBetweenScanPeriod(0)
                    beaconManager.updateScanPeriods()
                } catch (e: RemoteException) {
                }
            } else {
                println("[INDOOR] Will NOT search for beacons!")
                PositionService.debugLog("Will NOT search for beacons!")
            }


        }

            // This check sits outside the coroutine, so it runs at once when workFlow is called,
            // before the delayed tour setup. With no sensor, the compass is hidden.
            if (sensors == null) binding.compass.setVisibility(View.GONE)

    }

    companion object
    
}
