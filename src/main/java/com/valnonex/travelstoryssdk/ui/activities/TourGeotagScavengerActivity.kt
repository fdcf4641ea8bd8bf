/*
 * Presents one scavenger-hunt question for a geotag and records the answer in shared preferences
 * under keys built from the route key. onCreate themes the screen and looks up the route by the
 * "routeKey" parameter and the Geotag extra, finishing if either is missing. It then takes the
 * first of the route's scavengers whose geotag matches the geotag id and fills in the question and
 * the four answer texts. The score and answered count are read back from preferences, so they
 * build up across a route's questions. iconClick compares the tapped answer number with
 * correctAnswer, saves the new counts and leaves after 2.5 seconds, and determineEndOfScavenger
 * reports the final score once every scavenger is answered.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.Geotag
import com.valnonex.travelstoryssdk.data.model.Route
import com.valnonex.travelstoryssdk.data.model.Scavenger
import com.valnonex.travelstoryssdk.databinding.ActivityTourGeotagScavengerBinding
import com.valnonex.travelstoryssdk.R
import kotlinx.coroutines.Job

    open  class TourGeotagScavengerActivity : BaseActivity() {

    private lateinit var binding: ActivityTourGeotagScavengerBinding

    private var dark: Boolean = false
    /**
     * Loaded from "<routeKey>_score" in onCreate, so it continues the route's running tally
     * instead of starting at zero.
     */
    private var correctAnswerCount = 0
    /**
     * Loaded from "<routeKey>_totalAnswered" and compared with route.scavengers.size in
     * determineEndOfScavenger.
     */
    private var totalQuestionsAnswered = 0
    /**
     * Set by the first answer tap and never reset, so this screen takes one answer per instance.
     */
    private var answered = false
     lateinit var masterJob: Job
     lateinit var geotag: Geotag
     lateinit var route: Route
     lateinit var scavenger: Scavenger

    override fun onCreate(savedInstanceState: Bundle?) {
        // 1. Apply theme
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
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

        super.onCreate(savedInstanceState)
        binding = ActivityTourGeotagScavengerBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        masterJob = Job()
        setSupportActionBar(binding.toolbar)
        getSupportActionBar()?.setDisplayShowTitleEnabled(false)
        // finish() alone does not stop onCreate; the return inside run keeps the later lines from
        // reading the unset lateinit route.
        route = Data.getInstance().routes.get(
            getStringParam("routeKey")
        ) ?: run {
            finish(); return
        }

        // The safe cast gives null for a missing or non-Geotag extra, which takes the same
        // finish-and-return path.
        geotag = intent.getSerializableExtra("geotag") as? Geotag ?: run {
            finish(); return
        }
        // The break keeps the first scavenger with a matching geotag, so a later duplicate cannot
        // replace it.
        for (scav in route.scavengers) {
            if (scav.geotag == geotag.id) {
                scavenger = scav
                break
            }
        }
        Log.d("Scavenger", "${scavenger.history}")
        binding.questionText.setText(scavenger.question)
        binding.Ans1.setText(scavenger.answerOne)
        binding.Ans2.setText(scavenger.answerTwo)
        binding.Ans3.setText(scavenger.answerThree)
        binding.Ans4.setText(scavenger.answerFour)
        println(scavenger)
        // For example, routeKey "r1" reads "r1_score" and "r1_totalAnswered", each defaulting to 0
        // when never written.
        correctAnswerCount = sharedPrefs().getInt(route.routeKey + "_score", 0)
        totalQuestionsAnswered = sharedPrefs().getInt(route.routeKey + "_totalAnswered", 0)
        val questionCount = route.scavengers.size

        // Both an empty and a null history hide the hint button, so hintButton taps only come from
        // scavengers that have history text.
        if(scavenger.history == "" || scavenger.history == null)
        {
            Log.d("Scavenger",  "No hint available")
            binding.hintButton.setVisibility(View.GONE)
        }
        // The back icon is chosen to contrast with the theme, using the white variant in dark
        // mode.
        if (dark) {
            binding.buttonBack.setImageResource(R.drawable.ic_back_w)
        } else {
            binding.buttonBack.setImageResource(R.drawable.ic_back)
        }
    }
    /**
     * The score dialog appears only once the answered count equals the route's scavenger count.
     * For example, 5 scavengers with 5 answered and 3 correct gives "You have answered 3 out of 5
     * correct." The second dialog is always shown, and its callback calls back(DOWN).
     */
    fun determineEndOfScavenger() {
        val totalQ = route.scavengers.size

        // If they have answered every question
        if (totalQ == totalQuestionsAnswered) {
            showError(
                "Quiz Score",
                "You have answered $correctAnswerCount out of $totalQ correct."
            )
        }
        showError(
            "congrats",
            "What does this do? (1)",
            null,
            null,
            {
                back(DOWN)
            }
        )
    }

    /**
     * The four answer branches are the same except for the digit they compare, and each one saves
     * state before scheduling the exit.
     */
    fun iconClick(view: View) {
        // One answer per question: taps during the delay before leaving count nothing more.
        if (view.getId() in intArrayOf(R.id.Ans1, R.id.Ans2, R.id.Ans3, R.id.Ans4)) {
            if (answered) return
            answered = true
        }
        when (view.getId()) {
            // Leaving through the back button records nothing and does not set answered.
            R.id.buttonBack -> back(DOWN)
            R.id.Ans1 -> {
                // correctAnswer is compared as text, so a value of "3" makes only the Ans3 branch
                // count as correct.
                if (scavenger.correctAnswer == "1") {
                    // The answer was correct
                    correctAnswerCount++
                    // Saves the score
                    editor.putInt(route.routeKey + "_score", correctAnswerCount).commit()
                    // The score is committed at once, apart from the answered-count write below,
                    // so a correct tap performs two commits.
                    binding.answerView.setVisibility(View.VISIBLE)
                } else {
                    binding.wrongView.setVisibility(View.VISIBLE)
                    // the answer was false
                }
                // The answered count goes up for right and wrong taps alike. The
                // "<scavengerId>_<routeKey>" flag marks this scavenger as answered for the route.
                totalQuestionsAnswered++
                editor.putInt(route.routeKey + "_totalAnswered", totalQuestionsAnswered)
                    .putBoolean(scavenger.id.toString() + "_" + route.routeKey, true)
                    .commit()
                // The 2500 ms delay keeps answerView or wrongView on screen before back(DOWN)
                // closes it, and the answered latch ignores taps during that wait.
                Handler().postDelayed(Runnable { back(DOWN) }, 2500)
            }

            // Same steps as the Ans1 branch, with "2" as the matching value.
            R.id.Ans2 -> {
                if (scavenger.correctAnswer == "2") {
                    // The answer was correct
                    correctAnswerCount++
                    // Saves the score
                    editor.putInt(route.routeKey + "_score", correctAnswerCount).commit()
                    binding.answerView.setVisibility(View.VISIBLE)
                } else {
                    binding.wrongView.setVisibility(View.VISIBLE)

                    // the answer was false
                }
                totalQuestionsAnswered++
                editor.putInt(route.routeKey + "_totalAnswered", totalQuestionsAnswered)
                    .putBoolean(scavenger.id.toString() + "_" + route.routeKey, true)
                    .commit()
                Handler().postDelayed(Runnable { back(DOWN) }, 2500)
            }

            // Same steps as the Ans1 branch, with "3" as the matching value.
            R.id.Ans3 -> {
                if (scavenger.correctAnswer == "3") {
                    // The answer was correct
                    correctAnswerCount++
                    // Saves the score
                    editor.putInt(route.routeKey + "_score", correctAnswerCount).commit()
                    binding.answerView.setVisibility(View.VISIBLE)
                } else {
                    binding.wrongView.setVisibility(View.VISIBLE)

                    // the answer was false
                }
                totalQuestionsAnswered++
                editor.putInt(route.routeKey + "_totalAnswered", totalQuestionsAnswered)
                    .putBoolean(scavenger.id.toString() + "_" + route.routeKey, true)
                    .commit()
                Handler().postDelayed(Runnable { back(DOWN) }, 2500)
            }

            // Same steps as the Ans1 branch, with "4" as the matching value.
            R.id.Ans4 -> {
                if (scavenger.correctAnswer == "4") {
                    // The answer was correct
                    correctAnswerCount++
                    // Saves the score
                    editor.putInt(route.routeKey + "_score", correctAnswerCount).commit()
                    binding.answerView.setVisibility(View.VISIBLE)
                } else {
                    binding.wrongView.setVisibility(View.VISIBLE)

                    // the answer was false
                }
                totalQuestionsAnswered++
                editor.putInt(route.routeKey + "_totalAnswered", totalQuestionsAnswered)
                    .putBoolean(scavenger.id.toString() + "_" + route.routeKey, true)
                    .commit()
                Handler().postDelayed(Runnable { back(DOWN) }, 2500)
            }
            // The hint is shown through the showError dialog, with the scavenger's history as its
            // message.
            R.id.hintButton -> showError("HINT", scavenger.history)

        }
    }
}
