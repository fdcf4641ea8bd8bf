/*
 * Binds the list_item_route_purchased layout, whose ConstraintLayout root holds a header and a
 * title, and exposes those two views as final fields. inflate builds the tree and passes it to
 * bind, which finds routeHeader and then routeTitle, and throws NullPointerException naming the
 * first one absent.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ListItemRoutePurchasedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout routeHeader;

  @NonNull
  public final TextView routeTitle;

  private ListItemRoutePurchasedBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout routeHeader, @NonNull TextView routeTitle) {
    this.rootView = rootView;
    this.routeHeader = routeHeader;
    this.routeTitle = routeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemRoutePurchasedBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned root is detached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemRoutePurchasedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for LayoutParams; attaching happens through addView below, so bind
    // receives the inflated root and not the parent.
    View root = inflater.inflate(R.layout.list_item_route_purchased, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemRoutePurchasedBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    missingId: {
      // If both ids are missing, the message names routeHeader, because it is checked first.
      id = R.id.routeHeader;
      RelativeLayout routeHeader = ViewBindings.findChildViewById(rootView, id);
      if (routeHeader == null) {
        break missingId;
      }

      id = R.id.routeTitle;
      TextView routeTitle = ViewBindings.findChildViewById(rootView, id);
      if (routeTitle == null) {
        break missingId;
      }

      // The root is cast here, after both lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only once both children were found.
      return new ListItemRoutePurchasedBinding((ConstraintLayout) rootView, routeHeader, routeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
