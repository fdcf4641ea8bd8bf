/*
 * Gives typed access to the dialog_input_layout views: two radio buttons named external and
 * internal, and the storageSelector group. Both inflate overloads delegate to bind, which finds
 * the three views by id in that order and throws for the first one absent.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class DialogInputLayoutBinding implements ViewBinding {
  /**
   * The root is a LinearLayout here, so getRoot returns that type and bind casts to it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton external;

  @NonNull
  public final RadioButton internal;

  @NonNull
  public final RadioGroup storageSelector;

  private DialogInputLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton external, @NonNull RadioButton internal,
      @NonNull RadioGroup storageSelector) {
    this.rootView = rootView;
    this.external = external;
    this.internal = internal;
    this.storageSelector = storageSelector;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches the layout; the parent, when given, only supplies layout
    // params.
    View root = inflater.inflate(R.layout.dialog_input_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the exception can name the missing one.
    int id;
    // Each null lookup breaks out with id still set to that view, skipping the remaining lookups
    // and the return.
    missingId: {
      id = R.id.external;
      RadioButton external = ViewBindings.findChildViewById(rootView, id);
      if (external == null) {
        break missingId;
      }

      id = R.id.internal;
      RadioButton internal = ViewBindings.findChildViewById(rootView, id);
      if (internal == null) {
        break missingId;
      }

      id = R.id.storageSelector;
      RadioGroup storageSelector = ViewBindings.findChildViewById(rootView, id);
      if (storageSelector == null) {
        break missingId;
      }

      return new DialogInputLayoutBinding((LinearLayout) rootView, external, internal,
          storageSelector);
    }
    // For example, a layout without storageSelector passes the first two lookups and breaks with
    // id R.id.storageSelector. The exception text then ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
