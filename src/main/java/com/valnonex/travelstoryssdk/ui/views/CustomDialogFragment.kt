/*
 * Shows a feedback prompt as a dialog. When its view is created, it records in the default shared
 * preferences that feedback was shown and on which date, and it resets a geotag trigger counter.
 * The buttons either reveal an inline feedback form, ask the host to request a store review, or
 * close the prompt and mark it dismissed. Submitting sends the rating, email and message to
 * reportFeedback on an IO coroutine, stores the rating, and shows a follow-up alert chosen by the
 * rating. Closing, cancelling, submitting and the great button each send a local broadcast with
 * action "review", so a receiver registered elsewhere reacts to the outcome.
 */
package com.valnonex.travelstoryssdk.ui.views

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.TravelStorys
import com.valnonex.travelstoryssdk.databinding.FragmentCustomDialogBinding
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CustomDialogFragment() : DialogFragment() {

    /**
     * The fragment manager re-creates a shown dialog after rotation or process restore through the
     * no-argument constructor; onAttach then supplies the activity.
     */
    constructor(context: Context, activity: Activity) : this() {
        activityView = activity
        activityContext = context
    }

    /**
     * Non-null only between onCreateView and onDestroyView, so the binding getter throws if it is
     * read outside that window.
     */
    private var _binding: FragmentCustomDialogBinding? = null

    /**
     * The bad-review button sets this to 0. On submit, it picks the follow-up alert: 5 asks for a
     * store review, and 0 to 4 shows a thank-you.
     */
    var rating = 0

    lateinit var activityView: Activity
    var formRequired = false

    private val binding get() = _binding!!

    lateinit var activityContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fills these in only when the two-argument constructor did not, so values the caller
        // supplied are kept.
        if (!::activityContext.isInitialized) {
            activityContext = context
            activityView = requireActivity()
        }
    }

    /**
     * Feedback keys such as FeedbackShown, FeedbackDismissed and FeedbackRating all live in this
     * default preferences file.
     */
    fun sharedPrefs(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(activityContext)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCustomDialogBinding.inflate(inflater, container, false)
        val root: ConstraintLayout = binding.root

        var currentDate = LocalDate.now()
        println("[TODAYS DATE] $currentDate")

        // One editor is shared by the click listeners below, and each commit writes synchronously.
        val editor = sharedPrefs().edit()
        editor.putBoolean("FeedbackShown", true).commit()
        editor.putString("FeedbackLastShown", currentDate.toString()).commit()
        val numTriggered = sharedPrefs().getInt("numGeotagTriggered", 0)
        // The counter goes back to 0 every time the dialog's view is created.
        editor.putInt("numGeotagTriggered", 0).commit()

        // Only the faces row starts visible; the form and its buttons appear after a bad-review
        // tap.
        binding.feedbackForm.visibility = View.GONE
        binding.formBtns.visibility = View.GONE

        binding.badReviewBtn.setOnClickListener(View.OnClickListener {

            this.binding.feedbackForm.visibility = View.VISIBLE
            this.binding.formBtns.visibility = View.VISIBLE
            this.binding.feedbackFaces.visibility = View.GONE

            this.rating = 0
        })

        binding.greatBtn.setOnClickListener(View.OnClickListener {

            // Only signals the host through the extra googlePlay=true; this fragment does not open
            // the store itself.
            val intent = Intent("review")
            intent.putExtra("googlePlay", true)
            LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)

            dismiss()
        })

        // Behaves the same as dismissButton and onCancel: it broadcasts submitted="false" and sets
        // FeedbackDismissed.
        binding.closeBtn.setOnClickListener(View.OnClickListener {

            val intent = Intent("review")
            intent.putExtra("submitted", "false")
            LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)
            editor.putBoolean("FeedbackDismissed", true).commit()
            this.dismiss()

        })

        binding.submitButton.setOnClickListener(View.OnClickListener {

            TravelStorys.getInstance()
            val email = binding.emailTextBox.getText().toString()
            val message = binding.feedbackBox.getText().toString()
            // The text is read before launching. GlobalScope keeps the upload running after this
            // fragment is dismissed.
            GlobalScope.launch(Dispatchers.IO) {
                TravelStorys.getInstance().reportFeedback(rating, email, message, activityContext)
            }
            // Hides the form's content while the follow-up alert is built and shown.
            binding.root.visibility = View.GONE
            editor.putBoolean("Feedback", true).commit()
            editor.putInt("FeedbackRating", this.rating).commit()

            val intent = Intent("review")
            intent.putExtra("email", email)
            intent.putExtra("message", message)
            intent.putExtra("rating", this.rating.toString())
            LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)

            // For example, rating 0 from the bad-review path takes the thank-you branch, and a
            // rating outside 0 to 5 shows no alert.
            if (this.rating == 5) {
                // The alert's buttons call this fragment's openWebPage or dismiss, even though the
                // fragment itself is dismissed just below.
                var builder: AlertDialog.Builder = AlertDialog.Builder(context)
                builder
                    .setTitle("Thanks for using TravelStorys")
                    .setMessage("Would you mind leaving us a review on the Play Store?")
                    .setCancelable(false)
                    .setPositiveButton("Okay", DialogInterface.OnClickListener { dialog, id ->

                        openWebPage("market://details?id=com.valnonex.travelstorys")

                    })
                    .setNegativeButton(
                        "Not now",
                        DialogInterface.OnClickListener { dialog, id -> //  Action for 'NO' Button
                            dismiss()
                        })
                var alert: AlertDialog = builder.create()
                alert.show()
            } else if (this.rating >= 0 && this.rating < 5) {
                var builder: AlertDialog.Builder = AlertDialog.Builder(context)
                builder
                    .setTitle("Thanks!")
                    .setMessage("We really appreciate your feedback!")
                    .setCancelable(false)
                    .setPositiveButton("Okay", DialogInterface.OnClickListener { dialog, id ->

                        dismiss()

                    })
                var alert: AlertDialog = builder.create()
                alert.show()
            }

            // Dismisses the fragment right away; the AlertDialog is a separate window, so it stays
            // on screen.
            this.dismiss()
        })

        binding.dismissButton.setOnClickListener(View.OnClickListener {

            val intent = Intent("review")
            intent.putExtra("submitted", "false")
            LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)
            editor.putBoolean("FeedbackDismissed", true).commit()
            this.dismiss()

        })

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the destroyed views are not held by the fragment.
        _binding = null
    }

    /**
     * A back press or outside touch is handled like the close button: it broadcasts
     * submitted="false" and records the dismissal.
     */
    override fun onCancel(dialog: DialogInterface) {
        val intent = Intent("review")
        intent.putExtra("submitted", "false")
        LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)
        sharedPrefs().edit().putBoolean("FeedbackDismissed", true).commit()
        this.dismiss()

        super.onCancel(dialog)
    }

    fun openWebPage(url: String) {
        // An empty url does nothing. If no activity can handle the link, the exception is
        // swallowed and nothing opens.
        if (url.length > 0) {
            val webpage: Uri = Uri.parse(url)
            val i = Intent(Intent.ACTION_VIEW, webpage)
            try {
                activityContext!!.startActivity(i)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. submitButton does nothing here, and closeBtn dismisses
     * without sending a broadcast or writing preferences.
     */
    fun iconClick(view: View) {
        when(view.id){
            R.id.submitButton -> {
            }
            R.id.closeBtn -> {
                this.dismiss()
            }
        }
    }

}
