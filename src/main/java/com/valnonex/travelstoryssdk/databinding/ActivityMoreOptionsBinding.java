/*
 * Binds the more options screen's layout: a back button, a contentPanel LinearLayout and a
 * toolbar, looked up in that order. bind builds the holder only when all three are found, and
 * otherwise throws a NullPointerException naming the first missing id. Both inflate overloads end
 * in bind on the inflated root, and getRoot returns that root as a LinearLayout.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

/**
 * Holds the views of R.layout.activity_more_options; every field is non-null once bind succeeds.
 */
public final class ActivityMoreOptionsBinding implements ViewBinding {
  /**
   * Root of the bound layout, given back by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonBack;

  /**
   * Declared as a LinearLayout, so the view with this id must be one.
   */
  @NonNull
  public final LinearLayout contentPanel;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMoreOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView buttonBack, @NonNull LinearLayout contentPanel, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.contentPanel = contentPanel;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMoreOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used and nothing is attached, so the caller attaches the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMoreOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is returned rather than the parent because attachToRoot is false. Attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.activity_more_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMoreOptionsBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves this block early, and id then names the view that was not found.
    missingId: {
      // id is reassigned before each lookup. With toolbar alone missing, id equals R.id.toolbar
      // when the block is left.
      id = R.id.buttonBack;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.contentPanel;
      LinearLayout contentPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Every lookup succeeded, so all holder fields are non-null. The cast still needs the root
      // to be a LinearLayout.
      return new ActivityMoreOptionsBinding((LinearLayout) rootView, buttonBack, contentPanel,
          toolbar);
    }
    // Uses the failing id's resource name in the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
