/*
 * Binds the coupon redemption screen: inflate inflates R.layout.activity_redeem_coupon and passes
 * the root to bind. bind finds each required child by id and builds the binding only when all of
 * them are present. The flow, the failure on a missing view and the non-null guarantees match the
 * purchase screen binding. Here, however, no public field aliases the root, so getRoot is the only
 * way to reach it.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

/**
 * Fields are final references fixed at bind time. buttonApprove and buttonNotNow are looked up as
 * Button, so the views with those ids must be Button instances, or the assignments in bind throw
 * ClassCastException.
 */
public final class ActivityRedeemCouponBinding implements ViewBinding {
  /**
   * Root of the layout, cast from the view given to bind, so it must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonApprove;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final Button buttonNotNow;

  @NonNull
  public final TextView couponDescription;

  @NonNull
  public final ImageView couponImage;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView timer;

  @NonNull
  public final TextView timer2;

  @NonNull
  public final Toolbar toolbar4;

  @NonNull
  public final ConstraintLayout toolbarBackground;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final View view3;

  /**
   * Assigns the root and the twelve found children without checks. The argument order must match
   * the call in bind exactly, since swapping arguments of the same type, such as timer and timer2,
   * would go unnoticed.
   */
  private ActivityRedeemCouponBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonApprove, @NonNull ImageView buttonBack, @NonNull Button buttonNotNow,
      @NonNull TextView couponDescription, @NonNull ImageView couponImage,
      @NonNull ImageView imageView4, @NonNull TextView timer, @NonNull TextView timer2,
      @NonNull Toolbar toolbar4, @NonNull ConstraintLayout toolbarBackground,
      @NonNull TextView toolbarTitle, @NonNull View view3) {
    this.rootView = rootView;
    this.buttonApprove = buttonApprove;
    this.buttonBack = buttonBack;
    this.buttonNotNow = buttonNotNow;
    this.couponDescription = couponDescription;
    this.couponImage = couponImage;
    this.imageView4 = imageView4;
    this.timer = timer;
    this.timer2 = timer2;
    this.toolbar4 = toolbar4;
    this.toolbarBackground = toolbarBackground;
    this.toolbarTitle = toolbarTitle;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRedeemCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and never attaches, so this path cannot reach parent.addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRedeemCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the layout root, which bind needs, rather
    // than the parent; a given parent only supplies layout parameters. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_redeem_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and the first null stops the scan, so the error names only the
   * earliest missing id. If the root is a ViewGroup but not a ConstraintLayout, all lookups can
   * pass and the cast in the return then throws ClassCastException instead.
   */
  @NonNull
  public static ActivityRedeemCouponBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // If a view with this id exists but is not a Button, the inferred cast fails here with
      // ClassCastException rather than taking the missing-id path.
      id = R.id.buttonApprove;
      Button buttonApprove = ViewBindings.findChildViewById(rootView, id);
      if (buttonApprove == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonNotNow;
      Button buttonNotNow = ViewBindings.findChildViewById(rootView, id);
      if (buttonNotNow == null) {
        break missingId;
      }

      id = R.id.couponDescription;
      TextView couponDescription = ViewBindings.findChildViewById(rootView, id);
      if (couponDescription == null) {
        break missingId;
      }

      id = R.id.couponImage;
      ImageView couponImage = ViewBindings.findChildViewById(rootView, id);
      if (couponImage == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.timer;
      TextView timer = ViewBindings.findChildViewById(rootView, id);
      if (timer == null) {
        break missingId;
      }

      id = R.id.timer2;
      TextView timer2 = ViewBindings.findChildViewById(rootView, id);
      if (timer2 == null) {
        break missingId;
      }

      id = R.id.toolbar4;
      Toolbar toolbar4 = ViewBindings.findChildViewById(rootView, id);
      if (toolbar4 == null) {
        break missingId;
      }

      id = R.id.toolbarBackground;
      ConstraintLayout toolbarBackground = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBackground == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned a view, so every field of the new instance
      // is non-null.
      return new ActivityRedeemCouponBinding((ConstraintLayout) rootView, buttonApprove, buttonBack,
          buttonNotNow, couponDescription, couponImage, imageView4, timer, timer2, toolbar4,
          toolbarBackground, toolbarTitle, view3);
    }
    // Reached only after a break, with the failed id left in id. That id is turned into its
    // resource name for the message, and an id these resources do not know makes getResourceName
    // throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
