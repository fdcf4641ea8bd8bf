/*
 * Wraps the blip animation layout, a FrameLayout root holding two circle images, so animation code
 * can reach both circles through fields. inflate creates the tree, and bind resolves circle1 and
 * then circle2 before constructing the binding.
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
 * Holds the views of R.layout.view_tutorial_blip_animation; every field is non-null once bind succeeds.
 */
public final class ViewTutorialBlipAnimationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView circle1;

  @NonNull
  public final ImageView circle2;

  private ViewTutorialBlipAnimationBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView circle1, @NonNull ImageView circle2) {
    this.rootView = rootView;
    this.circle1 = circle1;
    this.circle2 = circle2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTutorialBlipAnimationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTutorialBlipAnimationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the FrameLayout root; attaching to a non-null parent is
    // done explicitly below.
    View root = inflater.inflate(R.layout.view_tutorial_blip_animation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTutorialBlipAnimationBinding bind(@NonNull View rootView) {
    int id;
    // If circle1 is absent the block exits at once, and circle2 is never looked up.
    missingId: {
      id = R.id.circle1;
      ImageView circle1 = ViewBindings.findChildViewById(rootView, id);
      if (circle1 == null) {
        break missingId;
      }

      id = R.id.circle2;
      ImageView circle2 = ViewBindings.findChildViewById(rootView, id);
      if (circle2 == null) {
        break missingId;
      }

      // The root must be a FrameLayout; otherwise this cast throws.
      return new ViewTutorialBlipAnimationBinding((FrameLayout) rootView, circle1, circle2);
    }
    // Turns the failing id into its resource name so the exception states which circle is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
