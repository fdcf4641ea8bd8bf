/*
 * Binds the launch layout's eight public view fields. inflate produces the root, and bind finds
 * each view by ID in a fixed order before the private constructor stores them. Unlike the others,
 * screen is not looked up: it is the root itself, so the screen field and getRoot return the same
 * object.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ActivityLaunchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buildLabel;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ConstraintLayout screen;

  @NonNull
  public final TextView sloganLabel;

  @NonNull
  public final Space space;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final TextView versionLabel;

  /**
   * The constructor is private, so only bind creates instances, and only after every lookup it
   * makes has returned a view.
   */
  private ActivityLaunchBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buildLabel,
      @NonNull Guideline guideline, @NonNull ImageView logo, @NonNull ConstraintLayout screen,
      @NonNull TextView sloganLabel, @NonNull Space space, @NonNull TextView titleLabel,
      @NonNull TextView versionLabel) {
    this.rootView = rootView;
    this.buildLabel = buildLabel;
    this.guideline = guideline;
    this.logo = logo;
    this.screen = screen;
    this.sloganLabel = sloganLabel;
    this.space = space;
    this.titleLabel = titleLabel;
    this.versionLabel = versionLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching by hand after inflation keeps root pointing at the layout's own root.
    // LayoutInflater would return the parent if it attached the view itself.
    View root = inflater.inflate(R.layout.activity_launch, parent, false);
    // If attachToParent is true, parent must not be null; otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLaunchBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception.
    int id;
    missingId: {
      id = R.id.buildLabel;
      TextView buildLabel = ViewBindings.findChildViewById(rootView, id);
      if (buildLabel == null) {
        break missingId;
      }

      // The Guideline and the Space are looked up like any other child. A layout missing either
      // one fails bind, even though both are layout helpers.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // The root is cast here, before the remaining lookups. A root that is not a ConstraintLayout
      // throws ClassCastException before sloganLabel, space, titleLabel or versionLabel are
      // checked. id is not updated because the root always exists.
      ConstraintLayout screen = (ConstraintLayout) rootView;

      id = R.id.sloganLabel;
      TextView sloganLabel = ViewBindings.findChildViewById(rootView, id);
      if (sloganLabel == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.versionLabel;
      TextView versionLabel = ViewBindings.findChildViewById(rootView, id);
      if (versionLabel == null) {
        break missingId;
      }

      return new ActivityLaunchBinding((ConstraintLayout) rootView, buildLabel, guideline, logo,
          screen, sloganLabel, space, titleLabel, versionLabel);
    }
    // id names the last lookup tried. For example, a missing titleLabel gives a message ending in
    // id/titleLabel, and versionLabel is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
