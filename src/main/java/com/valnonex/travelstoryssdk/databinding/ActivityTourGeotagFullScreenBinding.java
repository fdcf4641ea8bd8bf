/*
 * Binds the activity_tour_geotag_full_screen layout's back button, caption text and image into
 * final fields. It follows the same flow as the other bindings here: inflate builds the tree, bind
 * finds each of the three views by id and throws naming the first absent one, and getRoot returns
 * the root ConstraintLayout.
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

public final class ActivityTourGeotagFullScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final ImageView geotagImage;

  private ActivityTourGeotagFullScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonBack, @NonNull TextView captionText, @NonNull ImageView geotagImage) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.captionText = captionText;
    this.geotagImage = geotagImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTourGeotagFullScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTourGeotagFullScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_tour_geotag_full_screen, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTourGeotagFullScreenBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Example: if only geotagImage is absent, buttonBack and captionText are found, id ends as
      // R.id.geotagImage, and the exception message names that id.
      id = R.id.buttonBack;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.captionText;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.geotagImage;
      ImageView geotagImage = ViewBindings.findChildViewById(rootView, id);
      if (geotagImage == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the cast then demands a ConstraintLayout root
      // or throws ClassCastException.
      return new ActivityTourGeotagFullScreenBinding((ConstraintLayout) rootView, buttonBack,
          captionText, geotagImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
