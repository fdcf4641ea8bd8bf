/*
 * Binds the passcode screen's layout: the back button, title and subtitle texts, the PasscodeView
 * and the toolbar. bind finds these five children in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. The inflate methods create the tree and
 * pass its root to bind. getRoot returns that root as a LinearLayout.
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
import com.valnonex.travelstoryssdk.ui.views.PasscodeView;

/**
 * Holds the views of R.layout.activity_passcode; every field is non-null once bind succeeds.
 */
public final class ActivityPasscodeBinding implements ViewBinding {
  /**
   * The view bind received, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final TextView passCodeSubtitle;

  @NonNull
  public final TextView passCodeTitle;

  /**
   * Typed as PasscodeView, so the layout must declare this id on that class or a subclass.
   */
  @NonNull
  public final PasscodeView passcodeView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityPasscodeBinding(@NonNull LinearLayout rootView, @NonNull ImageView buttonBack,
      @NonNull TextView passCodeSubtitle, @NonNull TextView passCodeTitle,
      @NonNull PasscodeView passcodeView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.passCodeSubtitle = passCodeSubtitle;
    this.passCodeTitle = passCodeTitle;
    this.passcodeView = passcodeView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPasscodeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached; the caller places the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPasscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the layout root as the return value. The parent only supplies
    // LayoutParams.
    View root = inflater.inflate(R.layout.activity_passcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPasscodeBinding bind(@NonNull View rootView) {
    int id;
    // When a lookup breaks out of this block, id holds the id that was not found.
    missingId: {
      // Lookups follow field order. If passCodeTitle and toolbar are both absent, passCodeTitle is
      // named.
      id = R.id.buttonBack;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.passCodeSubtitle;
      TextView passCodeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (passCodeSubtitle == null) {
        break missingId;
      }

      id = R.id.passCodeTitle;
      TextView passCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (passCodeTitle == null) {
        break missingId;
      }

      id = R.id.passcodeView;
      // The cast to PasscodeView throws ClassCastException if a different view type carries this
      // id.
      PasscodeView passcodeView = ViewBindings.findChildViewById(rootView, id);
      if (passcodeView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all five children exist. The root must be a LinearLayout for the cast to
      // succeed.
      return new ActivityPasscodeBinding((LinearLayout) rootView, buttonBack, passCodeSubtitle,
          passCodeTitle, passcodeView, toolbar);
    }
    // Turns the failing numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
