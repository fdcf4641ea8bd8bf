/*
 * Binds the password login screen's layout: the username and password EditTexts, the submit,
 * register and forgot-password controls, a back button and a toolbar. bind checks these seven
 * children one after another and builds the holder only after all are found. Otherwise it stops at
 * the first absent id and throws a NullPointerException with that id's resource name. The inflate
 * overloads build the view tree and then call bind on its root.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
 * Holds the views of R.layout.activity_login_password; every field is non-null once bind succeeds.
 */
public final class ActivityLoginPasswordBinding implements ViewBinding {
  /**
   * Cast from the view bind received; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final TextView forgotPassword;

  @NonNull
  public final EditText loginText;

  @NonNull
  public final EditText passwordText;

  @NonNull
  public final Button registerButtonLogin;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final Toolbar toolbar;

  private ActivityLoginPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView buttonBack, @NonNull TextView forgotPassword,
      @NonNull EditText loginText, @NonNull EditText passwordText,
      @NonNull Button registerButtonLogin, @NonNull Button submitButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.forgotPassword = forgotPassword;
    this.loginText = loginText;
    this.passwordText = passwordText;
    this.registerButtonLogin = registerButtonLogin;
    this.submitButton = submitButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root and not the parent. Otherwise bind
    // would search from the wrong view.
    View root = inflater.inflate(R.layout.activity_login_password, parent, false);
    if (attachToParent) {
      // Attaching only after inflation lets the parent supply LayoutParams while bind still gets
      // the layout's own root.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginPasswordBinding bind(@NonNull View rootView) {
    int id;
    // Each failed check jumps straight to the error code after this block, skipping the remaining
    // lookups.
    missingId: {
      // id is updated before each lookup so the error reports the exact view that failed. A layout
      // missing passwordText reports that id even though loginText was found.
      id = R.id.buttonBack;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.forgotPassword;
      TextView forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.loginText;
      // EditText assignment is a cast: a view with this id of an unrelated type throws
      // ClassCastException instead of breaking out.
      EditText loginText = ViewBindings.findChildViewById(rootView, id);
      if (loginText == null) {
        break missingId;
      }

      id = R.id.passwordText;
      EditText passwordText = ViewBindings.findChildViewById(rootView, id);
      if (passwordText == null) {
        break missingId;
      }

      id = R.id.registerButtonLogin;
      Button registerButtonLogin = ViewBindings.findChildViewById(rootView, id);
      if (registerButtonLogin == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // All seven children were found, so the holder's non-null fields hold.
      return new ActivityLoginPasswordBinding((LinearLayout) rootView, buttonBack, forgotPassword,
          loginText, passwordText, registerButtonLogin, submitButton, toolbar);
    }
    // The message uses the resource name rather than the bare integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
