/*
 * Binds the view_more_lang layout, a FrameLayout root with one TextView whose id is expandLang.
 * Both inflate overloads end in bind. bind returns the binding only when that text view is present
 * and otherwise throws naming the id.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ViewMoreLangBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Looked up only within this layout's own root.
     */
    @NonNull
    public final TextView expandLang;

    private ViewMoreLangBinding(@NonNull FrameLayout rootView, @NonNull TextView expandLang) {
        this.rootView = rootView;
        this.expandLang = expandLang;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewMoreLangBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewMoreLangBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // False is passed so the inflater never attaches; the addView branch does that and needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.view_more_lang, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewMoreLangBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.expandLang;
            TextView expandLang = ViewBindings.findChildViewById(rootView, id);
            if (expandLang == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a FrameLayout.
            return new ViewMoreLangBinding((FrameLayout) rootView, expandLang);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
