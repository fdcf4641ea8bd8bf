/*
 * Binds the registration screen's layout. Most text inputs are kept twice, as the
 * TextInputEditText and as its TextInputLayout wrapper; lastText is the only field without a
 * wrapper reference. bind resolves thirteen children in a fixed order starting with ToS. Each
 * lookup must succeed before the next runs, and the first failure throws a NullPointerException
 * naming that id. Both inflate methods build the tree and pass its root to bind.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valnonex.travelstoryssdk.R;

/**
 * Holds the views of R.layout.activity_login_register; every field is non-null once bind succeeds.
 */
public final class ActivityLoginRegisterBinding implements ViewBinding {
  /**
   * Root view, cast to LinearLayout when bind builds the holder.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView ToS;

  @NonNull
  public final ImageView buttonBack;

  /**
   * The editable field. The matching TextInputLayout below is a separate view in the same layout.
   */
  @NonNull
  public final TextInputEditText confirmPasswordText;

  /**
   * Wrapper around confirmPasswordText. It is kept as its own field, apart from the text field it
   * wraps.
   */
  @NonNull
  public final TextInputLayout confirmPasswordTextLayout;

  @NonNull
  public final TextInputEditText firstText;

  @NonNull
  public final TextInputLayout firstTextLayout;

  /**
   * The only text field here with no TextInputLayout reference.
   */
  @NonNull
  public final TextInputEditText lastText;

  @NonNull
  public final TextInputEditText loginText;

  @NonNull
  public final TextInputLayout loginTextLayout;

  @NonNull
  public final TextInputEditText passwordText;

  @NonNull
  public final TextInputLayout passwordTextLayout;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final Toolbar toolbar;

  private ActivityLoginRegisterBinding(@NonNull LinearLayout rootView, @NonNull TextView ToS,
      @NonNull ImageView buttonBack, @NonNull TextInputEditText confirmPasswordText,
      @NonNull TextInputLayout confirmPasswordTextLayout, @NonNull TextInputEditText firstText,
      @NonNull TextInputLayout firstTextLayout, @NonNull TextInputEditText lastText,
      @NonNull TextInputEditText loginText, @NonNull TextInputLayout loginTextLayout,
      @NonNull TextInputEditText passwordText, @NonNull TextInputLayout passwordTextLayout,
      @NonNull Button registerButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.ToS = ToS;
    this.buttonBack = buttonBack;
    this.confirmPasswordText = confirmPasswordText;
    this.confirmPasswordTextLayout = confirmPasswordTextLayout;
    this.firstText = firstText;
    this.firstTextLayout = firstTextLayout;
    this.lastText = lastText;
    this.loginText = loginText;
    this.loginTextLayout = loginTextLayout;
    this.passwordText = passwordText;
    this.passwordTextLayout = passwordTextLayout;
    this.registerButton = registerButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not turned into LayoutParams, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated layout root, not the parent, is what bind searches.
    View root = inflater.inflate(R.layout.activity_login_register, parent, false);
    if (attachToParent) {
      // A non-null parent is needed whenever attachToParent is true, because addView is called on
      // it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginRegisterBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labelled block skips construction and goes to the error code, with id
    // naming the failure.
    missingId: {
      // The lookup order is the order of the fields. With both firstTextLayout and registerButton
      // missing, firstTextLayout is checked first and is the one reported.
      id = R.id.ToS;
      TextView ToS = ViewBindings.findChildViewById(rootView, id);
      if (ToS == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.confirmPasswordText;
      // The lookup is cast to TextInputEditText. A plain EditText with this id throws
      // ClassCastException instead of reaching the missing-view error.
      TextInputEditText confirmPasswordText = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordText == null) {
        break missingId;
      }

      id = R.id.confirmPasswordTextLayout;
      // Wrapper and text field are looked up separately, so a layout holding the text field but
      // not its wrapper still fails here.
      TextInputLayout confirmPasswordTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordTextLayout == null) {
        break missingId;
      }

      id = R.id.firstText;
      TextInputEditText firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.firstTextLayout;
      TextInputLayout firstTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstTextLayout == null) {
        break missingId;
      }

      id = R.id.lastText;
      // lastText is checked like the others, but no layout wrapper is looked up for it.
      TextInputEditText lastText = ViewBindings.findChildViewById(rootView, id);
      if (lastText == null) {
        break missingId;
      }

      id = R.id.loginText;
      TextInputEditText loginText = ViewBindings.findChildViewById(rootView, id);
      if (loginText == null) {
        break missingId;
      }

      id = R.id.loginTextLayout;
      TextInputLayout loginTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginTextLayout == null) {
        break missingId;
      }

      id = R.id.passwordText;
      TextInputEditText passwordText = ViewBindings.findChildViewById(rootView, id);
      if (passwordText == null) {
        break missingId;
      }

      id = R.id.passwordTextLayout;
      TextInputLayout passwordTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextLayout == null) {
        break missingId;
      }

      id = R.id.registerButton;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed, so none of the holder's fields is null.
      return new ActivityLoginRegisterBinding((LinearLayout) rootView, ToS, buttonBack,
          confirmPasswordText, confirmPasswordTextLayout, firstText, firstTextLayout, lastText,
          loginText, loginTextLayout, passwordText, passwordTextLayout, registerButton, toolbar);
    }
    // getResourceName turns the failing id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
