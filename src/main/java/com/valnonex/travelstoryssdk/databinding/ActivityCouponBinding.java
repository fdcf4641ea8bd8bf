/*
 * Binds the coupon screen's layout to typed view references. inflate builds the layout and hands
 * it to bind, which looks up four required children by id in a fixed order. The first lookup that
 * fails ends bind with a NullPointerException naming that view. getRoot returns the LinearLayout
 * the lookups started from.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

/**
 * Holds the views of R.layout.activity_coupon; every field is non-null once bind succeeds.
 */
public final class ActivityCouponBinding implements ViewBinding {
  /**
   * The view bind received, cast to LinearLayout, and returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final ImageView buttonRedeem;

  @NonNull
  public final TextView textView;

  @NonNull
  public final Toolbar toolbar3;

  private ActivityCouponBinding(@NonNull LinearLayout rootView, @NonNull ImageView buttonBack,
      @NonNull ImageView buttonRedeem, @NonNull TextView textView, @NonNull Toolbar toolbar3) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonRedeem = buttonRedeem;
    this.textView = textView;
    this.toolbar3 = toolbar3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no container to build LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent. When
    // attachToParent is set, addView attaches it afterwards.
    View root = inflater.inflate(R.layout.activity_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCouponBinding bind(@NonNull View rootView) {
    int id;
    // A labelled block: each failed lookup breaks out to the error code, and id still holds the id
    // of the view that was not found.
    missingId: {
      // id is set before each lookup. If buttonRedeem is absent, id is R.id.buttonRedeem when the
      // block is left, and the message names buttonRedeem.
      id = R.id.buttonBack;
      // findChildViewById searches below rootView, so a view with this id elsewhere in the window
      // does not count.
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonRedeem;
      ImageView buttonRedeem = ViewBindings.findChildViewById(rootView, id);
      if (buttonRedeem == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.toolbar3;
      Toolbar toolbar3 = ViewBindings.findChildViewById(rootView, id);
      if (toolbar3 == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout, otherwise it throws
      // ClassCastException.
      return new ActivityCouponBinding((LinearLayout) rootView, buttonBack, buttonRedeem,
          textView, toolbar3);
    }
    // getResourceName gives the package:type/entry form, for example one ending in id/toolbar3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
