/*
 * Binds the item_promo_field layout's ConstraintLayout root and its single EditText child. The
 * inflate overloads inflate the layout and pass it to bind, which can also be called with an
 * existing view. Because there is only one view to check, bind throws right away if it is missing
 * instead of recording an id and breaking out of a block.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ItemPromoFieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText promoCodeField;

  private ItemPromoFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText promoCodeField) {
    this.rootView = rootView;
    this.promoCodeField = promoCodeField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPromoFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPromoFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root. An attach, when requested, is done
    // by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_promo_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPromoFieldBinding bind(@NonNull View rootView) {
    int id = R.id.promoCodeField;
    EditText promoCodeField = ViewBindings.findChildViewById(rootView, id);
    if (promoCodeField == null) {
      // The message carries the resource name of promoCodeField's id, the only view this layout
      // requires.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The cast happens after the child is found, so a root that is not a ConstraintLayout throws
    // ClassCastException rather than the missing-view error.
    return new ItemPromoFieldBinding((ConstraintLayout) rootView, promoCodeField);
  }
}
