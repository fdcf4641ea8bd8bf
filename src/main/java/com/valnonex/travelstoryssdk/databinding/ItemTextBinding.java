/*
 * Binds the item_text layout, whose root LinearLayout doubles as routeHeader and contains one
 * required TextView, textView2. Inflation delegates to bind, which performs the single child
 * lookup and throws a NullPointerException naming the id when that view is absent.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ItemTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout routeHeader;

  @NonNull
  public final TextView textView2;

  private ItemTextBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout routeHeader,
      @NonNull TextView textView2) {
    this.rootView = rootView;
    this.routeHeader = routeHeader;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, so attachToParent set true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextBinding bind(@NonNull View rootView) {
    // routeHeader is the root itself rather than a child, so it needs no lookup and cannot be
    // missing; a root that is not a LinearLayout fails this cast.
    LinearLayout routeHeader = (LinearLayout) rootView;

    int id = R.id.textView2;
    TextView textView2 = ViewBindings.findChildViewById(rootView, id);
    if (textView2 == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // rootView and routeHeader receive the same object.
    return new ItemTextBinding((LinearLayout) rootView, routeHeader, textView2);
  }
}
