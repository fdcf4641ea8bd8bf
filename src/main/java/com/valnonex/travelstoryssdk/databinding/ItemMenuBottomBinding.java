/*
 * Binds the item_menu_bottom layout's four child views and its FrameLayout root to final fields.
 * Either inflate overload inflates the layout and hands the root to bind, or a caller passes an
 * existing view to bind directly. bind looks up each id in turn and creates the object only when
 * none is missing. The first id not found ends the lookup, and its resource name goes into a
 * NullPointerException.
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

public final class ItemMenuBottomBinding implements ViewBinding {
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
   * Instances exist only through bind, because the constructor is private, so every field holds a
   * view already found.
   */
  private ItemMenuBottomBinding(@NonNull FrameLayout rootView, @NonNull View disabledFrame,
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
  public static ItemMenuBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the inflater without a ViewGroup to build the root's layout params
    // from, so its width and height attributes go unused.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMenuBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout root for bind, not the parent. The
    // optional attach is done by addView, which throws NullPointerException if attachToParent is
    // true and parent is null.
    View root = inflater.inflate(R.layout.item_menu_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMenuBottomBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Setting id before each lookup means a break carries the failing id. For example, a missing
      // routeHeader leaves id equal to R.id.routeHeader.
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

      // The root is cast to FrameLayout only after all four lookups pass, so a root of another
      // type surfaces as ClassCastException.
      return new ItemMenuBottomBinding((FrameLayout) rootView, disabledFrame, geotagPin,
          geotagTitle, routeHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
