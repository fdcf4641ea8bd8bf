/*
 * Binds the activity_tour_geotag_scavenger layout, with four answer Buttons, a question text and
 * several ConstraintLayout sections, into final fields. inflate builds the tree and passes its
 * root to bind. bind resolves 20 child views by id in field order and throws at the first absent
 * one. The private constructor only stores what bind found, and getRoot returns the root
 * ConstraintLayout.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ActivityTourGeotagScavengerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Ans1 to Ans4 must be Buttons or subclasses in the layout, since bind assigns each lookup by
   * unchecked cast and a different widget fails with ClassCastException.
   */
  @NonNull
  public final Button Ans1;

  @NonNull
  public final Button Ans2;

  @NonNull
  public final Button Ans3;

  @NonNull
  public final Button Ans4;

  /**
   * answerView, questionLayout and wrongView are separate ConstraintLayouts inside the tree, each
   * found by its own id; none of them is the root, which is held in rootView.
   */
  @NonNull
  public final ConstraintLayout answerView;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final ImageView couponButton;

  @NonNull
  public final ImageView hintButton;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ConstraintLayout questionLayout;

  @NonNull
  public final TextView questionText;

  /**
   * The field type demands a TableLayout, so the layout element under this id cannot be swapped
   * for another container without changing this type.
   */
  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout toolbarBackground;

  @NonNull
  public final TextView toolbarSubtitle;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final ConstraintLayout wrongView;

  /**
   * Private, so only bind creates instances, and only after every argument has been found
   * non-null.
   */
  private ActivityTourGeotagScavengerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button Ans1, @NonNull Button Ans2, @NonNull Button Ans3, @NonNull Button Ans4,
      @NonNull ConstraintLayout answerView, @NonNull ImageView buttonBack,
      @NonNull ImageView couponButton, @NonNull ImageView hintButton,
      @NonNull ImageView imageView3, @NonNull ImageView imageView8, @NonNull ImageView imageView9,
      @NonNull LinearLayout linearLayout, @NonNull ConstraintLayout questionLayout,
      @NonNull TextView questionText, @NonNull TableLayout tableLayout, @NonNull Toolbar toolbar,
      @NonNull ConstraintLayout toolbarBackground, @NonNull TextView toolbarSubtitle,
      @NonNull TextView toolbarTitle, @NonNull ConstraintLayout wrongView) {
    this.rootView = rootView;
    this.Ans1 = Ans1;
    this.Ans2 = Ans2;
    this.Ans3 = Ans3;
    this.Ans4 = Ans4;
    this.answerView = answerView;
    this.buttonBack = buttonBack;
    this.couponButton = couponButton;
    this.hintButton = hintButton;
    this.imageView3 = imageView3;
    this.imageView8 = imageView8;
    this.imageView9 = imageView9;
    this.linearLayout = linearLayout;
    this.questionLayout = questionLayout;
    this.questionText = questionText;
    this.tableLayout = tableLayout;
    this.toolbar = toolbar;
    this.toolbarBackground = toolbarBackground;
    this.toolbarSubtitle = toolbarSubtitle;
    this.toolbarTitle = toolbarTitle;
    this.wrongView = wrongView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTourGeotagScavengerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTourGeotagScavengerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root while parent still
    // supplies its LayoutParams. Adding the view afterwards keeps bind working on the
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.activity_tour_geotag_scavenger, parent, false);
    // A true attachToParent with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every lookup uses ViewBindings.findChildViewById, which searches rootView's descendants but
   * not rootView itself. No object is built until all 20 views are found, so no caller sees a
   * partly filled binding.
   */
  @NonNull
  public static ActivityTourGeotagScavengerBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Example: if Ans3 is absent, Ans1 and Ans2 are found, id is set to R.id.Ans3 and the block
      // is left at once, so the error names Ans3 and the remaining 17 ids are never searched.
      id = R.id.Ans1;
      Button Ans1 = ViewBindings.findChildViewById(rootView, id);
      if (Ans1 == null) {
        break missingId;
      }

      id = R.id.Ans2;
      Button Ans2 = ViewBindings.findChildViewById(rootView, id);
      if (Ans2 == null) {
        break missingId;
      }

      id = R.id.Ans3;
      Button Ans3 = ViewBindings.findChildViewById(rootView, id);
      if (Ans3 == null) {
        break missingId;
      }

      id = R.id.Ans4;
      Button Ans4 = ViewBindings.findChildViewById(rootView, id);
      if (Ans4 == null) {
        break missingId;
      }

      id = R.id.answerView;
      ConstraintLayout answerView = ViewBindings.findChildViewById(rootView, id);
      if (answerView == null) {
        break missingId;
      }

      // R.id.buttonBack is the same integer the geotag bindings use, because ids are shared by
      // name across layouts, so each lookup is scoped only by which tree rootView belongs to.
      id = R.id.buttonBack;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      // The resource id is coupon_button while the field is couponButton; renaming the layout id
      // without updating this reference makes bind fail here.
      id = R.id.coupon_button;
      ImageView couponButton = ViewBindings.findChildViewById(rootView, id);
      if (couponButton == null) {
        break missingId;
      }

      id = R.id.hintButton;
      ImageView hintButton = ViewBindings.findChildViewById(rootView, id);
      if (hintButton == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageView8;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.id.imageView9;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.questionLayout;
      ConstraintLayout questionLayout = ViewBindings.findChildViewById(rootView, id);
      if (questionLayout == null) {
        break missingId;
      }

      id = R.id.questionText;
      TextView questionText = ViewBindings.findChildViewById(rootView, id);
      if (questionText == null) {
        break missingId;
      }

      id = R.id.tableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarBackground;
      ConstraintLayout toolbarBackground = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBackground == null) {
        break missingId;
      }

      id = R.id.toolbarSubtitle;
      TextView toolbarSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSubtitle == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.wrongView;
      ConstraintLayout wrongView = ViewBindings.findChildViewById(rootView, id);
      if (wrongView == null) {
        break missingId;
      }

      // The cast needs the layout's root element to be a ConstraintLayout. It runs only after
      // every lookup succeeds, so a wrong root type raises ClassCastException instead of the
      // missing-view error.
      return new ActivityTourGeotagScavengerBinding((ConstraintLayout) rootView, Ans1, Ans2, Ans3,
          Ans4, answerView, buttonBack, couponButton, hintButton, imageView3, imageView8,
          imageView9, linearLayout, questionLayout, questionText, tableLayout, toolbar,
          toolbarBackground, toolbarSubtitle, toolbarTitle, wrongView);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the exception
    // message, and throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
