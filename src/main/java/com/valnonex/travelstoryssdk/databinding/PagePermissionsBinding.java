/*
 * Gives typed, null-checked access to the views of the page_permissions layout. That layout is a
 * ConstraintLayout root holding two text labels, an image and yes/no buttons. Both inflate
 * overloads end in bind, which looks each child up by id and passes the views it finds to the
 * private constructor, so every instance comes from a complete tree. The fields are fixed at
 * construction and point into that one tree; inflating again yields a new binding rather than
 * updating this one.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class PagePermissionsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView bodyLabel;

    @NonNull
    public final Button buttonNo;

    @NonNull
    public final Button buttonYes;

    @NonNull
    public final ImageView geotagImage;

    /**
     * Same object as the root, taken by casting rather than by id lookup.
     */
    @NonNull
    public final ConstraintLayout permissionsPage;

    @NonNull
    public final TextView titleLabel;

    private PagePermissionsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bodyLabel,
                                   @NonNull Button buttonNo, @NonNull Button buttonYes, @NonNull ImageView geotagImage,
                                   @NonNull ConstraintLayout permissionsPage, @NonNull TextView titleLabel) {
        this.rootView = rootView;
        this.bodyLabel = bodyLabel;
        this.buttonNo = buttonNo;
        this.buttonYes = buttonYes;
        this.geotagImage = geotagImage;
        this.permissionsPage = permissionsPage;
        this.titleLabel = titleLabel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PagePermissionsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so no container supplies layout params and the root stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PagePermissionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // False is always passed here so the parent only supplies layout params; attaching happens
        // separately below, and with attachToParent true the parent must be non-null or addView
        // fails.
        View root = inflater.inflate(R.layout.page_permissions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PagePermissionsBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Any break out of this block skips the return and lands on the error path. Lookups run
        // top to bottom, so only the first missing view is reported: with both buttonNo and
        // titleLabel absent, the message names buttonNo.
        missingId: {
            id = R.id.bodyLabel;
            TextView bodyLabel = ViewBindings.findChildViewById(rootView, id);
            if (bodyLabel == null) {
                break missingId;
            }

            id = R.id.buttonNo;
            Button buttonNo = ViewBindings.findChildViewById(rootView, id);
            if (buttonNo == null) {
                break missingId;
            }

            id = R.id.buttonYes;
            Button buttonYes = ViewBindings.findChildViewById(rootView, id);
            if (buttonYes == null) {
                break missingId;
            }

            id = R.id.geotagImage;
            ImageView geotagImage = ViewBindings.findChildViewById(rootView, id);
            if (geotagImage == null) {
                break missingId;
            }

            // ViewBindings.findChildViewById searches only the root's children, so the root is
            // taken by cast; a root that is not a ConstraintLayout throws ClassCastException here
            // instead of the missing-view error.
            ConstraintLayout permissionsPage = (ConstraintLayout) rootView;

            id = R.id.titleLabel;
            TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
            if (titleLabel == null) {
                break missingId;
            }

            return new PagePermissionsBinding((ConstraintLayout) rootView, bodyLabel, buttonNo, buttonYes,
                    geotagImage, permissionsPage, titleLabel);
        }
        // getResourceName turns the int id into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
