/*
 * Collects references to the twenty views the login layout must contain. Control flows from
 * inflate to bind, which checks each required child ID in turn and then hands all the views to the
 * private constructor. The first absent ID ends binding with an exception that names it. One field
 * is typed as a button class from an imported widget library, so that library must be available
 * for this class to compile.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;
import com.willowtreeapps.signinwithapplebutton.view.SignInWithAppleButton;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Matches the layout ID LoginButtons exactly as written, including the capital letter.
   */
  @NonNull
  public final LinearLayout LoginButtons;

  @NonNull
  public final Button agreeBtn;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final View darkBg;

  @NonNull
  public final Button disagreeBtn;

  @NonNull
  public final Button facebookLoginButton;

  @NonNull
  public final Button googleButton;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final Button notNowButton;

  @NonNull
  public final Button registerButton;

  /**
   * Typed as the imported library's button class, so its own methods are available without a cast.
   * A different view class at this ID makes the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final SignInWithAppleButton signInWithAppleButton;

  @NonNull
  public final Button signOutGoogle;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout toolbarBackground;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final LinearLayout tosAcknowledge;

  @NonNull
  public final TextView tosText;

  @NonNull
  public final TextView tosTitle;

  @NonNull
  public final View view9;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout LoginButtons, @NonNull Button agreeBtn, @NonNull ImageView buttonBack,
      @NonNull View darkBg, @NonNull Button disagreeBtn, @NonNull Button facebookLoginButton,
      @NonNull Button googleButton, @NonNull ImageView imageView7, @NonNull Button loginButton,
      @NonNull Button notNowButton, @NonNull Button registerButton,
      @NonNull SignInWithAppleButton signInWithAppleButton, @NonNull Button signOutGoogle,
      @NonNull Toolbar toolbar, @NonNull ConstraintLayout toolbarBackground,
      @NonNull TextView toolbarTitle, @NonNull LinearLayout tosAcknowledge,
      @NonNull TextView tosText, @NonNull TextView tosTitle, @NonNull View view9) {
    this.rootView = rootView;
    this.LoginButtons = LoginButtons;
    this.agreeBtn = agreeBtn;
    this.buttonBack = buttonBack;
    this.darkBg = darkBg;
    this.disagreeBtn = disagreeBtn;
    this.facebookLoginButton = facebookLoginButton;
    this.googleButton = googleButton;
    this.imageView7 = imageView7;
    this.loginButton = loginButton;
    this.notNowButton = notNowButton;
    this.registerButton = registerButton;
    this.signInWithAppleButton = signInWithAppleButton;
    this.signOutGoogle = signOutGoogle;
    this.toolbar = toolbar;
    this.toolbarBackground = toolbarBackground;
    this.toolbarTitle = toolbarTitle;
    this.tosAcknowledge = tosAcknowledge;
    this.tosText = tosText;
    this.tosTitle = tosTitle;
    this.view9 = view9;
  }

  /**
   * Returns the root that bind received; it is the same object that was inflated or passed in.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that root is the layout's own root; LayoutInflater returns the
    // parent when it attaches. parent is still passed so the root's layout params fit it.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // Requires a non-null parent whenever attachToParent is true; otherwise addView throws a
    // NullPointerException. Because the view is attached before bind runs, it stays in parent even
    // if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception.
    int id;
    // Each lookup sets id first, so a break leaves the ID of the missing view in id. Views are
    // checked in field order, and only the first missing one is named; for example, a missing
    // agreeBtn is reported even if view9 is missing too.
    missingId: {
      id = R.id.LoginButtons;
      // The found view is cast to the variable's type on assignment. A view with this ID but
      // another class throws ClassCastException rather than reaching the missing-ID message.
      LinearLayout LoginButtons = ViewBindings.findChildViewById(rootView, id);
      if (LoginButtons == null) {
        break missingId;
      }

      id = R.id.agreeBtn;
      Button agreeBtn = ViewBindings.findChildViewById(rootView, id);
      if (agreeBtn == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.darkBg;
      View darkBg = ViewBindings.findChildViewById(rootView, id);
      if (darkBg == null) {
        break missingId;
      }

      id = R.id.disagreeBtn;
      Button disagreeBtn = ViewBindings.findChildViewById(rootView, id);
      if (disagreeBtn == null) {
        break missingId;
      }

      id = R.id.facebookLoginButton;
      Button facebookLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookLoginButton == null) {
        break missingId;
      }

      id = R.id.googleButton;
      Button googleButton = ViewBindings.findChildViewById(rootView, id);
      if (googleButton == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.notNowButton;
      Button notNowButton = ViewBindings.findChildViewById(rootView, id);
      if (notNowButton == null) {
        break missingId;
      }

      id = R.id.registerButton;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      // This ID, and the one for toolbarTitle, uses underscores while its field is camel case. An
      // error for these views shows the resource form, for example a name ending in
      // id/toolbar_title rather than toolbarTitle.
      id = R.id.sign_in_with_apple_button;
      SignInWithAppleButton signInWithAppleButton = ViewBindings.findChildViewById(rootView, id);
      if (signInWithAppleButton == null) {
        break missingId;
      }

      id = R.id.signOutGoogle;
      Button signOutGoogle = ViewBindings.findChildViewById(rootView, id);
      if (signOutGoogle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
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

      id = R.id.tosAcknowledge;
      LinearLayout tosAcknowledge = ViewBindings.findChildViewById(rootView, id);
      if (tosAcknowledge == null) {
        break missingId;
      }

      id = R.id.tosText;
      TextView tosText = ViewBindings.findChildViewById(rootView, id);
      if (tosText == null) {
        break missingId;
      }

      id = R.id.tosTitle;
      TextView tosTitle = ViewBindings.findChildViewById(rootView, id);
      if (tosTitle == null) {
        break missingId;
      }

      id = R.id.view9;
      View view9 = ViewBindings.findChildViewById(rootView, id);
      if (view9 == null) {
        break missingId;
      }

      // The root is cast only after all twenty lookups pass. A root that is not a ConstraintLayout
      // therefore throws ClassCastException instead of the missing-view message.
      return new ActivityLoginBinding((ConstraintLayout) rootView, LoginButtons, agreeBtn,
          buttonBack, darkBg, disagreeBtn, facebookLoginButton, googleButton, imageView7,
          loginButton, notNowButton, registerButton, signInWithAppleButton, signOutGoogle, toolbar,
          toolbarBackground, toolbarTitle, tosAcknowledge, tosText, tosTitle, view9);
    }
    // getResourceName gives the package:type/entry form of the last ID tried. An ID unknown to the
    // resources throws Resources.NotFoundException before the NullPointerException below is built.
    String missingId = rootView.getResources().getResourceName(id);
    // The unchecked NullPointerException reaches callers of both inflate overloads as well as
    // bind, so a layout missing any of the twenty views fails when it is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
