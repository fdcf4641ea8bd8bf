/*
 * Collects tour feedback, made of an optional star rating plus name, email and message fields, and
 * sends it through TravelStorys on background coroutines. onCreate picks a light or dark theme
 * from the night-mode flags and reads routeId and the stars flag from the launch parameters. It
 * also prefills the email for a stored user and wires star selections into starValue. iconClick
 * routes the back and submit buttons. submitFeedback checks the rating, sends the rating and
 * feedback, marks the route as rated in preferences and shows a thank-you dialog that navigates
 * back.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.Preferences
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.model.User
import com.valnonex.travelstoryssdk.databinding.ActivityTourFeedbackBinding
import com.valnonex.travelstoryssdk.ui.views.StarsView
import java.time.LocalDateTime
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TourFeedbackActivity : BaseActivity(), CoroutineScope {

    /**
     * Every launch has masterJob as its parent; because masterJob is lateinit and only set in
     * onCreate, launching earlier would throw.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob

    private var dark = false
    /**
     * Zero means no star has been chosen, and submitFeedback treats it as a missing rating.
     */
    private var starValue : Int = 0

    private lateinit var binding: ActivityTourFeedbackBinding
    lateinit var masterJob: Job

    var routeId: Int = 0
    var showStars: Boolean = false

    companion object {
        const val STARS = "stars"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //region ========================================================================== DARKMODE
        val nightModeFlags: Int =
            this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // The theme is set before setContentView so the inflated views use it; undefined night
        // mode gets the light theme, and dark keeps its false default.
        when (nightModeFlags) {
            Configuration.UI_MODE_NIGHT_YES -> {
                setTheme(R.style.AppThemeDark)
                dark = true
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                setTheme(R.style.AppTheme)
                dark = false
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                setTheme(R.style.AppTheme)
            }
        }
        //endregion ==================================================================================

        binding = ActivityTourFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        masterJob = Job()

        setSupportActionBar(binding.toolbar)

        routeId = getIntParam("routeId")
        // Stars stay hidden unless the launch parameters turn them on, with false as the fallback.
        showStars = getBooleanParam(STARS, false)

        Log.d("TourFeedbackActivity", "Show stars: " + showStars)
        Log.d("TourFeedbackActivity", "Route ID: " + routeId)

        if (Preferences(applicationContext).user != User.NONE) {
            binding.email.setText(Preferences(this).user.userEmail)
        }

        if (dark) {
            binding.buttonBack.setImageResource(R.drawable.ic_back_w)
        } else {
            binding.buttonBack.setImageResource(R.drawable.ic_back)
        }

        // When stars are hidden no listener is attached, so starValue stays 0, but submitFeedback
        // only checks it when showStars is true.
        if(!showStars){
            binding.stars.visibility = View.GONE
        }else{
            binding.stars.onStarsListener = object : StarsView.OnStarsListener {
                override fun onStarsSelected(stars: Int) {
                    Log.d("TourFeedbackActivity", "Stars selected: " + stars)
                    starValue = stars
                }
            }
        }
    }

    fun iconClick(view: View) {
        when (view.id) {
            R.id.buttonBack -> {
                back(RIGHT)
            }
            R.id.submitButton -> {
                submitFeedback()
            }
        }
    }

    private fun submitFeedback(){
        var name: String =  binding.userName.text.toString()
        var email: String = binding.email.text.toString()
        var message: String = binding.message.text.toString()

        val user = Preferences(this)
        val uid = user.user.uid

        if(showStars){
            // A rating is required when stars are shown: with starValue 0 an error appears and
            // nothing is sent or recorded.
            if(starValue != 0){
                // The IO dispatcher replaces Main but keeps masterJob as parent, so the log below
                // runs at once, before the report finishes.
                launch(Dispatchers.IO) {
                    TravelStorys
                        .getInstance()
                        .reportTourRating(routeId, starValue, uid, this@TourFeedbackActivity)
                }
                Log.d("TourFeedbackActivity", "Rating submitted.")
            }else{
                showError("Error", "Please select a star rating.")
                return
            }
        }

        // Text feedback is sent if any field is non-empty, and blanks get defaults: name "" and
        // message "" become "User" and "No feedback provided.".
        if(!(message == "" && name == "" && email == "")){
            if (name == "") name = "User"
            if (email == "") email = "Not provided"
            if (message == "") message = "No feedback provided."

            Log.d("TourFeedbackActivity", "Submitting feedback: $name , $email, $message")

            launch(Dispatchers.IO) {
                TravelStorys
                    .getInstance()
                    .reportTourFeedback(routeId, uid, email, name, message, this@TourFeedbackActivity)
            }

            val now = LocalDateTime.now()

            // Marks the route as rated under a key such as "42_ratingGiven" for routeId 42.
            editor
                .putBoolean("${routeId}_ratingGiven", true)
                .commit()

            showError("Feedback Submitted.", "Thank you for your feedback.", null, "OK", {
                back(RIGHT)
            })
        }else{
            // With all three fields empty the route is still marked rated and the same thank-you
            // is shown, but no text feedback is sent.
            editor
                .putBoolean("${routeId}_ratingGiven", true)
                .commit()

            showError("Feedback Submitted.", "Thank you for your feedback.", null, "OK", {
                back(RIGHT)
            })
            return
        }
    }
}
