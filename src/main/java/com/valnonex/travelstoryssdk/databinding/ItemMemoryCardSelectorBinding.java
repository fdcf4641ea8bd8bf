/*
 * Binds the six child views of the item_memory_card_selector layout and its FrameLayout root into
 * one object whose view fields are all final. Both inflate overloads end in bind, and a caller may
 * also call bind on a view it already has. bind looks up each id in a fixed order and builds the
 * object only when every view is found. If a view is missing, it throws with the name of the first
 * missing id.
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

import com.suke.widget.SwitchButton;
import com.valnonex.travelstoryssdk.R;

public final class ItemMemoryCardSelectorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View disabledFrame;

  @NonNull
  public final TextView itemDesc;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final LinearLayout routeHeader;

  @NonNull
  public final ImageView storageType;

  @NonNull
  public final SwitchButton switchSDCard;

  /**
   * The constructor is private, so every instance comes from bind and each view passed in has
   * already been checked for null.
   */
  private ItemMemoryCardSelectorBinding(@NonNull FrameLayout rootView,
      @NonNull View disabledFrame, @NonNull TextView itemDesc, @NonNull TextView itemTitle,
      @NonNull LinearLayout routeHeader, @NonNull ImageView storageType,
      @NonNull SwitchButton switchSDCard) {
    this.rootView = rootView;
    this.disabledFrame = disabledFrame;
    this.itemDesc = itemDesc;
    this.itemTitle = itemTitle;
    this.routeHeader = routeHeader;
    this.storageType = storageType;
    this.switchSDCard = switchSDCard;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMemoryCardSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to build layout params from, so the root's
    // own layout size attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMemoryCardSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, inflate returns the layout's own root rather than parent,
    // while a non-null parent still supplies layout params. The attach is done by addView below,
    // so attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_memory_card_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMemoryCardSelectorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each id is set before its lookup. If disabledFrame is found but itemDesc is not, the block
      // exits with id equal to R.id.itemDesc.
      id = R.id.disabledFrame;
      View disabledFrame = ViewBindings.findChildViewById(rootView, id);
      if (disabledFrame == null) {
        break missingId;
      }

      id = R.id.itemDesc;
      TextView itemDesc = ViewBindings.findChildViewById(rootView, id);
      if (itemDesc == null) {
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

      id = R.id.switchSDCard;
      SwitchButton switchSDCard = ViewBindings.findChildViewById(rootView, id);
      if (switchSDCard == null) {
        break missingId;
      }

      // The cast runs only after all six children are found, so a root that is not a FrameLayout
      // throws ClassCastException instead of the missing-view error.
      return new ItemMemoryCardSelectorBinding((FrameLayout) rootView, disabledFrame, itemDesc,
          itemTitle, routeHeader, storageType, switchSDCard);
    }
    // Turning the id into its resource name makes the message name the view, for example one
    // ending in id/itemDesc, rather than show a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
