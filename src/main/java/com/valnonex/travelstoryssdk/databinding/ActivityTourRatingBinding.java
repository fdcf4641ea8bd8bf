/*
 * Binds the activity_tour_rating layout, with a blur layer, texts, thumbs-up and thumbs-down
 * images and a container view, into final fields. inflate builds the tree and hands its root to
 * bind. bind looks up eight views by id in field order and throws at the first absent one, and
 * getRoot returns the root ConstraintLayout.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

import io.alterac.blurkit.BlurLayout;

public final class ActivityTourRatingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * BlurLayout comes from the io.alterac.blurkit library, which must be present for this type to
   * resolve and for the layout to inflate.
   */
  @NonNull
  public final BlurLayout blurLayout;

  @NonNull
  public final TextView containerText;

  @NonNull
  public final ImageView showChoice;

  @NonNull
  public final TextView tapAnywhere;

  @NonNull
  public final ImageView thanks;

  /**
   * Typed as plain View, so any widget kind under this id binds, and only View methods are
   * reachable.
   */
  @NonNull
  public final View thumbsContainer;

  @NonNull
  public final ImageView thumbsDown;

  @NonNull
  public final ImageView thumbsUp;

  private ActivityTourRatingBinding(@NonNull ConstraintLayout rootView,
      @NonNull BlurLayout blurLayout, @NonNull TextView containerText,
      @NonNull ImageView showChoice, @NonNull TextView tapAnywhere, @NonNull ImageView thanks,
      @NonNull View thumbsContainer, @NonNull ImageView thumbsDown, @NonNull ImageView thumbsUp) {
    this.rootView = rootView;
    this.blurLayout = blurLayout;
    this.containerText = containerText;
    this.showChoice = showChoice;
    this.tapAnywhere = tapAnywhere;
    this.thanks = thanks;
    this.thumbsContainer = thumbsContainer;
    this.thumbsDown = thumbsDown;
    this.thumbsUp = thumbsUp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTourRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTourRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's own root; when attachToParent is
    // true it is added by hand, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_tour_rating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTourRatingBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Example: if thanks is absent, blurLayout, containerText, showChoice and tapAnywhere are
      // found, id is set to R.id.thanks and bind throws naming it, without searching the last
      // three ids.
      id = R.id.blurLayout;
      BlurLayout blurLayout = ViewBindings.findChildViewById(rootView, id);
      if (blurLayout == null) {
        break missingId;
      }

      id = R.id.containerText;
      TextView containerText = ViewBindings.findChildViewById(rootView, id);
      if (containerText == null) {
        break missingId;
      }

      id = R.id.showChoice;
      ImageView showChoice = ViewBindings.findChildViewById(rootView, id);
      if (showChoice == null) {
        break missingId;
      }

      id = R.id.tapAnywhere;
      TextView tapAnywhere = ViewBindings.findChildViewById(rootView, id);
      if (tapAnywhere == null) {
        break missingId;
      }

      id = R.id.thanks;
      ImageView thanks = ViewBindings.findChildViewById(rootView, id);
      if (thanks == null) {
        break missingId;
      }

      id = R.id.thumbsContainer;
      View thumbsContainer = ViewBindings.findChildViewById(rootView, id);
      if (thumbsContainer == null) {
        break missingId;
      }

      id = R.id.thumbsDown;
      ImageView thumbsDown = ViewBindings.findChildViewById(rootView, id);
      if (thumbsDown == null) {
        break missingId;
      }

      id = R.id.thumbsUp;
      ImageView thumbsUp = ViewBindings.findChildViewById(rootView, id);
      if (thumbsUp == null) {
        break missingId;
      }

      // Runs only after all eight lookups succeed; a root element that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ActivityTourRatingBinding((ConstraintLayout) rootView, blurLayout, containerText,
          showChoice, tapAnywhere, thanks, thumbsContainer, thumbsDown, thumbsUp);
    }
    // getResourceName converts the numeric id into a readable package:type/entry name for the
    // exception, and throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
