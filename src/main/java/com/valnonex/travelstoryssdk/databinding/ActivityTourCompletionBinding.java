/*
 * Collects the completion screen's views into one object: the back button, the title and message
 * texts, the user name and email fields, the submit button and the toolbar. inflate turns the
 * layout into a view tree and delegates to bind. bind finds each view by id below the given root
 * and builds the binding only if all seven are found. Callers then read the public final fields
 * and use getRoot as the content view.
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
 * Holds the views of R.layout.activity_tour_completion; every field is non-null once bind succeeds.
 */
public final class ActivityTourCompletionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final TextView completionMessage;

  @NonNull
  public final TextView completionTitle;

  @NonNull
  public final EditText email;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EditText userName;

  private ActivityTourCompletionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView buttonBack, @NonNull TextView completionMessage,
      @NonNull TextView completionTitle, @NonNull EditText email, @NonNull Button submitButton,
      @NonNull Toolbar toolbar, @NonNull EditText userName) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.completionMessage = completionMessage;
    this.completionTitle = completionTitle;
    this.email = email;
    this.submitButton = submitButton;
    this.toolbar = toolbar;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTourCompletionBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for activities: no parent, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTourCompletionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_tour_completion, parent, false);
    // With attachToParent true, parent must be non-null; the root is added before bind, and bind's
    // lookups do not depend on that.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTourCompletionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and the first null stops the search, so when several views are
    // missing only the first one is reported (buttonBack before completionMessage, and so on).
    missingId: {
      id = R.id.buttonBack;
      // findChildViewById searches below rootView, not rootView itself, so an id on the root
      // element would not satisfy this check.
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.completionMessage;
      TextView completionMessage = ViewBindings.findChildViewById(rootView, id);
      if (completionMessage == null) {
        break missingId;
      }

      id = R.id.completionTitle;
      TextView completionTitle = ViewBindings.findChildViewById(rootView, id);
      if (completionTitle == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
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

      id = R.id.userName;
      EditText userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      return new ActivityTourCompletionBinding((LinearLayout) rootView, buttonBack,
          completionMessage, completionTitle, email, submitButton, toolbar, userName);
    }
    // getResourceName turns the numeric id back into its resource name for the message; the
    // failure surfaces as an unchecked NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
