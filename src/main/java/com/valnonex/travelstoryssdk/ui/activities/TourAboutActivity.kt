/*
 * Shows an about panel for one tour. onCreate picks a light or dark theme from the system night
 * mode and looks up the route by the key passed in the launch parameters. It closes the screen if
 * the route or its first organization can't be found. refresh then clears the content panel and
 * rebuilds it: a "Tour Sponsors" section from the route's primary organization ids, then a
 * "Contributors" section from its secondary ids, each id resolved against the route's organization
 * list. Each organization row shows a logo, name and state, plus a link that reports an analytics
 * event off the main thread before opening the website.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.Organization
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.databinding.ActivityTourAboutBinding
import com.valnonex.travelstoryssdk.databinding.ItemAboutBinding
import com.valnonex.travelstoryssdk.databinding.ItemTitleBinding
import com.valnonex.travelstoryssdk.utils.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TourAboutActivity : BaseActivity()
{
    /**
     * Launch parameter names; ROUTE_KEY is read in onCreate to find the route.
     */
    companion object {
        const val ROUTE_KEY = "routeKey"
        const val TRACK_ID = "trackId"
    }

    private lateinit var binding: ActivityTourAboutBinding
    /**
     * Set only by the night-mode check in onCreate, and used there to choose the scroll view's
     * rounded background drawable.
     */
    private var dark: Boolean = false

    /**
     * Both are assigned in onCreate only after a successful lookup; refresh, iconClick and
     * addAboutItem read them, so none of those may run before that point.
     */
    lateinit var route: Route
    lateinit var org: Organization

    override fun onCreate(savedInstanceState: Bundle?)
    {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        when (getResources().getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK)
        {
            Configuration.UI_MODE_NIGHT_YES ->
            {
                setTheme(R.style.AppThemeDark)
                dark = true
            }
            Configuration.UI_MODE_NIGHT_NO ->
            {
                setTheme(R.style.AppTheme)
                dark = false
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED ->
                setTheme(R.style.AppTheme)
        }

        super.onCreate(savedInstanceState)

        binding = ActivityTourAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false);
        // A translucent black window background sits behind the rounded panel.
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#BF000000")))

        val routeKey = getStringParam(ROUTE_KEY)
        val route = Data.getInstance().routes.get(routeKey)
        if (route == null)
        {
            finish()
            return
        }

        this.route = route;

        // Only the first organization is required here; if its id has no match in the route's
        // orgs, the screen closes even when sponsors exist.
        val orgId = this.route.route.firstOrg;
        val org = this.route.orgs.firstOrNull { it.id == orgId }
        if (org == null)
        {
            finish()
            return
        }

        this.org = org;

        sendScreen("TourAcknowledgements")

        if (dark)
        {
            binding.scrollView.setBackgroundResource(R.drawable.rounded_bottom_dark)
        }
        else
        {
            binding.scrollView.setBackgroundResource(R.drawable.rounded_bottom)
        }

        refresh()
    }

    override fun refresh()
    {
        super.refresh()

        // Clearing first keeps repeated refresh calls from stacking duplicate sections.
        binding.contentPanel.removeAllViews()
        route.route.sponsors
        route.route.sponsor
        route.artists
        val contributors = route.route.secondaryOrg;
        val tourSponsors = route.route.primaryOrg;

        // A list whose first id is 0 counts as empty. For example, [0] shows no section, while [3,
        // 7] shows the title and up to two rows; ids with no matching org are skipped without a
        // row.
        if (tourSponsors.size > 0 && tourSponsors[0] != 0)
        {
            if (tourSponsors[0] != 0)
            {
                addTitleItem("Tour Sponsors");
            }

            for(orgId in tourSponsors)
            {
                val org = route.orgs.firstOrNull { it.id == orgId }
                if (org != null)
                {
                    addAboutItem(org.logo, org.name, org.state, org.website);
                }
            }
        }

        // Same rule as the sponsors: [0] hides the section, and unmatched ids add nothing.
        if (contributors.size > 0 && contributors[0] != 0)
        {
            addTitleItem("Contributors");

            for(orgId in contributors)
            {
                val org = route.orgs.firstOrNull { it.id == orgId }
                if (org != null)
                {
                    addAboutItem(org.logo, org.name, org.state, org.website);
                }
            }
        }
    }

    /**
     * Click handler for the toolbar icons, matched by view id; any other id does nothing.
     */
    fun iconClick(view: View)
    {
        when (view.getId())
        {
            R.id.buttonBack -> {
                back(DOWN);
            }
            R.id.buttonShare ->
            {
                shareRoute(route)
            }


        }
    }

    private fun addTitleItem(title: String)
    {
        val inflater = LayoutInflater.from(this)

        // Passing the panel as parent with attachToRoot false gives the row the panel's layout
        // params, and addView then attaches it exactly once.
        val itemBinding = ItemTitleBinding.inflate(inflater, binding.contentPanel, false)
        itemBinding.itemTitle.text = title;
        binding.contentPanel.addView(itemBinding.root)
    }

    private fun addAboutItem(logo: String, title: String, subtite: String, url: String)
    {
        val inflater = LayoutInflater.from(this)

        val itemBinding = ItemAboutBinding.inflate(inflater, binding.contentPanel, false)
        ImageUtils.fromUrlIntoView(route, logo, itemBinding.logo)
        itemBinding.itemTitle.text = title;
        itemBinding.itemSubtitle.text = subtite;
        // An empty url hides the link, so no click listener is set for that row.
        if (url != "")
        {
            itemBinding.webLink.setOnClickListener {

                // The report runs on the IO dispatcher and is not awaited, so the page opens at
                // once whether or not reporting finishes.
                GlobalScope.launch(Dispatchers.IO) {
                    // The arguments after the activity are name/value pairs: tour title, tour
                    // organization, sponsor name and sponsor url.
                    TravelStorys.getInstance().reportEventWithLocation(
                        "click_sponsor_contributor_link",
                        route, this@TourAboutActivity,
                        "tour_name",route.route.title,
                        "tour_organization",route.route.org,
                        "sponsor_name", title,
                        "sponsor_url", url
                    )
                }

                openWebPage(url)
            }
        }
        else
        {
            itemBinding.webLink.visibility = View.GONE
        }
        binding.contentPanel.addView(itemBinding.root)
    }
}
