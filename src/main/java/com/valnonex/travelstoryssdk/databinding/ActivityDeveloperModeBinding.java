/*
 * Binds the developer mode screen's layout to typed fields: a back button, five switches, a
 * toolbar and a tutorial button. Both inflate methods end in bind, which looks up the eight
 * children in a fixed order and builds the holder only when every one is present. Otherwise it
 * throws a NullPointerException naming the first missing id. getRoot returns the LinearLayout
 * root.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

/**
 * Holds the views of R.layout.activity_developer_mode; every field is non-null once bind succeeds.
 */
public final class ActivityDeveloperModeBinding implements ViewBinding {
  /**
   * The root that bind received, kept so getRoot can return it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonBack;

  /**
   * This field and the four after it are Switch widgets. Any later change to their view type in
   * the layout also needs this class changed, or bind throws ClassCastException.
   */
  @NonNull
  public final Switch switchAnalyticsToast;

  @NonNull
  public final Switch switchCompletionBypass;

  @NonNull
  public final Switch switchConsole;

  @NonNull
  public final Switch switchDebugDb;

  @NonNull
  public final Switch switchDevMode;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button tutorialButton;

  private ActivityDeveloperModeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView buttonBack, @NonNull Switch switchAnalyticsToast,
      @NonNull Switch switchCompletionBypass, @NonNull Switch switchConsole,
      @NonNull Switch switchDebugDb, @NonNull Switch switchDevMode, @NonNull Toolbar toolbar,
      @NonNull Button tutorialButton) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.switchAnalyticsToast = switchAnalyticsToast;
    this.switchCompletionBypass = switchCompletionBypass;
    this.switchConsole = switchConsole;
    this.switchDebugDb = switchDebugDb;
    this.switchDevMode = switchDevMode;
    this.toolbar = toolbar;
    this.tutorialButton = tutorialButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeveloperModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attachment, for callers such as setContentView that add the
    // root themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeveloperModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is passed only to build the root's LayoutParams. attachToRoot stays
    // false so the returned view is the layout root that bind expects.
    View root = inflater.inflate(R.layout.activity_developer_mode, parent, false);
    if (attachToParent) {
      // Adding the root by hand keeps bind working on the layout's own root. A null parent with
      // attachToParent true would throw here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeveloperModeBinding bind(@NonNull View rootView) {
    int id;
    // When any lookup breaks out of this block, id holds the id that was not found, which the code
    // after the block reports.
    missingId: {
      // Lookups run in field order, so with two views missing the error names the one checked
      // first. If switchConsole and toolbar are both absent, only switchConsole is reported.
      id = R.id.buttonBack;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.switchAnalyticsToast;
      // The result is cast to Switch. A view with this id but a different type throws
      // ClassCastException rather than breaking out.
      Switch switchAnalyticsToast = ViewBindings.findChildViewById(rootView, id);
      if (switchAnalyticsToast == null) {
        break missingId;
      }

      id = R.id.switchCompletionBypass;
      Switch switchCompletionBypass = ViewBindings.findChildViewById(rootView, id);
      if (switchCompletionBypass == null) {
        break missingId;
      }

      id = R.id.switchConsole;
      Switch switchConsole = ViewBindings.findChildViewById(rootView, id);
      if (switchConsole == null) {
        break missingId;
      }

      id = R.id.switchDebugDb;
      Switch switchDebugDb = ViewBindings.findChildViewById(rootView, id);
      if (switchDebugDb == null) {
        break missingId;
      }

      id = R.id.switchDevMode;
      Switch switchDevMode = ViewBindings.findChildViewById(rootView, id);
      if (switchDevMode == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tutorialButton;
      Button tutorialButton = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButton == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded, so every field of the new holder is
      // non-null.
      return new ActivityDeveloperModeBinding((LinearLayout) rootView, buttonBack,
          switchAnalyticsToast, switchCompletionBypass, switchConsole, switchDebugDb,
          switchDevMode, toolbar, tutorialButton);
    }
    // The numeric id is turned into its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
