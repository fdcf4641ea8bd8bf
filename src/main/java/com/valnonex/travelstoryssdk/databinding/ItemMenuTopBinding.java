/*
 * Binds the item_menu_top layout's FrameLayout root and four of its child views to final fields.
 * The inflate overloads inflate that layout and pass the root to bind, and bind is also callable
 * on its own with an existing view. Each id is checked in order, and the object is built only if
 * all are present. A missing view stops the lookup, and a NullPointerException names that id.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ItemMenuTopBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View disabledFrame;

  @NonNull
  public final ImageView geotagPin;

  @NonNull
  public final TextView geotagTitle;

  @NonNull
  public final LinearLayout routeHeader;

  /**
   * The constructor is private, so bind alone creates instances, and a binding therefore never
   * holds a null view.
   */
  private ItemMenuTopBinding(@NonNull FrameLayout rootView, @NonNull View disabledFrame,
      @NonNull ImageView geotagPin, @NonNull TextView geotagTitle,
      @NonNull LinearLayout routeHeader) {
    this.rootView = rootView;
    this.disabledFrame = disabledFrame;
    this.geotagPin = geotagPin;
    this.geotagTitle = geotagTitle;
    this.routeHeader = routeHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMenuTopBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflater cannot turn the root's layout size attributes into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMenuTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so this returns the layout root rather than parent. Any attach is
    // done by addView afterwards, which throws NullPointerException when attachToParent is true
    // and parent is null.
    View root = inflater.inflate(R.layout.item_menu_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMenuTopBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each lookup is preceded by its id assignment, so a missing disabledFrame exits immediately
      // with id equal to R.id.disabledFrame.
      id = R.id.disabledFrame;
      View disabledFrame = ViewBindings.findChildViewById(rootView, id);
      if (disabledFrame == null) {
        break missingId;
      }

      id = R.id.geotagPin;
      ImageView geotagPin = ViewBindings.findChildViewById(rootView, id);
      if (geotagPin == null) {
        break missingId;
      }

      id = R.id.geotagTitle;
      TextView geotagTitle = ViewBindings.findChildViewById(rootView, id);
      if (geotagTitle == null) {
        break missingId;
      }

      id = R.id.routeHeader;
      LinearLayout routeHeader = ViewBindings.findChildViewById(rootView, id);
      if (routeHeader == null) {
        break missingId;
      }

      // The cast to FrameLayout is reached only when all four children exist, so a wrong root type
      // shows up as ClassCastException.
      return new ItemMenuTopBinding((FrameLayout) rootView, disabledFrame, geotagPin, geotagTitle,
          routeHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
