/*
 * Builds a ViewPager page for each PermissionsPage and wires its two buttons to analytics events,
 * runtime permission requests and page changes. instantiateItem inflates the page, fills it from
 * the page data and stores a fresh Job for the page's root view. destroyItem removes that view and
 * cancels its Job, which is the parent of the permission-request coroutines launched on the main
 * thread. The yes button branches on the page title and on whether the page has a permission, and
 * it answers each PermissionRequester result with a dialog from the activity. Navigation moves the
 * pager to position + 1 or, on the last page, calls the activity's launchNext.
 */
package com.valnonex.travelstoryssdk.ui.adapters

import android.Manifest
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.caldetia.peko.PermissionRequester
import com.caldetia.peko.PermissionResult
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Location
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.databinding.PagePermissionsBinding
import com.valnonex.travelstoryssdk.ui.activities.BaseActivity
import com.valnonex.travelstoryssdk.ui.activities.LoginActivity
import com.valnonex.travelstoryssdk.ui.activities.PermissionsActivity

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implements CoroutineScope so the bare launch calls below run on this adapter. Each of those
 * calls also passes the page's Job, which replaces the Job element of coroutineContext and makes
 * the coroutine a child of that page's Job.
 */
class PermissionsPagerAdapter(internal val activity: PermissionsActivity, internal val pages: Array<PermissionsPage>) : PagerAdapter(), CoroutineScope {
    /**
     * Read on every launch, and masterJob is lateinit, so using this scope before the first
     * instantiateItem throws UninitializedPropertyAccessException.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + masterJob
    lateinit var permissionRequester: PermissionRequester
    /**
     * Replaced with a new Job on each instantiateItem call, so it holds the Job of the most
     * recently created page; earlier pages keep theirs through pageJobs.
     */
    lateinit var masterJob: Job
    /**
     * Editor on the default shared preferences, used for the deniedLocation flag and committed
     * synchronously; it is recreated on each instantiateItem.
     */
    lateinit var editor: SharedPreferences.Editor
    fun sharedPrefs() = PreferenceManager.getDefaultSharedPreferences(activity)
    /**
     * Position and container of the most recently instantiated page; the click handlers use their
     * own captured position and viewPager instead.
     */
    var position1 = 0
    lateinit var vp: ViewGroup
    /**
     * Maps each page's root view, which is also the object returned to the pager, to the Job
     * created for it, so destroyItem can find and cancel it.
     */
    private val pageJobs = HashMap<View, Job>()

    override fun instantiateItem(viewPager: ViewGroup, position: Int): Any
    {
        // A new Job per page. The coroutines below capture it as pageJob, so destroying this page
        // cancels only its own requests.
        masterJob = Job()
        editor = sharedPrefs().edit()
        position1 = position
        this.vp = viewPager
        // The requester is initialized with the application context before instance() is fetched,
        // and both run for every page.
        PermissionRequester.initialize(activity.applicationContext)
        permissionRequester = PermissionRequester.instance()
        val currentPage = pages[position]
        // Inflated with attachToParent false because the view is added explicitly at the end of
        // this method.
        val binding = PagePermissionsBinding.inflate(LayoutInflater.from(activity), viewPager, false)
        val view = binding.root
        val pageJob = masterJob
        pageJobs[view] = pageJob
        binding.titleLabel.text = currentPage.title
        binding.bodyLabel.text = currentPage.subtitle
        binding.geotagImage.setImageResource(currentPage.image)

        binding.buttonYes.text = currentPage.firstButtonText
        // Single-button pages hide the second button with INVISIBLE, which keeps its layout space.
        if (currentPage.secondButtonText == null)
            binding.buttonNo.visibility = View.INVISIBLE
        else
            binding.buttonNo.text = currentPage.secondButtonText

        GlobalScope.launch(Dispatchers.IO) {
        }
        // Checks the page title against fixed strings in order. Apart from the early return below,
        // several checks can run for the same tap, and the final permission check decides whether
        // to request or just advance.
        binding.buttonYes.setOnClickListener {
            if (currentPage.title == "Notifications") {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.instance.reportEvent(
                        "permissions_notifications_allow",
                        context = activity
                    )
                }
                (activity.editor.putBoolean("notifications", true)).commit()
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions
                // skip the request and move on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Child of this page's Job, so leaving the page cancels the collect. Unlike
                    // the older-version path, this path does not return, so the checks below still
                    // run for the same tap.
                    launch(Dispatchers.Main + pageJob) {
                        // Disabled while the request is pending, so repeated taps cannot start
                        // more requests.
                        binding.buttonYes.isEnabled = false
                        permissionRequester.request(Manifest.permission.POST_NOTIFICATIONS)
                            .collect { result ->
                                when (result) {
                                    is PermissionResult.Granted -> {
                                        Log.d("PermissionsPager", "Notification permission granted")
                                        activity.launchNext()
                                    }

                                    is PermissionResult.Denied,
                                    is PermissionResult.Denied.NeedsRationale,
                                    is PermissionResult.Denied.DeniedPermanently,
                                    PermissionResult.Cancelled -> {
                                        Log.d(
                                            "PermissionsPager",
                                            "Notification permission denied/cancelled"
                                        )
                                        // Denial does not block the flow: the button is re-enabled
                                        // and the activity still moves on, the same as on a grant.
                                        binding.buttonYes.isEnabled = true
                                        activity.launchNext()
                                    }

                                }
                            }
                    }
                }
                else {
                    activity.launchNext()
                    return@setOnClickListener
                }

            }
            if (currentPage.title == "Account Creation") {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.instance.reportEvent(
                        "permissions_account_login",
                        context = activity
                    )
                }
               // Opens the login screen and advances the pager behind it to position + 1.
               activity.openActivity(LoginActivity::class.java, true, BaseActivity.FLIP)
                (viewPager as ViewPager).currentItem = position + 1
            }
            if (position == 0)
            {
                // Only on the first page, and only when its title matches the permissionsTitle1
                // string, is the welcome event reported.
                if(currentPage.title == activity.getString(R.string.permissionsTitle1))
                {
                    GlobalScope.launch(Dispatchers.IO) {
                        TravelStorys.instance.reportEvent(
                            "permissions_welcome_next",
                            context = activity
                        )
                    }
                }
            }

            // Pages with a permission request it and advance from the result dialogs. Pages
            // without one advance straight away: with 4 pages, position 2 goes to page 3 and
            // position 3 calls launchNext.
            if (currentPage.permission != null) {
                println("Permission PRELAUNCH")
                launch(Dispatchers.Main + pageJob) {
                    binding.buttonYes.isEnabled = false
                    println("Permission LAUNCH")
                    // Each emitted result is handled in turn. The button stays disabled until a
                    // denial branch or a dialog callback re-enables it; the grant path never
                    // re-enables it.
                    permissionRequester.request(currentPage.permission).collect { requestResult ->
                        when (requestResult) {
                            is PermissionResult.Granted -> {
                                println("Permission Granted")
                                GlobalScope.launch(Dispatchers.IO) {
                                    TravelStorys.instance.reportEvent(
                                        "permissions_location_allow",
                                        context = activity
                                    )
                                }
                                // A location lookup starts right after the grant, before the
                                // background-location dialog is shown.
                                var location = Location(activity)
                                location.getLocation()
                                (activity).showError(
                                    pages[position].title,
                                    "We use your location to automatically play content synced to your surroundings. \nTap \"Allow\" to continue, and choose \"Allow all the time\" for the best tour experience.",
                                    "Not Now",
                                    "Allow",
                                    {
                                        GlobalScope.launch(Dispatchers.IO) {
                                            TravelStorys.instance.reportEvent(
                                                "permissions_location_always",
                                                context = activity
                                            )
                                        }
                                        // Asks for background location separately with request
                                        // code 1. The pager advances immediately without waiting
                                        // for that answer.
                                        ActivityCompat.requestPermissions(
                                            activity, arrayOf(
                                                Manifest.permission.ACCESS_BACKGROUND_LOCATION
                                            ), 1
                                        )
                                        if (position < pages.size - 1) {
                                            (viewPager as ViewPager).currentItem = position + 1
                                        } else {
                                            activity.launchNext()

                                        }
                                    },
                                    {
                                        GlobalScope.launch(Dispatchers.IO) {
                                            TravelStorys.instance.reportEvent(
                                                "permissions_location_when_in_use",
                                                context = activity
                                            )
                                        }
                                        // Foreground-only choice: no further request, just advance
                                        // or finish.
                                        if (position < pages.size - 1) {
                                            (viewPager as ViewPager).currentItem = position + 1
                                        } else {
                                            activity.launchNext()

                                        }
                                    }
                                )

                            }

                            is PermissionResult.Denied.NeedsRationale -> {
                                println("Permission Needs Rationale")
                                // Stored synchronously with commit, so the flag is on disk before
                                // the dialog appears.
                                editor.putBoolean("deniedLocation", true).commit()
                                binding.buttonYes.isEnabled = true
                                (activity).showError(
                                    pages[position].title,
                                    pages[position].subtitle,
                                    "No, thanks",
                                    null, {
                                        // The first callback only re-enables the button so the
                                        // user can tap and request again; the second callback
                                        // moves on.
                                        binding.buttonYes.isEnabled = true
                                    }, {
                                        if (position < pages.size - 1) {
                                            (viewPager as ViewPager).currentItem = position + 1
                                        } else {
                                            activity.launchNext()

                                        }
                                    })
                            }

                            is PermissionResult.Denied.DeniedPermanently -> {
                                println("Permission Denied Permanently")

                                editor.putBoolean("deniedLocation", true).commit()
                                Log.d("DiscoveryActivity", "[Discovery] Routes: ${Data.instance.routes.size}")
                                            (activity).showError(
                                                pages[position].title,
                                                viewPager.context.getString(R.string.permissionsInSettings),
                                                "No, thanks",
                                                null,
                                                 {
                                                    GlobalScope.launch(Dispatchers.IO) {
                                                        TravelStorys.instance.reportEvent(
                                                            "permissions_location_open_settings",
                                                            context = activity
                                                        )
                                                    }
                                                    // Sends the user to the app's system details screen
                                                    // and re-enables the button so the page can request
                                                    // again on return.
                                                    activity.startInstalledAppDetailsActivity()
                                                    binding.buttonYes.isEnabled = true
                                                },
                                                {
                                                    GlobalScope.launch(Dispatchers.IO) {
                                                        TravelStorys.instance.reportEvent(
                                                            "permissions_location_ignore_warning",
                                                            context = activity
                                                        )
                                                    }
                                                    if (position < pages.size - 1) {
                                                        (viewPager as ViewPager).currentItem = position + 1
                                                    } else {
                                                        activity.launchNext()
                                                    }
                                                }
                                            )

                        }

                            is PermissionResult.Cancelled -> {
                                // Both denial kinds are handled above, so this branch is the only
                                // one that reports the denied event with the rationale dialog.
                                // Every outcome that is not a grant records `deniedLocation`
                                // synchronously through this adapter's editor.
                                println("Permission Denied")
                                binding.buttonYes.isEnabled = true
                                editor.putBoolean("deniedLocation", true).commit()
                                GlobalScope.launch(Dispatchers.IO) {
                                    TravelStorys.instance.reportEvent(
                                        "permissions_location_denied",
                                        context = activity
                                    )
                                }
                                (activity).showError(
                                    pages[position].title, pages[position].rationale
                                )
                            }


                    }

                }
                    // Reached only after collect returns, which happens when the request flow
                    // completes.
                    println("Permission LAUNCH End")
                }
            } else if (position < pages.size - 1) {
                (viewPager as ViewPager).currentItem = position + 1
            } else {
                activity.launchNext()

            }
        }

        // Skip button: logs a skip event for the three known titles, then advances the same way as
        // a page without a permission, so no title stops navigation.
        binding.buttonNo.setOnClickListener {
            if (currentPage.title == "Location") {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.instance.reportEvent(
                        "permissions_location_skip",
                        context = activity
                    )
                }
            }
            else if (currentPage.title == "Notifications") {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.instance.reportEvent(
                        "permissions_notifications_skip",
                        context = activity
                    )
                }
            }
            else if (currentPage.title == "Account Creation") {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.instance.reportEvent(
                        "permissions_account_skip",
                        context = activity
                    )
                }
            }
            if (position < pages.size - 1) {
                (viewPager as ViewPager).currentItem = position + 1
            } else {
                activity.launchNext()

            }
        }
        // The root view is both added to the container and returned, so it serves as the key that
        // isViewFromObject and destroyItem compare against.
        viewPager.addView(view)
        return view
    }

    /**
     * Relies on the key being the root view returned by instantiateItem; the cast fails for any
     * other object.
     */
    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
        // Cancels the Job stored for this page when it was instantiated.
        pageJobs.remove(view)?.cancel()
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Plain equality works because instantiateItem returns the view itself.
        return view == `object`
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pages[position].title
    }
}
