/*
 * Shows the description of one coupon on a route and lets the user start redeeming it. onCreate
 * picks the light or dark theme, finds the route in Data's routes map by the "routeKey" string
 * parameter, reads a Geotag from the intent extras, and keeps the route's first coupon whose
 * geotag equals that geotag's id. A missing route, geotag or matching coupon finishes the
 * activity. In iconClick, the redeem button checks a shared-preferences flag and, if it is unset,
 * asks for confirmation before opening RedeemCouponActivity.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.app.AlertDialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.Coupon
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.databinding.ActivityCouponBinding
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class CouponActivity : BaseActivity(), CoroutineScope {
    /**
     * Only the NO and YES branches assign this, so UNDEFINED keeps false and gets the light back
     * icon.
     */
    private var dark: Boolean = false
    private lateinit var binding: ActivityCouponBinding
    lateinit var masterJob: Job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob
    lateinit var coupon: Coupon
    lateinit var route: Route
    lateinit var geotag: Geotag

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it; the mask keeps only the night-mode bits of uiMode.
        when (this.resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK)) {
            Configuration.UI_MODE_NIGHT_UNDEFINED -> setTheme(R.style.AppTheme)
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
        binding = ActivityCouponBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        // coroutineContext reads this lateinit job, so using the scope before this line throws.
        masterJob = Job()


        setSupportActionBar(binding.toolbar3)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val key = getStringParam("routeKey")
        try {
            val r = Data.getInstance().routes[key]

            // A key missing from the map gives null, and the !! turns it into the
            // NullPointerException caught below, which finishes the activity.
            route = r!!

            // as? gives null when the extra is absent or is not a Geotag, and the inner catch then
            // finishes the activity.
            val g = intent.getSerializableExtra("geotag") as? Geotag
            try {
                geotag = g!!
            } catch (n: NullPointerException) {
                finish()
                return
            }

            // The loop variable shadows the property, hence this.coupon; the first coupon whose
            // geotag matches wins.
            for(coupon in route.ecoupons) {
                if(coupon.geotag == geotag.id) {
                    this.coupon = coupon
                    break
                }
            }

        } catch (n: NullPointerException) {
            finish()
            return
        }

        // If no coupon matched, the lateinit stays unset, and reading it at the next step would
        // throw.
        if (!this::coupon.isInitialized) {
            finish()
            return
        }

        binding.textView.text = coupon.description


        if (dark) {
            binding.buttonBack.setImageResource(R.drawable.ic_back_w)
        } else {
            binding.buttonBack.setImageResource(R.drawable.ic_back)
        }
        
    }

    fun iconClick(view: View) {
        when(view.id) {
            R.id.buttonBack -> {
                back(DOWN)
            }
            R.id.buttonRedeem -> {
                // The flag is keyed by coupon title with a default of false, so two coupons with
                // the same title share one flag.
                val redeemed = sharedPrefs().getBoolean(coupon.title, false)
                if(!redeemed) {
                    val builder = AlertDialog.Builder(this)
                    // With cancel disabled, the dialog closes only through Yes or No, and both
                    // call back(DOWN).
                    builder.setMessage("Are you sure you would like to redeem your coupon now?")
                        .setCancelable(false)
                        .setPositiveButton("Yes"
                        ) { dialogInterface, i ->
                            back(DOWN)
                            // Passes the same two keys that onCreate reads, routeKey and geotag.
                            openActivity(RedeemCouponActivity::class.java, true, LEFT, mapOf("routeKey" to route.routeKey, "geotag" to geotag))
                        }
                        .setNegativeButton("No"
                        ) { dialogInterface, i ->
                            back(DOWN)
                        }
                    val alert = builder.create()
                    alert.setTitle("Redeem?")
                    alert.show()
                } else showError("Coupon Already Redeemed", "You have already redeemed this coupon.")
            }
        }
    }
}
