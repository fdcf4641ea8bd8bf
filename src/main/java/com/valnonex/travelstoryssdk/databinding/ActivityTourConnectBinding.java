/*
 * Binds the connect screen's seven views to typed fields: the background image, the back button,
 * the logo, three text views and the learn-more button. The flow is inflate, then bind, then the
 * private constructor. bind is also public, so a root that is already inflated can be wrapped
 * without inflating again.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

/**
 * Holds the views of R.layout.activity_tour_connect; every field is non-null once bind succeeds.
 */
public final class ActivityTourConnectBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose return type narrows ViewBinding's View to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final TextView connectMessage;

  @NonNull
  public final TextView connectSubtitle;

  @NonNull
  public final TextView connectTitle;

  @NonNull
  public final Button learnMore;

  @NonNull
  public final ImageView logo;

  private ActivityTourConnectBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull ImageView buttonBack,
      @NonNull TextView connectMessage, @NonNull TextView connectSubtitle,
      @NonNull TextView connectTitle, @NonNull Button learnMore, @NonNull ImageView logo) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.buttonBack = buttonBack;
    this.connectMessage = connectMessage;
    this.connectSubtitle = connectSubtitle;
    this.connectTitle = connectTitle;
    this.learnMore = learnMore;
    this.logo = logo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTourConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the layout is created detached, and its root layout params are not
    // applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTourConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params but is told not to attach, so it returns the
    // layout root itself.
    View root = inflater.inflate(R.layout.activity_tour_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTourConnectBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that, on break, it names the view that could not be
    // found.
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.connectMessage;
      TextView connectMessage = ViewBindings.findChildViewById(rootView, id);
      if (connectMessage == null) {
        break missingId;
      }

      id = R.id.connectSubtitle;
      TextView connectSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (connectSubtitle == null) {
        break missingId;
      }

      id = R.id.connectTitle;
      TextView connectTitle = ViewBindings.findChildViewById(rootView, id);
      if (connectTitle == null) {
        break missingId;
      }

      id = R.id.learnMore;
      Button learnMore = ViewBindings.findChildViewById(rootView, id);
      if (learnMore == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, which is what makes the @NonNull field
      // annotations hold.
      return new ActivityTourConnectBinding((LinearLayout) rootView, backgroundImage, buttonBack,
          connectMessage, connectSubtitle, connectTitle, learnMore, logo);
    }
    // Example: a layout without the logo fails here with the resource name of R.id.logo, after the
    // six earlier views were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
