// Stand-in for androidx.viewbinding.ViewBindings (AndroidX view binding runtime).
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
  private ViewBindings() {}

  /** First view with this id among rootView's children and their descendants; never rootView itself. */
  @SuppressWarnings("unchecked")
  public static <T extends View> T findChildViewById(View rootView, int id) {
    if (!(rootView instanceof ViewGroup)) return null;
    ViewGroup group = (ViewGroup) rootView;
    for (int i = 0; i < group.getChildCount(); i++) {
      if (group.getChildAt(i).getId() == id) return (T) group.getChildAt(i);
    }
    for (int i = 0; i < group.getChildCount(); i++) {
      View found = group.getChildAt(i).findViewById(id);
      if (found != null) return (T) found;
    }
    return null;
  }
}
