/*
 * Binds the item_product layout, whose root is a LinearLayout, to five child views plus the root
 * itself. The inflate overloads inflate the layout and then call bind, or a caller can bind an
 * existing view. bind looks up five ids in order and exposes the root as productLayout. It
 * constructs the object only when every lookup succeeds; otherwise it throws with the first
 * missing id's name.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ItemProductBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView priceLabel;

  @NonNull
  public final TextView productIncludes;

  /**
   * productLayout and the private rootView are the same object, set in bind from the root view.
   */
  @NonNull
  public final LinearLayout productLayout;

  @NonNull
  public final LinearLayout productMeta;

  @NonNull
  public final TextView productTitle;

  @NonNull
  public final RadioButton radioButton2;

  /**
   * Private, so bind is the only path to an instance, and every argument has either been checked
   * for null or is the root itself.
   */
  private ItemProductBinding(@NonNull LinearLayout rootView, @NonNull TextView priceLabel,
      @NonNull TextView productIncludes, @NonNull LinearLayout productLayout,
      @NonNull LinearLayout productMeta, @NonNull TextView productTitle,
      @NonNull RadioButton radioButton2) {
    this.rootView = rootView;
    this.priceLabel = priceLabel;
    this.productIncludes = productIncludes;
    this.productLayout = productLayout;
    this.productMeta = productMeta;
    this.productTitle = productTitle;
    this.radioButton2 = radioButton2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root LinearLayout's layout size attributes are not turned into
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root rather than parent, which is what bind needs.
    // Attaching is left to addView, so attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The resource ids are snake_case, such as price_label, while the fields are camelCase. A
      // missing price_label leaves id equal to R.id.price_label for the message.
      id = R.id.price_label;
      TextView priceLabel = ViewBindings.findChildViewById(rootView, id);
      if (priceLabel == null) {
        break missingId;
      }

      id = R.id.product_includes;
      TextView productIncludes = ViewBindings.findChildViewById(rootView, id);
      if (productIncludes == null) {
        break missingId;
      }

      // The root is itself the product layout, so it is cast rather than looked up and needs no
      // null check. A root that is not a LinearLayout throws ClassCastException here, before the
      // remaining lookups.
      LinearLayout productLayout = (LinearLayout) rootView;

      id = R.id.product_meta;
      LinearLayout productMeta = ViewBindings.findChildViewById(rootView, id);
      if (productMeta == null) {
        break missingId;
      }

      id = R.id.product_title;
      TextView productTitle = ViewBindings.findChildViewById(rootView, id);
      if (productTitle == null) {
        break missingId;
      }

      id = R.id.radioButton2;
      RadioButton radioButton2 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton2 == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as productLayout, so getRoot() and productLayout
      // return the same view.
      return new ItemProductBinding((LinearLayout) rootView, priceLabel, productIncludes,
          productLayout, productMeta, productTitle, radioButton2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
