/*
 * Shows a tour's sponsor screen. onCreate looks up a route by the key in the intent extras, picks
 * the presenting organization from the route or from a chosen track, and fills the title,
 * subtitle, message and images. The route and organization lookups must succeed first; if either
 * fails the activity finishes before any view is filled. The learn-more button then uses the
 * organization fields to open an SMS composer or a web page, and reports a click event on a
 * background coroutine.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewOutlineProvider
import com.squareup.picasso.Picasso
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.Organization
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.Track
import com.valnonex.travelstoryssdk.databinding.ActivityTourConnectBinding
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * coroutineContext joins the Main dispatcher with masterJob, so it can only be read after onCreate
 * has created that job.
 */
open class TourConnectActivity: BaseActivity(), CoroutineScope  {

    companion object {
        const val ROUTE_KEY = "routeKey"
        const val TRACK_ID = "trackId"
    }

    /**
     * Set to true only when the device reports night mode on; stays false for the off and
     * undefined cases.
     */
    private var dark = false

    lateinit var masterJob: Job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob

    private lateinit var binding: ActivityTourConnectBinding
    lateinit var route: Route
    /**
     * Left uninitialized when no track in the route matches the given id, so readers must check
     * isInitialized first.
     */
    lateinit var track: Track
    lateinit var org: Organization

    override fun onCreate(savedInstanceState: Bundle?) {

        masterJob = Job()

        // The theme is chosen before super.onCreate and inflation so the inflated views pick up
        // its attributes.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {
                setTheme(R.style.AppTheme)
                dark = false
            }  // # Night mode is not active on device
            Configuration.UI_MODE_NIGHT_YES -> {
                setTheme(R.style.AppThemeDark)
                dark = true
            }  // # Night mode is active on device
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                setTheme(R.style.AppTheme)
            }  // # Night mode is not set on device
        }

        super.onCreate(savedInstanceState)
        binding = ActivityTourConnectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val routeKey = getStringParam(ROUTE_KEY)
        // A missing or unknown route key closes the screen at once, because every later step reads
        // route.
        val routeNullable = Data.instance.routes[routeKey]
        if (routeNullable == null) {
            this.finish()
            return
        }
        route = routeNullable

        binding.backgroundImage.setOutlineProvider(object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                // The rectangle runs 24 pixels past the bottom edge, so only the top corners show
                // rounded. For example, a 400 by 300 view gets a clip of 0,0,400,324 with radius
                // 24.
                outline?.setRoundRect( 0, 0, view!!.width, (view.height + 24f).toInt()  , 24f )
                view?.setClipToOutline(true)
            }
        })

        val trackId = getStringParam(TRACK_ID)
        // Ids are compared as strings, so a blank or unmatched trackId leaves track null.
        val track = this.route.tracks.firstOrNull {
            it.id.toString() == trackId
        }
        if (track != null) this.track = track

        // The organization with id 0 is the default. A blank trackId uses the route's firstOrg. A
        // matched track with org above 0 uses that org, and a matched track with org 0 or below
        // uses firstOrg. A trackId that matches no track keeps the id 0 default.
        var orgMaybe: Organization? = this.route.orgs.firstOrNull { it.id == 0 }
        if (trackId.isEmpty()) {
            val trackOrgId = this.route.route.firstOrg
            orgMaybe = this.route.orgs.firstOrNull { it.id == trackOrgId }
        } else if (track != null) {
            if (track.org > 0) {
                orgMaybe = this.route.orgs.firstOrNull { it.id == track.org }
            } else {
                val trackOrgId = this.route.route.firstOrg
                orgMaybe = this.route.orgs.firstOrNull { it.id == trackOrgId }
            }
        }


        // With no organization there is nothing to show or link to, so the activity finishes.
        if (orgMaybe == null) {
            this.finish()
            return
        }
        org = orgMaybe

        val creator = Picasso.get().load(route.route.discovery_image)
        creator.into(binding.backgroundImage)

        val logoCreator = Picasso.get().load(org.logo).resize(300, 300)
        logoCreator.into(binding.logo)

        // When donateMode is "donate" the title keeps the text from the layout.
        if (route.route.donateMode != "donate") {
            binding.connectTitle.text = "This tour is presented by:"
        }
        // A recipient name of one character or less falls back to the organization name.
        binding.connectSubtitle.text = if (org.donateRecipient.length > 1) {
            org.donateRecipient
        } else {
            org.name
        }
        binding.connectMessage.text = org.donateMessage

        // setup background
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#BF000000")));

        // This label matches the SMS branch that buttonClick takes when there is no donate link.
        if (org.donateLink.isEmpty() && org.donateTextNumber.isNotEmpty()) {
            binding.learnMore.text = "Text to Donate"
        }

        // Runs after the defaults so a track's override wins. Each override field applies only
        // when it is non-empty, and the title falls back to the default wording.
        if (track != null && track.overrideConnect) {
            binding.connectTitle.text = if (track.overridePresentedBy != null && track.overridePresentedBy!!.isNotEmpty()) {
                track.overridePresentedBy!!
            } else {
                "This tour is presented by:"
            }
            if (track.connectName != null && track.connectName!!.isNotEmpty()) {
                binding.connectSubtitle.text = track.connectName!!
            }
            if (track.connectBody != null && track.connectBody!!.isNotEmpty()) {
                binding.connectMessage.text = track.connectBody!!
            }
            if (track.connectAction != null && track.connectAction!!.isNotEmpty()) {
                binding.learnMore.text = track.connectAction!!
            }
        }

        sendScreen("TourConnectActivity")
    }

    /**
     * Only the back button is handled; it leaves through back(DOWN).
     */
    fun iconClick(view: View) = when (view.id) {
        R.id.buttonBack -> {
            back(DOWN)
        }
        else -> {
            // do nothing
        }
    }

    fun buttonClick(view: View) {
        when(view.id) {
            R.id.learnMore -> {

                // A non-empty donateLink opens directly. If it is empty and a text number exists,
                // an SMS is composed and url stays empty, so no page opens. Otherwise the website
                // is used. A click event is reported only when donateLink is empty.
                var url = org.donateLink
                if (url.isEmpty()) {

                    if (org.donateLink.isEmpty() && org.donateTextNumber.isNotEmpty()) {
                        val uri =
                            Uri.parse("sms://" + org.donateTextNumber + "?body=" + org.donateTextPhrase)
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } else {
                        url = org.website
                    }

                    GlobalScope.launch(Dispatchers.IO) {
                        val sdk = TravelStorys.getInstance()
                        // The track's title is sent only if onCreate managed to assign a track.
                        if (this@TourConnectActivity::track.isInitialized) {
                            sdk.reportEventWithLocation(
                                "click_connect_learnmore",
                                route,
                                this@TourConnectActivity,
                                "tour_name",
                                route.route.title,
                                "tour_organization",
                                org.name,
                                "track_name",
                                track.title
                            )
                        } else {
                            sdk.reportEventWithLocation(
                                "click_connect_learnmore",
                                route,
                                this@TourConnectActivity,
                                "tour_name",
                                route.route.title,
                                "tour_organization",
                                org.name
                            )
                        }
                    }

                }
                System.out.println("[CONNECT]: $url")
                if (url.isNotEmpty()) {
                    openWebPage(
                        if (url.startsWith("http")) url else "http://$url"
                    )
                    back(DOWN)
                }
            }
            else -> {
                // do nothing
            }
        }
    }

}
