/*
 * Holds the item_storage_space layout's root FrameLayout and five named children, resolved once so
 * calling code can fill them directly. Both inflate overloads funnel into bind, which checks
 * disabledFrame, itemSize, itemTitle, routeHeader and storageType in that order. It builds the
 * binding only when all five are present, and otherwise throws a NullPointerException naming the
 * first absent id.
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

public final class ItemStorageSpaceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View disabledFrame;

  @NonNull
  public final TextView itemSize;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final LinearLayout routeHeader;

  @NonNull
  public final ImageView storageType;

  /**
   * Called only from bind after all five lookups returned views, which is what keeps the public
   * fields non-null.
   */
  private ItemStorageSpaceBinding(@NonNull FrameLayout rootView, @NonNull View disabledFrame,
      @NonNull TextView itemSize, @NonNull TextView itemTitle,
      @NonNull LinearLayout routeHeader, @NonNull ImageView storageType) {
    this.rootView = rootView;
    this.disabledFrame = disabledFrame;
    this.itemSize = itemSize;
    this.itemTitle = itemTitle;
    this.routeHeader = routeHeader;
    this.storageType = storageType;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStorageSpaceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attachment, the root is returned detached and without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStorageSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params here; attaching happens below via addView, so a true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.item_storage_space, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStorageSpaceBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.disabledFrame;
      View disabledFrame = ViewBindings.findChildViewById(rootView, id);
      if (disabledFrame == null) {
        break missingId;
      }

      id = R.id.itemSize;
      TextView itemSize = ViewBindings.findChildViewById(rootView, id);
      if (itemSize == null) {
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

      id = R.id.storageType;
      ImageView storageType = ViewBindings.findChildViewById(rootView, id);
      if (storageType == null) {
        break missingId;
      }

      // The cast requires the bound view to be a FrameLayout, matching rootView's declared type.
      return new ItemStorageSpaceBinding((FrameLayout) rootView, disabledFrame, itemSize, itemTitle,
          routeHeader, storageType);
    }
    // id still holds the lookup that broke out of the block, for example storageType when the
    // first four were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
