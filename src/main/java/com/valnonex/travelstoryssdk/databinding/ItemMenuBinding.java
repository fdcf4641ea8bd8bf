/*
 * Binds the four child views of the item_menu layout to final fields, together with the
 * FrameLayout root. The inflate overloads inflate the layout and then call bind, and bind can also
 * be used alone on an existing view. bind checks the ids in declaration order and returns an
 * object only when all four views exist. Otherwise it throws, naming the first id it could not
 * find.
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

public final class ItemMenuBinding implements ViewBinding {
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
   * The private constructor means bind is the only source of instances, so no field is ever null.
   */
  private ItemMenuBinding(@NonNull FrameLayout rootView, @NonNull View disabledFrame,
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
  public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout size attributes have no ViewGroup to turn them into
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the layout root, which is the view
    // bind expects. Attaching happens through addView, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // If disabledFrame and geotagPin are found but geotagTitle is not, the break leaves id equal
      // to R.id.geotagTitle, and that name goes into the exception.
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

      // A root that is not a FrameLayout fails this cast with ClassCastException, and only after
      // every child lookup has succeeded.
      return new ItemMenuBinding((FrameLayout) rootView, disabledFrame, geotagPin, geotagTitle,
          routeHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
