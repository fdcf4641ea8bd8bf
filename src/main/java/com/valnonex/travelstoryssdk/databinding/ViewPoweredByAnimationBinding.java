/*
 * Binds the view_powered_by_animation layout: a ConstraintLayout root with two text lines, a gray
 * logo, a second logo and a LinearLayout label container. bind looks children up in field order:
 * firstLineLabel, logo_gray, powered_by_logo, poweredLabel, secondLineLabel. It casts the root to
 * mainView between the second and third lookups. The result holds fixed references into one
 * inflated tree and runs no animation itself.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ViewPoweredByAnimationBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView firstLineLabel;

    /**
     * Found under R.id.logo_gray; the snake_case id maps to this camelCase field.
     */
    @NonNull
    public final ImageView logoGray;

    @NonNull
    public final ConstraintLayout mainView;

    @NonNull
    public final ImageView poweredByLogo;

    /**
     * Typed as LinearLayout, so the view under R.id.poweredLabel must be one; the generic return
     * of findChildViewById would otherwise fail with ClassCastException at the assignment in bind.
     */
    @NonNull
    public final LinearLayout poweredLabel;

    @NonNull
    public final TextView secondLineLabel;

    private ViewPoweredByAnimationBinding(@NonNull ConstraintLayout rootView, @NonNull TextView firstLineLabel,
                                          @NonNull ImageView logoGray, @NonNull ConstraintLayout mainView,
                                          @NonNull ImageView poweredByLogo, @NonNull LinearLayout poweredLabel,
                                          @NonNull TextView secondLineLabel) {
        this.rootView = rootView;
        this.firstLineLabel = firstLineLabel;
        this.logoGray = logoGray;
        this.mainView = mainView;
        this.poweredByLogo = poweredByLogo;
        this.poweredLabel = poweredLabel;
        this.secondLineLabel = secondLineLabel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewPoweredByAnimationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewPoweredByAnimationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // The inflater never attaches; attachToParent true adds the root below and requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.view_powered_by_animation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewPoweredByAnimationBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.firstLineLabel;
            TextView firstLineLabel = ViewBindings.findChildViewById(rootView, id);
            if (firstLineLabel == null) {
                break missingId;
            }

            id = R.id.logo_gray;
            ImageView logoGray = ViewBindings.findChildViewById(rootView, id);
            if (logoGray == null) {
                break missingId;
            }

            // The cast sits between lookups, so a wrong root type only shows up after
            // firstLineLabel and logo_gray are found, and as ClassCastException rather than the
            // missing-view error.
            ConstraintLayout mainView = (ConstraintLayout) rootView;

            id = R.id.powered_by_logo;
            ImageView poweredByLogo = ViewBindings.findChildViewById(rootView, id);
            if (poweredByLogo == null) {
                break missingId;
            }

            id = R.id.poweredLabel;
            LinearLayout poweredLabel = ViewBindings.findChildViewById(rootView, id);
            if (poweredLabel == null) {
                break missingId;
            }

            id = R.id.secondLineLabel;
            TextView secondLineLabel = ViewBindings.findChildViewById(rootView, id);
            if (secondLineLabel == null) {
                break missingId;
            }

            return new ViewPoweredByAnimationBinding((ConstraintLayout) rootView, firstLineLabel, logoGray, mainView,
                    poweredByLogo, poweredLabel, secondLineLabel);
        }
        // Holds the first id that was not found, e.g. powered_by_logo when only it and
        // secondLineLabel are absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
