/*
 * Wraps the item_storage layout in an object whose final fields hold its root FrameLayout and nine
 * child views, so callers reach them without repeated lookups. Callers either inflate the layout,
 * optionally attaching it to a parent, or bind a view that already holds it. Both paths end in
 * bind, which resolves each child and is the only caller of the private constructor. A layout
 * lacking any of those children yields a NullPointerException naming the missing id instead of a
 * binding.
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

public final class ItemStorageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout debugData;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final View disabledFrame;

  @NonNull
  public final TextView itemSize;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final TextView onDemandAssetsDownloaded;

  @NonNull
  public final TextView requiredAssetsDownloaded;

  @NonNull
  public final TextView routeAssetsDownloaded;

  @NonNull
  public final LinearLayout routeHeader;

  /**
   * Only bind calls this, after every lookup succeeded, so each public field is non-null for the
   * life of the binding.
   */
  private ItemStorageBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout debugData,
      @NonNull ImageView deleteButton, @NonNull View disabledFrame, @NonNull TextView itemSize,
      @NonNull TextView itemTitle, @NonNull TextView onDemandAssetsDownloaded,
      @NonNull TextView requiredAssetsDownloaded, @NonNull TextView routeAssetsDownloaded,
      @NonNull LinearLayout routeHeader) {
    this.rootView = rootView;
    this.debugData = debugData;
    this.deleteButton = deleteButton;
    this.disabledFrame = disabledFrame;
    this.itemSize = itemSize;
    this.itemTitle = itemTitle;
    this.onDemandAssetsDownloaded = onDemandAssetsDownloaded;
    this.requiredAssetsDownloaded = requiredAssetsDownloaded;
    this.routeAssetsDownloaded = routeAssetsDownloaded;
    this.routeHeader = routeHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStorageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params for the root;
    // attaching is left to the next step, so attachToParent set true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_storage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStorageBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.debugData;
      LinearLayout debugData = ViewBindings.findChildViewById(rootView, id);
      if (debugData == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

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

      id = R.id.onDemandAssetsDownloaded;
      TextView onDemandAssetsDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (onDemandAssetsDownloaded == null) {
        break missingId;
      }

      id = R.id.requiredAssetsDownloaded;
      TextView requiredAssetsDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (requiredAssetsDownloaded == null) {
        break missingId;
      }

      id = R.id.routeAssetsDownloaded;
      TextView routeAssetsDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (routeAssetsDownloaded == null) {
        break missingId;
      }

      id = R.id.routeHeader;
      LinearLayout routeHeader = ViewBindings.findChildViewById(rootView, id);
      if (routeHeader == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; a differently rooted view passed
      // to bind fails here with ClassCastException even when all nine children were found.
      return new ItemStorageBinding((FrameLayout) rootView, debugData, deleteButton, disabledFrame,
          itemSize, itemTitle, onDemandAssetsDownloaded, requiredAssetsDownloaded,
          routeAssetsDownloaded, routeHeader);
    }
    // Reached only through a break, with id still holding the lookup that failed; if itemSize and
    // routeHeader are both absent, itemSize is checked first and its resource name ends up in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
