/*
 * Binds the view_passdots layout: a LinearLayout root holding six image views, dot1 through dot6,
 * with the root also exposed as passDots. bind looks the dots up in numeric order and casts the
 * root only after all six are found. Each dot is a separate field rather than an array, so users
 * of the binding reach them by name. A missing dot makes bind throw, and an extra one is never
 * bound.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ViewPassdotsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView dot1;

    @NonNull
    public final ImageView dot2;

    @NonNull
    public final ImageView dot3;

    @NonNull
    public final ImageView dot4;

    @NonNull
    public final ImageView dot5;

    @NonNull
    public final ImageView dot6;

    /**
     * Refers to the root LinearLayout itself, the same object getRoot returns.
     */
    @NonNull
    public final LinearLayout passDots;

    private ViewPassdotsBinding(@NonNull LinearLayout rootView, @NonNull ImageView dot1, @NonNull ImageView dot2,
                                @NonNull ImageView dot3, @NonNull ImageView dot4, @NonNull ImageView dot5,
                                @NonNull ImageView dot6, @NonNull LinearLayout passDots) {
        this.rootView = rootView;
        this.dot1 = dot1;
        this.dot2 = dot2;
        this.dot3 = dot3;
        this.dot4 = dot4;
        this.dot5 = dot5;
        this.dot6 = dot6;
        this.passDots = passDots;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewPassdotsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewPassdotsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Inflated detached; with attachToParent true the view is added to parent below, which
        // must then be non-null.
        View root = inflater.inflate(R.layout.view_passdots, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewPassdotsBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // The first absent dot in numeric order is the one reported: with dot3 and dot5 missing,
        // the message names dot3, and dot4 onward are never searched.
        missingId: {
            id = R.id.dot1;
            ImageView dot1 = ViewBindings.findChildViewById(rootView, id);
            if (dot1 == null) {
                break missingId;
            }

            id = R.id.dot2;
            ImageView dot2 = ViewBindings.findChildViewById(rootView, id);
            if (dot2 == null) {
                break missingId;
            }

            id = R.id.dot3;
            ImageView dot3 = ViewBindings.findChildViewById(rootView, id);
            if (dot3 == null) {
                break missingId;
            }

            id = R.id.dot4;
            ImageView dot4 = ViewBindings.findChildViewById(rootView, id);
            if (dot4 == null) {
                break missingId;
            }

            id = R.id.dot5;
            ImageView dot5 = ViewBindings.findChildViewById(rootView, id);
            if (dot5 == null) {
                break missingId;
            }

            id = R.id.dot6;
            ImageView dot6 = ViewBindings.findChildViewById(rootView, id);
            if (dot6 == null) {
                break missingId;
            }

            // The child lookup cannot find the root, so it is taken by cast; a root that is not a
            // LinearLayout throws ClassCastException once all dots are found.
            LinearLayout passDots = (LinearLayout) rootView;

            return new ViewPassdotsBinding((LinearLayout) rootView, dot1, dot2, dot3, dot4, dot5, dot6, passDots);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
