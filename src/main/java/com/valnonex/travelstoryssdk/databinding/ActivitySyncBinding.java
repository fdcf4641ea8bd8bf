/*
 * Wraps the inflated sync layout: inflate builds the view tree and hands its root to bind, which
 * looks up the rotating circle and the tint view by id and fails at once if either is absent. The
 * result holds only the root plus typed references, so callers read its fields instead of calling
 * findViewById themselves.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

/**
 * Holds the views of R.layout.activity_sync; every field is non-null once bind succeeds.
 */
public final class ActivitySyncBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView rotatingCircle;

  @NonNull
  public final View tintView;

  private ActivitySyncBinding(@NonNull FrameLayout rootView, @NonNull ImageView rotatingCircle,
      @NonNull View tintView) {
    this.rootView = rootView;
    this.rotatingCircle = rotatingCircle;
    this.tintView = tintView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySyncBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets the inflater use parent for layout params,
    // but it returns the layout's own root rather than parent, which bind needs; attaching is then
    // done by hand. Passing true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_sync, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySyncBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rotatingCircle;
      ImageView rotatingCircle = ViewBindings.findChildViewById(rootView, id);
      if (rotatingCircle == null) {
        break missingId;
      }

      id = R.id.tintView;
      View tintView = ViewBindings.findChildViewById(rootView, id);
      if (tintView == null) {
        break missingId;
      }

      return new ActivitySyncBinding((FrameLayout) rootView, rotatingCircle, tintView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
