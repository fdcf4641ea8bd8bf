/*
 * Binds the view_flag layout: a FrameLayout root holding an ImageView and a TextView with id lang.
 * bind checks flagImage first and then lang, so the error names whichever is missing first. The
 * binding is built only when both exist.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ViewFlagBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView flagImage;

    @NonNull
    public final TextView lang;

    private ViewFlagBinding(@NonNull FrameLayout rootView, @NonNull ImageView flagImage, @NonNull TextView lang) {
        this.rootView = rootView;
        this.flagImage = flagImage;
        this.lang = lang;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewFlagBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with a null parent and no attaching, so no parent applies the root's
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewFlagBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // Passing false keeps the inflater from attaching, so addView below is the only place the
        // view joins parent.
        View root = inflater.inflate(R.layout.view_flag, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewFlagBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.flagImage;
            ImageView flagImage = ViewBindings.findChildViewById(rootView, id);
            if (flagImage == null) {
                break missingId;
            }

            id = R.id.lang;
            TextView lang = ViewBindings.findChildViewById(rootView, id);
            if (lang == null) {
                break missingId;
            }

            // The FrameLayout cast is not checked before this point; a different root type throws
            // ClassCastException rather than the missing-view error.
            return new ViewFlagBinding((FrameLayout) rootView, flagImage, lang);
        }
        // Reached only through a break, when id still holds the view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
