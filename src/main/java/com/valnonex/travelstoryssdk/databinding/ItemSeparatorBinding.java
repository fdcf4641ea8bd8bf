/*
 * Binds the item_separator layout, whose LinearLayout root is the only view exposed. It is
 * reachable both through getRoot() and the routeHeader field. There are no child ids to check, so
 * bind accepts any LinearLayout root.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valnonex.travelstoryssdk.R;

public final class ItemSeparatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout routeHeader;

  private ItemSeparatorBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout routeHeader) {
    this.rootView = rootView;
    this.routeHeader = routeHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout size attributes are not applied as layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root, not parent, because attachToRoot is false. attachToParent true
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSeparatorBinding bind(@NonNull View rootView) {
    // This explicit check gives a null argument a NullPointerException named rootView, despite the
    // @NonNull annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // routeHeader is the root itself, so the binding's two fields point to one view. A root that
    // is not a LinearLayout throws ClassCastException here.
    LinearLayout routeHeader = (LinearLayout) rootView;

    return new ItemSeparatorBinding((LinearLayout) rootView, routeHeader);
  }
}
