/*
 * Binds the view_floor_selector layout: a LinearLayout root carrying a text view and minus and
 * plus image views. bind casts the root first and also exposes it as floorSelector. It then looks
 * up the three children by id in the order floorText, minusButton, plusButton. A missing child
 * stops bind with an exception naming it, so a returned binding always has all four references
 * set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

public final class ViewFloorSelectorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Holds the same LinearLayout as rootView, not a separate child.
     */
    @NonNull
    public final LinearLayout floorSelector;

    @NonNull
    public final TextView floorText;

    @NonNull
    public final ImageView minusButton;

    @NonNull
    public final ImageView plusButton;

    private ViewFloorSelectorBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout floorSelector,
                                     @NonNull TextView floorText, @NonNull ImageView minusButton,
                                     @NonNull ImageView plusButton) {
        this.rootView = rootView;
        this.floorSelector = floorSelector;
        this.floorText = floorText;
        this.minusButton = minusButton;
        this.plusButton = plusButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewFloorSelectorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewFloorSelectorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // Inflated with attaching fixed to false; if the flag is true the code below adds the
        // view, which needs a non-null parent.
        View root = inflater.inflate(R.layout.view_floor_selector, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewFloorSelectorBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        missingId: {
            // The cast comes before any lookup, so a wrong root type fails with ClassCastException
            // before any id is checked. The root is not found by id because the lookup searches
            // only its children.
            LinearLayout floorSelector = (LinearLayout) rootView;

            id = R.id.floorText;
            TextView floorText = ViewBindings.findChildViewById(rootView, id);
            if (floorText == null) {
                break missingId;
            }

            id = R.id.minusButton;
            ImageView minusButton = ViewBindings.findChildViewById(rootView, id);
            if (minusButton == null) {
                break missingId;
            }

            id = R.id.plusButton;
            ImageView plusButton = ViewBindings.findChildViewById(rootView, id);
            if (plusButton == null) {
                break missingId;
            }

            return new ViewFloorSelectorBinding((LinearLayout) rootView, floorSelector, floorText, minusButton,
                    plusButton);
        }
        // id is set before every lookup, so here it names the lookup that just failed, e.g.
        // plusButton when only that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
