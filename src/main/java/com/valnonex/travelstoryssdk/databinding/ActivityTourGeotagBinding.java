/*
 * Wraps the activity_tour_geotag layout in typed references, so callers reach its child views
 * without their own findViewById calls. Control runs from inflate to bind to the private
 * constructor. inflate builds the view tree. bind looks up 26 child views by id in a fixed order
 * and throws at the first one that is absent. The constructor stores them in final fields. getRoot
 * hands back the tree's root ConstraintLayout, and each inflate or bind call produces a new object
 * that points into one view tree.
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

import com.daasuu.bl.BubbleLayout;
import com.valnonex.travelstoryssdk.R;

public final class ActivityTourGeotagBinding implements ViewBinding {
  /**
   * The root of the inflated tree is kept private and reached only through getRoot, which narrows
   * the ViewBinding return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionButton;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final ImageView buttonShare;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final ImageView couponButton;

  @NonNull
  public final ImageView fullScreenButton;

  @NonNull
  public final TextView geotagDesc;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView mediaCounter;

  /**
   * Typed as SeekBar, so the layout must declare a SeekBar or a subclass under this id. bind
   * assigns the lookup result by an unchecked generic cast, so a different widget here fails with
   * ClassCastException.
   */
  @NonNull
  public final SeekBar mediaProgressBar;

  @NonNull
  public final LinearLayout pager;

  @NonNull
  public final ImageView playButtonOverlay;

  @NonNull
  public final ImageView previewImage1;

  @NonNull
  public final ImageView previewImage2;

  @NonNull
  public final ImageView scavengerButton;

  @NonNull
  public final ScrollView scrollView2;

  /**
   * tapLeft, tapRight, view12 and view8 are typed as plain View, so any widget kind under these
   * ids binds, and only View methods are reachable through them.
   */
  @NonNull
  public final View tapLeft;

  @NonNull
  public final View tapRight;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout toolbarBackground;

  @NonNull
  public final TextView toolbarSubtitle;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * BubbleLayout comes from the com.daasuu.bl library, which must be on the classpath both for
   * this type to resolve and for the layout to inflate.
   */
  @NonNull
  public final BubbleLayout tutorialCloseGeotag;

  @NonNull
  public final View view12;

  @NonNull
  public final View view8;

  /**
   * Private, so instances come only from bind, which passes a non-null view for every argument,
   * all found in the same tree.
   */
  private ActivityTourGeotagBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionButton, @NonNull ImageView buttonBack,
      @NonNull ImageView buttonShare, @NonNull TextView captionText,
      @NonNull ConstraintLayout constraintLayout2, @NonNull ImageView couponButton,
      @NonNull ImageView fullScreenButton, @NonNull TextView geotagDesc,
      @NonNull LinearLayout linearLayout, @NonNull TextView mediaCounter,
      @NonNull SeekBar mediaProgressBar, @NonNull LinearLayout pager,
      @NonNull ImageView playButtonOverlay, @NonNull ImageView previewImage1,
      @NonNull ImageView previewImage2, @NonNull ImageView scavengerButton,
      @NonNull ScrollView scrollView2, @NonNull View tapLeft, @NonNull View tapRight,
      @NonNull Toolbar toolbar, @NonNull ConstraintLayout toolbarBackground,
      @NonNull TextView toolbarSubtitle, @NonNull TextView toolbarTitle,
      @NonNull BubbleLayout tutorialCloseGeotag, @NonNull View view12, @NonNull View view8) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.buttonBack = buttonBack;
    this.buttonShare = buttonShare;
    this.captionText = captionText;
    this.constraintLayout2 = constraintLayout2;
    this.couponButton = couponButton;
    this.fullScreenButton = fullScreenButton;
    this.geotagDesc = geotagDesc;
    this.linearLayout = linearLayout;
    this.mediaCounter = mediaCounter;
    this.mediaProgressBar = mediaProgressBar;
    this.pager = pager;
    this.playButtonOverlay = playButtonOverlay;
    this.previewImage1 = previewImage1;
    this.previewImage2 = previewImage2;
    this.scavengerButton = scavengerButton;
    this.scrollView2 = scrollView2;
    this.tapLeft = tapLeft;
    this.tapRight = tapRight;
    this.toolbar = toolbar;
    this.toolbarBackground = toolbarBackground;
    this.toolbarSubtitle = toolbarSubtitle;
    this.toolbarTitle = toolbarTitle;
    this.tutorialCloseGeotag = tutorialCloseGeotag;
    this.view12 = view12;
    this.view8 = view8;
  }

  /**
   * Returns the same ConstraintLayout on every call, and that is the view inflate adds to a parent
   * when asked.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching. Without a parent, LayoutInflater does not turn the root
   * element's layout_ attributes into LayoutParams.
   */
  @NonNull
  public static ActivityTourGeotagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTourGeotagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching is wanted. parent still supplies the root's
    // LayoutParams, but inflate returns the layout's own root rather than parent, so bind receives
    // the ConstraintLayout it casts.
    View root = inflater.inflate(R.layout.activity_tour_geotag, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup uses ViewBindings.findChildViewById, which searches below rootView but never
   * matches rootView itself. The lookups run in field order, and every one must succeed before any
   * object is built, so a caller gets either a fully populated binding or an exception, never a
   * partial one.
   */
  @NonNull
  public static ActivityTourGeotagBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Example: if the layout lacks captionText, the first three lookups succeed. id is then set
      // to R.id.captionText and the null check breaks out, so bind throws "Missing required view
      // with ID: " followed by that id's resource name, and the later ids are never looked up.
      id = R.id.actionButton;
      ImageView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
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

      // The resource id is coupon_button while the field is couponButton; renaming the layout's
      // android:id without changing this reference makes the lookup return null.
      id = R.id.coupon_button;
      ImageView couponButton = ViewBindings.findChildViewById(rootView, id);
      if (couponButton == null) {
        break missingId;
      }

      id = R.id.fullScreenButton;
      ImageView fullScreenButton = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenButton == null) {
        break missingId;
      }

      id = R.id.geotagDesc;
      TextView geotagDesc = ViewBindings.findChildViewById(rootView, id);
      if (geotagDesc == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.mediaCounter;
      TextView mediaCounter = ViewBindings.findChildViewById(rootView, id);
      if (mediaCounter == null) {
        break missingId;
      }

      id = R.id.mediaProgressBar;
      SeekBar mediaProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (mediaProgressBar == null) {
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

      id = R.id.previewImage1;
      ImageView previewImage1 = ViewBindings.findChildViewById(rootView, id);
      if (previewImage1 == null) {
        break missingId;
      }

      id = R.id.previewImage2;
      ImageView previewImage2 = ViewBindings.findChildViewById(rootView, id);
      if (previewImage2 == null) {
        break missingId;
      }

      id = R.id.scavenger_button;
      ImageView scavengerButton = ViewBindings.findChildViewById(rootView, id);
      if (scavengerButton == null) {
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

      id = R.id.tutorial_close_geotag;
      BubbleLayout tutorialCloseGeotag = ViewBindings.findChildViewById(rootView, id);
      if (tutorialCloseGeotag == null) {
        break missingId;
      }

      id = R.id.view12;
      View view12 = ViewBindings.findChildViewById(rootView, id);
      if (view12 == null) {
        break missingId;
      }

      id = R.id.view8;
      View view8 = ViewBindings.findChildViewById(rootView, id);
      if (view8 == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout or a subclass. It
      // runs only after all 26 lookups succeed, so a wrong root type shows up as
      // ClassCastException rather than as the missing-view error.
      return new ActivityTourGeotagBinding((ConstraintLayout) rootView, actionButton, buttonBack,
          buttonShare, captionText, constraintLayout2, couponButton, fullScreenButton, geotagDesc,
          linearLayout, mediaCounter, mediaProgressBar, pager, playButtonOverlay, previewImage1,
          previewImage2, scavengerButton, scrollView2, tapLeft, tapRight, toolbar,
          toolbarBackground, toolbarSubtitle, toolbarTitle, tutorialCloseGeotag, view12, view8);
    }
    // getResourceName gives the full package:type/entry form and throws
    // Resources.NotFoundException for an id unknown to these resources. Naming the id this way
    // makes the absent view readable in the crash message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
