/*
 * Binds the item_separator_line layout, exposing its LinearLayout root both as getRoot() and as
 * routeHeader. No child views are looked up, so bind never reports a missing id and accepts any
 * LinearLayout. Instances come from the inflate overloads or from bind on an existing view.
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

public final class ItemSeparatorLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout routeHeader;

  private ItemSeparatorLineBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout routeHeader) {
    this.rootView = rootView;
    this.routeHeader = routeHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSeparatorLineBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflater cannot turn the root's layout size attributes into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSeparatorLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes this return the layout root for bind. addView then performs any
    // attach, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_separator_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSeparatorLineBinding bind(@NonNull View rootView) {
    // A null rootView is rejected here with a NullPointerException whose message is rootView, even
    // though the parameter is annotated @NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // routeHeader is the same object as the root. A root of any other type fails this cast with
    // ClassCastException.
    LinearLayout routeHeader = (LinearLayout) rootView;

    return new ItemSeparatorLineBinding((LinearLayout) rootView, routeHeader);
  }
}
