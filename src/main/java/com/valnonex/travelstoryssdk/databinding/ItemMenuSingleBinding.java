/*
 * Binds four child views from the item_menu_single layout, plus its FrameLayout root, to final
 * fields. Callers get an instance from one of the inflate overloads, which inflate and then call
 * bind, or from bind on a view they already hold. bind tries the ids in a fixed sequence and
 * constructs the object only when every lookup succeeds. Otherwise it throws, reporting the name
 * of the first absent id.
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

public final class ItemMenuSingleBinding implements ViewBinding {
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
   * Only bind calls this private constructor, so each field is guaranteed non-null when the object
   * exists.
   */
  private ItemMenuSingleBinding(@NonNull FrameLayout rootView, @NonNull View disabledFrame,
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
  public static ItemMenuSingleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent means the root's layout size attributes are not turned into
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMenuSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, the returned view is the layout root, which bind needs, while
    // parent still provides layout params. The attach goes through addView, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_menu_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMenuSingleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The id is assigned before the lookup. If geotagPin were absent, the block would exit with
      // id equal to R.id.geotagPin, and that id's name would appear in the message.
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

      // The FrameLayout cast comes last, so a root of the wrong type throws ClassCastException
      // only once every child has been found.
      return new ItemMenuSingleBinding((FrameLayout) rootView, disabledFrame, geotagPin, geotagTitle,
          routeHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
