/*
 * Binds the view_language layout, a LinearLayout root holding one TextView with id expandLang.
 * bind looks that child up, then reuses the root itself as languageLayout, so rootView and
 * languageLayout always refer to the same object.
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

public final class ViewLanguageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView expandLang;

    @NonNull
    public final LinearLayout languageLayout;

    private ViewLanguageBinding(@NonNull LinearLayout rootView, @NonNull TextView expandLang,
                                @NonNull LinearLayout languageLayout) {
        this.rootView = rootView;
        this.expandLang = expandLang;
        this.languageLayout = languageLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewLanguageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewLanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // False here stops the inflater from attaching; the view joins parent only through
        // addView, and only when asked.
        View root = inflater.inflate(R.layout.view_language, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewLanguageBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.expandLang;
            TextView expandLang = ViewBindings.findChildViewById(rootView, id);
            if (expandLang == null) {
                break missingId;
            }

            // Taken by cast after the lookup succeeds, so a root that is not a LinearLayout throws
            // ClassCastException only once expandLang is found.
            LinearLayout languageLayout = (LinearLayout) rootView;

            return new ViewLanguageBinding((LinearLayout) rootView, expandLang, languageLayout);
        }
        // The only id that can reach this point is expandLang.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
