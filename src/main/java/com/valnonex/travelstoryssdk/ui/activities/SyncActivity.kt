/*
 * Shows a spinning indicator while purchases are refreshed and local storage is rebuilt, then
 * leaves with a result chosen by the caller. onCreate picks the theme from the night-mode bits
 * before super.onCreate. It then inflates the layout, creates masterJob, reads how many parent
 * screens to close, starts the spin and launches workFlow. The work runs in a coroutine on this
 * activity's scope, which combines Main with masterJob. onDestroy cancels masterJob, and that also
 * cancels the pending work.
 */
package com.valnonex.travelstoryssdk.ui.activities

import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.os.Bundle
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.data.manager.Data
import com.valnonex.travelstoryssdk.data.model.api.ApiStatus
import com.valnonex.travelstoryssdk.databinding.ActivitySyncBinding
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class SyncActivity : BaseActivity(), CoroutineScope {
    companion object {
        const val PARENTS_TO_CLOSE = "parents_to_close"
    }
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + masterJob
    lateinit var masterJob: Job
    /**
     * Stays false when night mode is undefined.
     */
    private var  dark = false
    var parentsToClose = 0

    private lateinit var binding: ActivitySyncBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Masking isolates the night-mode bits from the other uiMode flags.
        val nightModeFlags: Int = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (nightModeFlags) {
            // The theme must be set before super.onCreate for the views to pick it up.
            Configuration.UI_MODE_NIGHT_YES -> { setTheme(R.style.AppThemeDark); dark = true }
            Configuration.UI_MODE_NIGHT_NO -> {setTheme(R.style.AppTheme); dark = false}
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {setTheme(R.style.AppTheme)}
        }
        super.onCreate(savedInstanceState)

        binding = ActivitySyncBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)

        masterJob = Job()

        parentsToClose = getIntParam(PARENTS_TO_CLOSE)
        animateCircle()
        sendScreen("SyncActivity")

        if(dark) {
            binding.tintView.setBackgroundColor(ContextCompat.getColor(this,  R.color.black_66))
        }

        workFlow()
    }

    override fun onDestroy() {
        super.onDestroy()

        // masterJob is part of coroutineContext, so cancelling it also stops the coroutine started
        // in workFlow.
        this.masterJob.cancel()
    }

    private fun animateCircle() {
        val view = binding.rotatingCircle
        // The circle makes a full turn every 2000 ms at constant speed, restarting forever until
        // the activity goes away.
        val animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f)
        animator.duration = 2000 // Animation duration in milliseconds

        animator.repeatCount = ObjectAnimator.INFINITE
        animator.repeatMode = ObjectAnimator.RESTART
        animator.interpolator = LinearInterpolator()

        animator.start()
    }

    private fun workFlow() {
            launch {
                withContext(Dispatchers.IO) {
                    // A failed first call is retried at most once, and only when the status is
                    // NOT_CONNECTED; the retry's result is not checked.
                    val result = TravelStorys.getInstance().updatePurchases(dataManager.user, this@SyncActivity);
                    // Retry once when the first attempt failed for lack of a connection
                    if(!result && TravelStorys.getInstance().status == ApiStatus.NOT_CONNECTED) {
                        TravelStorys.getInstance().updatePurchases(dataManager.user,this@SyncActivity);
                    }

                    // Storage is initialised whether or not the purchase update succeeded.
                    Data.getInstance().initStorage(this@SyncActivity);

                    // Any other count, including 0 or a missing parameter, goes down with REFRESH.
                    when(parentsToClose) {
                        1 -> back(RIGHT, CLOSE_PARENT_AND_REFRESH)
                        2 -> back(RIGHT, CLOSE_PARENT_TWICE_AND_REFRESH)
                        3 -> back(DOWN, NO_ACTION)
                        else -> back(DOWN, REFRESH)
                    }
                    return@withContext;
                }
            }
    }
}
