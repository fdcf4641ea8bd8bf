/*
 * Gives typed access to the fifteen required views of the fragment_custom_dialog layout: buttons,
 * an image, text views, two EditText inputs and three LinearLayout groups. Callers inflate the
 * layout or pass an existing root to bind. bind walks the ids in the same order as the
 * constructor's parameters and returns a binding only when every one is found. A single missing
 * view makes bind throw, naming the first id in that order that had no match, so no binding ever
 * exists with some fields null.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class FragmentCustomDialogBinding implements ViewBinding {
  /**
   * Private root; getRoot returns it typed as ConstraintLayout, matching the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button badReviewBtn;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final TextView emailLabel;

  @NonNull
  public final TextView emailLabel2;

  @NonNull
  public final EditText emailTextBox;

  @NonNull
  public final EditText feedbackBox;

  @NonNull
  public final LinearLayout feedbackFaces;

  @NonNull
  public final LinearLayout feedbackForm;

  @NonNull
  public final LinearLayout formBtns;

  @NonNull
  public final Button greatBtn;

  @NonNull
  public final TextView improveLabel;

  @NonNull
  public final TextView ratingHeaderTextView;

  @NonNull
  public final TextView ratingParagraph;

  @NonNull
  public final Button submitButton;

  /**
   * Private, so bind is the only way to create the binding, and every argument has been
   * null-checked before it runs.
   */
  private FragmentCustomDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button badReviewBtn, @NonNull ImageView closeBtn, @NonNull Button dismissButton,
      @NonNull TextView emailLabel, @NonNull TextView emailLabel2, @NonNull EditText emailTextBox,
      @NonNull EditText feedbackBox, @NonNull LinearLayout feedbackFaces,
      @NonNull LinearLayout feedbackForm, @NonNull LinearLayout formBtns, @NonNull Button greatBtn,
      @NonNull TextView improveLabel, @NonNull TextView ratingHeaderTextView,
      @NonNull TextView ratingParagraph, @NonNull Button submitButton) {
    this.rootView = rootView;
    this.badReviewBtn = badReviewBtn;
    this.closeBtn = closeBtn;
    this.dismissButton = dismissButton;
    this.emailLabel = emailLabel;
    this.emailLabel2 = emailLabel2;
    this.emailTextBox = emailTextBox;
    this.feedbackBox = feedbackBox;
    this.feedbackFaces = feedbackFaces;
    this.feedbackForm = feedbackForm;
    this.formBtns = formBtns;
    this.greatBtn = greatBtn;
    this.improveLabel = improveLabel;
    this.ratingHeaderTextView = ratingHeaderTextView;
    this.ratingParagraph = ratingParagraph;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching; the root then carries no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater size the root for that container without
    // adding it. The addView below attaches it only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_custom_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the exception can name the missing one.
    int id;
    // Each lookup sets id first, so a break leaves id naming the view that failed. The block ends
    // in a return, so the code after it runs only on a break.
    missingId: {
      id = R.id.badReviewBtn;
      // findChildViewById returns null when no child of the root carries this id, and that null is
      // what sends control out of the block.
      Button badReviewBtn = ViewBindings.findChildViewById(rootView, id);
      if (badReviewBtn == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.emailLabel;
      TextView emailLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = R.id.emailLabel2;
      TextView emailLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel2 == null) {
        break missingId;
      }

      id = R.id.emailTextBox;
      EditText emailTextBox = ViewBindings.findChildViewById(rootView, id);
      if (emailTextBox == null) {
        break missingId;
      }

      id = R.id.feedbackBox;
      EditText feedbackBox = ViewBindings.findChildViewById(rootView, id);
      if (feedbackBox == null) {
        break missingId;
      }

      id = R.id.feedbackFaces;
      LinearLayout feedbackFaces = ViewBindings.findChildViewById(rootView, id);
      if (feedbackFaces == null) {
        break missingId;
      }

      id = R.id.feedbackForm;
      LinearLayout feedbackForm = ViewBindings.findChildViewById(rootView, id);
      if (feedbackForm == null) {
        break missingId;
      }

      id = R.id.formBtns;
      LinearLayout formBtns = ViewBindings.findChildViewById(rootView, id);
      if (formBtns == null) {
        break missingId;
      }

      id = R.id.greatBtn;
      Button greatBtn = ViewBindings.findChildViewById(rootView, id);
      if (greatBtn == null) {
        break missingId;
      }

      id = R.id.improveLabel;
      TextView improveLabel = ViewBindings.findChildViewById(rootView, id);
      if (improveLabel == null) {
        break missingId;
      }

      id = R.id.ratingHeaderTextView;
      TextView ratingHeaderTextView = ViewBindings.findChildViewById(rootView, id);
      if (ratingHeaderTextView == null) {
        break missingId;
      }

      id = R.id.ratingParagraph;
      TextView ratingParagraph = ViewBindings.findChildViewById(rootView, id);
      if (ratingParagraph == null) {
        break missingId;
      }

      // Last of fifteen checks; reaching the return below means all of them matched.
      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root is not a ConstraintLayout,
      // even when every child was found.
      return new FragmentCustomDialogBinding((ConstraintLayout) rootView, badReviewBtn, closeBtn,
          dismissButton, emailLabel, emailLabel2, emailTextBox, feedbackBox, feedbackFaces,
          feedbackForm, formBtns, greatBtn, improveLabel, ratingHeaderTextView, ratingParagraph,
          submitButton);
    }
    // With emailLabel2 missing, for example, the first four lookups pass and id is
    // R.id.emailLabel2 at the break. Its full resource name then ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning null, so callers get either a complete
    // binding or an exception, never a partial result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
