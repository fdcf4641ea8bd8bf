/*
 * Gives typed access to the item_about layout's six required views under a FrameLayout root: a
 * plain View named disabledFrame, title and subtitle texts, the logo and webLink images, and the
 * routeHeader row. bind finds them by id in a fixed order, then constructs the binding. inflate
 * only parses the layout and passes its root to bind.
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

public final class ItemAboutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so bind accepts any view class under this id.
   */
  @NonNull
  public final View disabledFrame;

  @NonNull
  public final TextView itemSubtitle;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LinearLayout routeHeader;

  @NonNull
  public final ImageView webLink;

  private ItemAboutBinding(@NonNull FrameLayout rootView, @NonNull View disabledFrame,
      @NonNull TextView itemSubtitle, @NonNull TextView itemTitle, @NonNull ImageView logo,
      @NonNull LinearLayout routeHeader, @NonNull ImageView webLink) {
    this.rootView = rootView;
    this.disabledFrame = disabledFrame;
    this.itemSubtitle = itemSubtitle;
    this.itemTitle = itemTitle;
    this.logo = logo;
    this.routeHeader = routeHeader;
    this.webLink = webLink;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for the three-argument inflate with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; a given parent only supplies layout params.
    // attachToParent true requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAboutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the exception can name the missing one.
    int id;
    // Lookups run disabledFrame, itemSubtitle, itemTitle, logo, routeHeader, webLink; the first
    // null breaks out and skips the rest.
    missingId: {
      id = R.id.disabledFrame;
      View disabledFrame = ViewBindings.findChildViewById(rootView, id);
      if (disabledFrame == null) {
        break missingId;
      }

      id = R.id.itemSubtitle;
      TextView itemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSubtitle == null) {
        break missingId;
      }

      id = R.id.itemTitle;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.routeHeader;
      LinearLayout routeHeader = ViewBindings.findChildViewById(rootView, id);
      if (routeHeader == null) {
        break missingId;
      }

      id = R.id.webLink;
      ImageView webLink = ViewBindings.findChildViewById(rootView, id);
      if (webLink == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; reaching here means all six
      // children were found.
      return new ItemAboutBinding((FrameLayout) rootView, disabledFrame, itemSubtitle, itemTitle,
          logo, routeHeader, webLink);
    }
    // id still holds the failing lookup, for example R.id.logo when only logo is absent, and its
    // resource name goes into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
