/*
 * Builds the first-run onboarding pager from a set of intro and permission pages. Which pages
 * appear depends on remote config flags, whether location permission is already held, GPS
 * hardware, and external storage. Touch input on the pager is consumed, so only programmatic page
 * changes move it, and a page-change listener redraws the dot indicator for the new position.
 * launchNext stores the shown flag and opens DiscoveryActivity, and a location permission result
 * for request code 1 is reported as an analytics event on an IO coroutine.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.ViewPager
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.manager.FileManager
import com.valnonex.travelstoryssdk.databinding.ActivityPermissionsBinding
import com.valnonex.travelstoryssdk.extensions.hasLocationPermission
import com.valnonex.travelstoryssdk.ui.adapters.PermissionsPage
import com.valnonex.travelstoryssdk.ui.adapters.PermissionsPagerAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PermissionsActivity : BaseActivity() {

    private lateinit var binding: ActivityPermissionsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPermissionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val context = this

        // Keeps only the night-mode bits of uiMode. Night gets the dark theme, while both
        // not-night and undefined use the light theme.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> setTheme(R.style.AppThemeDark)
            Configuration.UI_MODE_NIGHT_NO -> setTheme(R.style.AppTheme)
            Configuration.UI_MODE_NIGHT_UNDEFINED -> setTheme(R.style.AppTheme)
        }

        val page1 = PermissionsPage(
            getString(R.string.permissionsTitle1),
            getString(R.string.permissionsSubtitle1),
            "",
            getString(R.string.button_next),
            null,
            R.drawable.libubble,
            R.color.white,
            null,
            context = context
        )
        // This is the only page here given a permission string, ACCESS_FINE_LOCATION. Its third
        // text repeats the second and adds a closing request to allow access.
        val page2 = PermissionsPage(
            "Location",
            "To tell you about what is around you, allow us to use your location all the " +
                    "time.\nWe use the location in the background to help preserve your device's " +
                    "battery life.",
            "To tell you about what is around you, allow us to use your location all the " +
                    "time.\nWe use the location in the background to help preserve your device's " +
                    "battery life.\nPlease allow location access to use the app.",
            "Allow",
            "Not Now",
            R.drawable.ic_location_permission,
            R.color.white,
            Manifest.permission.ACCESS_FINE_LOCATION,
            context
        )
        val page3 = PermissionsPage(
            "Notifications",
            "If there's a tour in your area,\nwe'll let you know.\nNo spam. We promise.",
            "",
            "Allow",
            "Not Now",
            R.drawable.ic_notifications_permission,
            R.color.white,
            null,
            context = context
        )
        val page4 = PermissionsPage(
            getString(R.string.permissionsTitle3),
            getString(R.string.permissionsSubtitle3),
            getString(R.string.permissionsRationale3),
            getString(R.string.buttonOk),
            null,
            R.drawable.ic_folder,
            R.color.white,
            null,
            context = context
        )
        // The second button label is "Not Now" only when the remote flag allow_account_skip is
        // true; otherwise it is null.
        val page5 = PermissionsPage(
            "Account Creation",
            "An account is required to use TravelStorys.\nPlease log in or create an account to " +
                    "continue.",
            "",
            "Log In",
            if (remoteConfig.getBoolean("allow_account_skip"))
                "Not Now"
            else
                null,
            R.drawable.libubble,
            R.color.white,
            null,
            context
        )

        // Devices without GPS hardware never see the location page, even when the permission is
        // missing.
        val hasGPS = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)

        // Pages are added in a fixed order. page1 always comes first, then page5 if forced_log_in
        // is set, then page2 if permission is missing and GPS exists, then page3 always, then
        // page4 if external memory is available. For example, with no forced login, permission
        // already granted and external memory present, the list is page1, page3, page4, giving
        // three dots.
        val pagelist = ArrayList<PermissionsPage>()
        pagelist.add(page1)

        if (remoteConfig.getBoolean("forced_log_in"))
            pagelist.add(page5)

        if (!context.hasLocationPermission() && hasGPS)
            pagelist.add(page2)

        pagelist.add(page3)

        // Checking for external memory
        if (FileManager.getInstance(context).isExternalMemoryAvailable()) {
            // The external storage type is saved as a side effect of deciding whether to show the
            // folder page. Nothing here writes a value when external memory is unavailable.
            Preferences(context).storageType = FileManager.Companion.StorageType.EXTERNAL
            pagelist.add(page4)
        }

        val pages = pagelist.toTypedArray()

        binding.viewPager.adapter = PermissionsPagerAdapter(this, pages)
        binding.viewPager.adapter!!.notifyDataSetChanged()

        // Swiping is disabled; pages are advanced programmatically
        binding.viewPager.setOnTouchListener { v, event -> true }

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(p0: Int) {
                // pagelist and the adapter's array hold the same pages in the same order, so the
                // dot count matches the page count.
                addDots(pagelist.size, p0)
            }

            override fun onPageScrollStateChanged(p0: Int) {

            }
        })

        // The listener fires only on a change, so the dots for the first page are drawn here.
        addDots(pagelist.size, 0)

        sendScreen("PermissionsActivity")
    }

    override fun onStart() {
        super.onStart()

        // This line and the one in onStop log the route count from the shared Data instance, using
        // a DiscoveryActivity tag.
        Log.d("DiscoveryActivity", "[Discovery] Routes: " + Data.getInstance().routes.size)
    }

    override fun onStop() {
        super.onStop()

        Log.d("DiscoveryActivity", "[Discovery] Routes: " + Data.getInstance().routes.size)
    }

    /**
     * Clears and rebuilds every dot on each call, so repeated calls never pile up views. With size
     * 3 and pos 1, the middle dot is 24sp and white, and the other two are 20sp and grey.
     */
    fun addDots(size: Int, pos: Int) {
        binding.tabDots.removeAllViews()
        for (i in 0 until size) {
            val dot = TextView(this)
            dot.text = HtmlCompat.fromHtml(" &#9679; ", 0)
            dot.textSize = if (i == pos) 24F else 20F
            dot.setTextColor(ContextCompat.getColor(this, if (i == pos)  R.color.white else R.color.grey_66))
            binding.tabDots.addView(dot)
        }
    }

    fun launchNext() {
        // commit writes synchronously, so the flag is stored before the next activity opens.
        editor.putBoolean("permissionsShown", true).commit()

        openActivity(DiscoveryActivity::class.java)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 is handled. A granted first result reports the "always" event. A
        // denial or an empty results array, as when the request is cancelled, reports the "when in
        // use" event.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEvent("permissions_location_always", context = this@PermissionsActivity)
                }

            } else {
                GlobalScope.launch(Dispatchers.IO) {
                    TravelStorys.getInstance().reportEvent("permissions_location_when_in_use", context = this@PermissionsActivity)
                }
            }
        }
    }
}
