/*
 * Binds the overlay_progress_bar layout, a FrameLayout root holding a progress bar with status and
 * title texts. inflate builds the tree from that layout and passes it to bind. bind finds the
 * three children by id in order and reuses the root as progressBarOverlay. A missing child aborts
 * with a NullPointerException naming it.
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

public final class OverlayProgressBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar overlayProgressBar;

  @NonNull
  public final TextView overlayProgressStatus;

  @NonNull
  public final TextView overlayProgressTitle;

  /**
   * Same object as rootView and getRoot(), because bind assigns the root itself, not a child.
   */
  @NonNull
  public final FrameLayout progressBarOverlay;

  private OverlayProgressBarBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar overlayProgressBar, @NonNull TextView overlayProgressStatus,
      @NonNull TextView overlayProgressTitle, @NonNull FrameLayout progressBarOverlay) {
    this.rootView = rootView;
    this.overlayProgressBar = overlayProgressBar;
    this.overlayProgressStatus = overlayProgressStatus;
    this.overlayProgressTitle = overlayProgressTitle;
    this.progressBarOverlay = progressBarOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns this layout's root, which bind needs; addView
    // then attaches it when asked, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.overlay_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayProgressBarBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      // Checked in field order: with overlayProgressStatus absent, overlayProgressBar is found
      // first, id becomes R.id.overlayProgressStatus, the block is left, and the title is never
      // searched.
      id = R.id.overlayProgressBar;
      ProgressBar overlayProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (overlayProgressBar == null) {
        break missingId;
      }

      id = R.id.overlayProgressStatus;
      TextView overlayProgressStatus = ViewBindings.findChildViewById(rootView, id);
      if (overlayProgressStatus == null) {
        break missingId;
      }

      id = R.id.overlayProgressTitle;
      TextView overlayProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (overlayProgressTitle == null) {
        break missingId;
      }

      // No lookup, so this step cannot break out; a root that is not a FrameLayout throws
      // ClassCastException here.
      FrameLayout progressBarOverlay = (FrameLayout) rootView;

      return new OverlayProgressBarBinding((FrameLayout) rootView, overlayProgressBar,
          overlayProgressStatus, overlayProgressTitle, progressBarOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
