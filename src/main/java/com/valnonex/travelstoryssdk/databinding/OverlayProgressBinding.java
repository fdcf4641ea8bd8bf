/*
 * Binds the overlay_progress layout: a FrameLayout root with a title text and a progress wheel.
 * inflate delegates to bind, which finds the title, takes the root as progressOverlay, and then
 * finds the wheel. It throws NullPointerException with the resource name of the first id it cannot
 * find.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class OverlayProgressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView overlayProgressTitle;

  /**
   * Holds the root itself, so it is identical to getRoot().
   */
  @NonNull
  public final FrameLayout progressOverlay;

  @NonNull
  public final ProgressBar progressWheel;

  private OverlayProgressBinding(@NonNull FrameLayout rootView,
      @NonNull TextView overlayProgressTitle, @NonNull FrameLayout progressOverlay,
      @NonNull ProgressBar progressWheel) {
    this.rootView = rootView;
    this.overlayProgressTitle = overlayProgressTitle;
    this.progressOverlay = progressOverlay;
    this.progressWheel = progressWheel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand, so bind gets this layout's root and not the parent
    // that LayoutInflater returns when attaching.
    View root = inflater.inflate(R.layout.overlay_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayProgressBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      id = R.id.overlayProgressTitle;
      TextView overlayProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (overlayProgressTitle == null) {
        break missingId;
      }

      // This cast sits between the two lookups: a root that is not a FrameLayout throws
      // ClassCastException after the title was found and before the wheel is searched.
      FrameLayout progressOverlay = (FrameLayout) rootView;

      // The layout id is progress_wheel, while the field is named progressWheel.
      id = R.id.progress_wheel;
      ProgressBar progressWheel = ViewBindings.findChildViewById(rootView, id);
      if (progressWheel == null) {
        break missingId;
      }

      return new OverlayProgressBinding((FrameLayout) rootView, overlayProgressTitle,
          progressOverlay, progressWheel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
