/*
 * Binds the view_loading_animation layout: a ConstraintLayout root holding four image views for a
 * background, a car and its front and rear wheels. bind looks the four images up in that order and
 * only then takes the root as mainView by cast. The binding therefore exposes the root twice,
 * through getRoot and mainView. A missing image ends bind with an exception naming its id; this
 * class starts no animation and only hands out the views.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ViewLoadingAnimationBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView loadBackground;

    @NonNull
    public final ImageView loadCar;

    @NonNull
    public final ImageView loadFrontWheel;

    @NonNull
    public final ImageView loadRearWheel;

    /**
     * Same instance that getRoot returns.
     */
    @NonNull
    public final ConstraintLayout mainView;

    private ViewLoadingAnimationBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView loadBackground,
                                        @NonNull ImageView loadCar, @NonNull ImageView loadFrontWheel,
                                        @NonNull ImageView loadRearWheel, @NonNull ConstraintLayout mainView) {
        this.rootView = rootView;
        this.loadBackground = loadBackground;
        this.loadCar = loadCar;
        this.loadFrontWheel = loadFrontWheel;
        this.loadRearWheel = loadRearWheel;
        this.mainView = mainView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewLoadingAnimationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewLoadingAnimationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // A given parent only supplies layout params for the root; attaching is left to the branch
        // below and needs a non-null parent.
        View root = inflater.inflate(R.layout.view_loading_animation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewLoadingAnimationBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Lookups run in the order loadBackground, loadCar, loadFrontWheel, loadRearWheel; if both
        // wheels are absent, only loadFrontWheel appears in the message.
        missingId: {
            id = R.id.loadBackground;
            ImageView loadBackground = ViewBindings.findChildViewById(rootView, id);
            if (loadBackground == null) {
                break missingId;
            }

            id = R.id.loadCar;
            ImageView loadCar = ViewBindings.findChildViewById(rootView, id);
            if (loadCar == null) {
                break missingId;
            }

            id = R.id.loadFrontWheel;
            ImageView loadFrontWheel = ViewBindings.findChildViewById(rootView, id);
            if (loadFrontWheel == null) {
                break missingId;
            }

            id = R.id.loadRearWheel;
            ImageView loadRearWheel = ViewBindings.findChildViewById(rootView, id);
            if (loadRearWheel == null) {
                break missingId;
            }

            // The root is cast rather than looked up, since the child lookup never matches the
            // root; a root of another type throws ClassCastException here.
            ConstraintLayout mainView = (ConstraintLayout) rootView;

            return new ViewLoadingAnimationBinding((ConstraintLayout) rootView, loadBackground, loadCar, loadFrontWheel,
                    loadRearWheel, mainView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
