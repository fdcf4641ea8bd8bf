/*
 * Binds the pin_stack layout, whose ConstraintLayout root must contain one TextView with id
 * amu_text. Both inflate overloads go through bind, which either returns a binding holding both
 * views or throws when the text view is absent.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class PinStackBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Looked up under R.id.amu_text; the field name differs from the id.
     */
    @NonNull
    public final TextView amuText;

    private PinStackBinding(@NonNull ConstraintLayout rootView, @NonNull TextView amuText) {
        this.rootView = rootView;
        this.amuText = amuText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PinStackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PinStackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // The inflater itself never attaches the view; with attachToParent true, parent must be
        // non-null for addView below.
        View root = inflater.inflate(R.layout.pin_stack, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PinStackBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.amu_text;
            TextView amuText = ViewBindings.findChildViewById(rootView, id);
            if (amuText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the given view is not a ConstraintLayout.
            return new PinStackBinding((ConstraintLayout) rootView, amuText);
        }
        // Reached only through the break, so id holds amu_text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
