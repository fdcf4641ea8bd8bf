/*
 * Holds direct references to every view the geotag preview layout must contain, so screen code
 * reads them as final fields instead of searching the view tree each time. Both inflate overloads
 * end in bind. bind looks up each of the 26 children by ID in a fixed order and calls the private
 * constructor only when all of them are found; otherwise it throws. An instance keeps no state
 * beyond these references, and the root it wraps is the view the layout inflated.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ActivityGeotagPreviewBinding implements ViewBinding {
  /**
   * The layout's root view, cast to ConstraintLayout in bind. getRoot returns this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionButton5;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final ImageView buttonShare;

  @NonNull
  public final TextView callToAction;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final ImageView fullScreenButton;

  @NonNull
  public final ImageView gPreviewImage1;

  @NonNull
  public final ImageView gPreviewImage2;

  @NonNull
  public final TextView geotagPreviewSubtitle;

  @NonNull
  public final TextView geotagPreviewTitle;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView mediaCounter5;

  @NonNull
  public final SeekBar mediaProgressBar5;

  @NonNull
  public final LinearLayout pager;

  @NonNull
  public final ImageView playButtonOverlay;

  @NonNull
  public final TextView previewGeotagDesc;

  @NonNull
  public final ImageView routeActionButton;

  @NonNull
  public final ScrollView scrollView2;

  /**
   * Typed as plain View, so callers can use only View methods without a cast. The same holds for
   * tapRight, view15, view22 and view8.
   */
  @NonNull
  public final View tapLeft;

  @NonNull
  public final View tapRight;

  @NonNull
  public final Toolbar toolbar10;

  @NonNull
  public final ConstraintLayout toolbarBackground;

  @NonNull
  public final View view15;

  @NonNull
  public final View view22;

  @NonNull
  public final View view8;

  private ActivityGeotagPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionButton5, @NonNull ImageView buttonBack,
      @NonNull ImageView buttonShare, @NonNull TextView callToAction,
      @NonNull TextView captionText, @NonNull ConstraintLayout constraintLayout2,
      @NonNull ImageView fullScreenButton, @NonNull ImageView gPreviewImage1,
      @NonNull ImageView gPreviewImage2, @NonNull TextView geotagPreviewSubtitle,
      @NonNull TextView geotagPreviewTitle, @NonNull LinearLayout linearLayout,
      @NonNull TextView mediaCounter5, @NonNull SeekBar mediaProgressBar5,
      @NonNull LinearLayout pager, @NonNull ImageView playButtonOverlay,
      @NonNull TextView previewGeotagDesc, @NonNull ImageView routeActionButton,
      @NonNull ScrollView scrollView2, @NonNull View tapLeft, @NonNull View tapRight,
      @NonNull Toolbar toolbar10, @NonNull ConstraintLayout toolbarBackground,
      @NonNull View view15, @NonNull View view22, @NonNull View view8) {
    this.rootView = rootView;
    this.actionButton5 = actionButton5;
    this.buttonBack = buttonBack;
    this.buttonShare = buttonShare;
    this.callToAction = callToAction;
    this.captionText = captionText;
    this.constraintLayout2 = constraintLayout2;
    this.fullScreenButton = fullScreenButton;
    this.gPreviewImage1 = gPreviewImage1;
    this.gPreviewImage2 = gPreviewImage2;
    this.geotagPreviewSubtitle = geotagPreviewSubtitle;
    this.geotagPreviewTitle = geotagPreviewTitle;
    this.linearLayout = linearLayout;
    this.mediaCounter5 = mediaCounter5;
    this.mediaProgressBar5 = mediaProgressBar5;
    this.pager = pager;
    this.playButtonOverlay = playButtonOverlay;
    this.previewGeotagDesc = previewGeotagDesc;
    this.routeActionButton = routeActionButton;
    this.scrollView2 = scrollView2;
    this.tapLeft = tapLeft;
    this.tapRight = tapRight;
    this.toolbar10 = toolbar10;
    this.toolbarBackground = toolbarBackground;
    this.view15 = view15;
    this.view22 = view22;
    this.view8 = view8;
  }

  /**
   * Returns the root view that bind received, already typed as ConstraintLayout, not a parent
   * container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGeotagPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes get no container to build layout params from,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGeotagPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attachToParent is true. When LayoutInflater
    // attaches, it returns the parent instead of the layout's own root. Passing parent still lets
    // the root get layout params suited to that container.
    View root = inflater.inflate(R.layout.activity_geotag_preview, parent, false);
    // If attachToParent is true and parent is null, this throws a NullPointerException. Callers
    // must supply a parent whenever they ask to attach.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching. If a required view is missing, the root is already in parent when
    // the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ActivityGeotagPreviewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception.
    int id;
    // id always holds the ID of the last lookup tried. A break out of this labelled block
    // therefore leaves the missing view's ID in it for the message below.
    missingId: {
      // Lookups run in field order. If several views are missing, only the first in this order is
      // reported; for example, actionButton5 is reported before buttonBack.
      id = R.id.actionButton5;
      // The found view is cast to the declared type on assignment. A view with a matching ID but a
      // different class throws ClassCastException instead of taking the missing-ID path.
      ImageView actionButton5 = ViewBindings.findChildViewById(rootView, id);
      if (actionButton5 == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonShare;
      ImageView buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.callToAction;
      TextView callToAction = ViewBindings.findChildViewById(rootView, id);
      if (callToAction == null) {
        break missingId;
      }

      id = R.id.captionText;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.fullScreenButton;
      ImageView fullScreenButton = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenButton == null) {
        break missingId;
      }

      id = R.id.gPreviewImage1;
      ImageView gPreviewImage1 = ViewBindings.findChildViewById(rootView, id);
      if (gPreviewImage1 == null) {
        break missingId;
      }

      id = R.id.gPreviewImage2;
      ImageView gPreviewImage2 = ViewBindings.findChildViewById(rootView, id);
      if (gPreviewImage2 == null) {
        break missingId;
      }

      id = R.id.geotagPreviewSubtitle;
      TextView geotagPreviewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (geotagPreviewSubtitle == null) {
        break missingId;
      }

      id = R.id.geotagPreviewTitle;
      TextView geotagPreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (geotagPreviewTitle == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.mediaCounter5;
      TextView mediaCounter5 = ViewBindings.findChildViewById(rootView, id);
      if (mediaCounter5 == null) {
        break missingId;
      }

      id = R.id.mediaProgressBar5;
      SeekBar mediaProgressBar5 = ViewBindings.findChildViewById(rootView, id);
      if (mediaProgressBar5 == null) {
        break missingId;
      }

      id = R.id.pager;
      LinearLayout pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.playButtonOverlay;
      ImageView playButtonOverlay = ViewBindings.findChildViewById(rootView, id);
      if (playButtonOverlay == null) {
        break missingId;
      }

      id = R.id.previewGeotagDesc;
      TextView previewGeotagDesc = ViewBindings.findChildViewById(rootView, id);
      if (previewGeotagDesc == null) {
        break missingId;
      }

      id = R.id.routeActionButton;
      ImageView routeActionButton = ViewBindings.findChildViewById(rootView, id);
      if (routeActionButton == null) {
        break missingId;
      }

      id = R.id.scrollView2;
      ScrollView scrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView2 == null) {
        break missingId;
      }

      id = R.id.tapLeft;
      View tapLeft = ViewBindings.findChildViewById(rootView, id);
      if (tapLeft == null) {
        break missingId;
      }

      id = R.id.tapRight;
      View tapRight = ViewBindings.findChildViewById(rootView, id);
      if (tapRight == null) {
        break missingId;
      }

      id = R.id.toolbar10;
      Toolbar toolbar10 = ViewBindings.findChildViewById(rootView, id);
      if (toolbar10 == null) {
        break missingId;
      }

      id = R.id.toolbarBackground;
      ConstraintLayout toolbarBackground = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBackground == null) {
        break missingId;
      }

      id = R.id.view15;
      View view15 = ViewBindings.findChildViewById(rootView, id);
      if (view15 == null) {
        break missingId;
      }

      id = R.id.view22;
      View view22 = ViewBindings.findChildViewById(rootView, id);
      if (view22 == null) {
        break missingId;
      }

      id = R.id.view8;
      View view8 = ViewBindings.findChildViewById(rootView, id);
      if (view8 == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout. It runs only after all 26
      // lookups succeed, so a root of another type shows up here as ClassCastException, not as the
      // missing-view message.
      return new ActivityGeotagPreviewBinding((ConstraintLayout) rootView, actionButton5,
          buttonBack, buttonShare, callToAction, captionText, constraintLayout2, fullScreenButton,
          gPreviewImage1, gPreviewImage2, geotagPreviewSubtitle, geotagPreviewTitle, linearLayout,
          mediaCounter5, mediaProgressBar5, pager, playButtonOverlay, previewGeotagDesc,
          routeActionButton, scrollView2, tapLeft, tapRight, toolbar10, toolbarBackground, view15,
          view22, view8);
    }
    // getResourceName returns the full name in package:type/entry form. For example, when the
    // view8 lookup was the one that failed, the name ends in id/view8. An ID absent from the
    // resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as an unchecked NullPointerException, so callers of bind and
    // inflate need no throws clause. A layout without a required view fails as soon as it is
    // bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
