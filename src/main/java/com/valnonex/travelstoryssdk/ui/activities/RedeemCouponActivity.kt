/*
 * Shows the e-coupon attached to one geotag of a route, with a 15-minute countdown before the
 * screen closes itself. onCreate looks up the route in the Data singleton by the "routeKey"
 * parameter, reads the geotag from the intent, and picks the route's coupon for that geotag; if
 * any of the three is missing, the activity finishes. It then shows the coupon text and image and
 * starts the timer. Each tick updates secondsRemaining and redraws the timer label. Expiry, Back,
 * Not now and confirming Approve all call back(DOWN), and onDestroy cancels the timer.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.squareup.picasso.Picasso
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.Coupon
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.databinding.ActivityRedeemCouponBinding
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class RedeemCouponActivity : BaseActivity(), CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob
    lateinit var masterJob: Job
    lateinit var route: Route
    lateinit var geotag: Geotag
    lateinit var coupon: Coupon
    private lateinit var binding: ActivityRedeemCouponBinding

    val countDownInterval = 1000L
    internal lateinit var countDownTimer: CountDownTimer
    /**
     * Seeds the timer length (900 s, so 900000 ms) and then tracks the whole seconds left after
     * each tick.
     */
    var secondsRemaining: Long = 15 * 60 // Start with 15 minutes in seconds

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        binding = ActivityRedeemCouponBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)

        masterJob = Job()

        setSupportActionBar(binding.toolbar4)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        var key = getStringParam("routeKey")
        // This local shadows the route property and is null when the key is unknown.
        var route = Data.getInstance().routes[key]

        if(route == null) {
            finish()
            return
        }
        else {
            this.route = route
        }
        // The safe cast gives null both when the extra is absent and when it is not a Geotag.
        var gt = intent.getSerializableExtra("geotag") as? Geotag

        if(gt == null) {
            finish()
            return
        }
        else {
            this.geotag = gt
        }

        // The first coupon whose geotag equals this geotag's id wins, and any later matches are
        // ignored.
        for(c in this.route.ecoupons) {
            if(c.geotag == this.geotag.id) {
                coupon = c
                break
            }
        }
        // Because coupon is lateinit, the isInitialized check is the only way to tell that the
        // loop found no match.
        if(!this::coupon.isInitialized) {
            finish()
            return
        }

        binding.couponDescription.setText(coupon.description)
        val url = coupon.url

        // The image view's current drawable stays as the placeholder until the coupon image loads.
        Picasso.get().load(url).placeholder(binding.couponImage.drawable).into(binding.couponImage);

        startTimer()
    }

    private fun startTimer() {
        // CountDownTimer works in milliseconds, so the stored seconds are scaled by 1000.
        countDownTimer = object : CountDownTimer(secondsRemaining * 1000, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // Update the secondsRemaining variable
                secondsRemaining = millisUntilFinished / 1000
                updateTimerUI()
            }

            override fun onFinish() {
                onTimerFinished()
            }
        }
        countDownTimer.start()
    }

    private fun updateTimerUI() {
        // For example, 899 s gives minutes 14 and seconds "59", and 65 s gives 1 and "5".
        val minutes = secondsRemaining / 60
        val seconds = (secondsRemaining - minutes * 60).toString()

        // Check if minutes are between 15 and 5, set color to green
        if (minutes < 15 && minutes > 5) {
            binding.timer.setTextColor(Color.GREEN)
        }
        // Check if minutes are between 5 and 2, set color to orange
        else if (minutes <= 5 && minutes >= 2) {
            binding.timer.setTextColor(Color.rgb(255, 165, 0))
        }
        // Otherwise set color to red
        else {
            binding.timer.setTextColor(Color.RED)
        }

        // Ensure the seconds are in a 2-digit format (e.g., "03" instead of "3")
        val formattedSeconds = if (seconds.length == 2) seconds else "0$seconds"

        // Format the time (minutes and seconds)
        binding.timer.text =  "$minutes:$formattedSeconds"
        println(seconds)
    }

    private fun onTimerFinished() {
        back(DOWN)
    }

    override fun onDestroy() {
        // onCreate can finish before startTimer runs, which would leave countDownTimer unassigned.
        if (this::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        super.onDestroy()
    }

    fun iconClick(view: View) {


        // Dispatches on the clicked view's id, and any other id does nothing.
        when (view.id) {
            R.id.buttonBack -> {
                back(DOWN)
            }
            R.id.buttonApprove -> {
                // Records the redemption as true under the coupon's title.
                editor.putBoolean(coupon.title, true).apply()

                val builder = AlertDialog.Builder(this)
                // Because the dialog is not cancelable, it can only be closed with Okay, which
                // also leaves the screen.
                builder.setMessage("Thanks for using TravelStorys").setCancelable(false)
                    .setPositiveButton("Okay") { _, _ -> back(DOWN)}
                val alert = builder.create()
                alert.setTitle("Redeemed")
                alert.show()
            }
            R.id.buttonNotNow -> {
                back(DOWN);
            }
        }
    }

}
