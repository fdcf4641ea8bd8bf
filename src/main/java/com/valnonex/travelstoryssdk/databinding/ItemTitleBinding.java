/*
 * Binds the item_title layout: a FrameLayout root with three required children, disabledFrame,
 * itemTitle and routeHeader. The inflate overloads create the root and hand it to bind, which
 * resolves the children in that order. It constructs the binding only when all three exist, and
 * otherwise throws a NullPointerException naming the first missing id.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ItemTitleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View disabledFrame;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final LinearLayout routeHeader;

  /**
   * Reached only from bind once every lookup succeeded, so the three public fields are never null.
   */
  private ItemTitleBinding(@NonNull FrameLayout rootView, @NonNull View disabledFrame,
      @NonNull TextView itemTitle, @NonNull LinearLayout routeHeader) {
    this.rootView = rootView;
    this.disabledFrame = disabledFrame;
    this.itemTitle = itemTitle;
    this.routeHeader = routeHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching is deferred to addView, so attachToParent
    // set true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTitleBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.disabledFrame;
      View disabledFrame = ViewBindings.findChildViewById(rootView, id);
      if (disabledFrame == null) {
        break missingId;
      }

      id = R.id.itemTitle;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.routeHeader;
      LinearLayout routeHeader = ViewBindings.findChildViewById(rootView, id);
      if (routeHeader == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new ItemTitleBinding((FrameLayout) rootView, disabledFrame, itemTitle, routeHeader);
    }
    // Only the break path gets here; if itemTitle alone is absent, id is R.id.itemTitle and its
    // resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
