/*
 * Inflates the activity_preload layout and resolves eleven of its descendant views by id into
 * public final fields, so callers can use them without further lookups. Both inflate overloads end
 * in bind, which checks each id in a fixed order and builds the holder only when every lookup
 * returns a view; otherwise it throws, naming the first id not found. bind casts the root to
 * RelativeLayout, and getRoot hands that same root back. Each call to inflate or bind creates a
 * new holder over the views it was given.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

/**
 * Class for binding "activity_preload.xml"
 */

public final class ActivityPreloadBinding implements ViewBinding {

    /**
     * Current view
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * ImageView for animation
     */
    @NonNull
    public final ImageView animation;

    /**
     * ImageView for logo
     */
    @NonNull
    public final ImageView logo;

    /**
     * ConstraintLayout for mainView
     */
    @NonNull
    public final ConstraintLayout mainView;

    /**
     * ProgressBar for progressBar
     */
    @NonNull
    public final ProgressBar progressBar;

    /**
     * TextView for progressLabel
     */
    @NonNull
    public final TextView progressLabel;

    /**
     * TextView for titleLabel
     */
    @NonNull
    public final TextView titleLabel;

    /**
     * TextView for update body
     */
    @NonNull
    public final TextView updateBody;

    /**
     * Button for update "No" button
     */
    @NonNull
    public final Button updateButtonNo;

    /**
     * Button for update "Yes" button
     */
    @NonNull
    public final Button updateButtonYes;

    /**
     * ConstraintLayout of update layer
     */
    @NonNull
    public final ConstraintLayout updateLayer;

    /**
     * TextView of update title
     */
    @NonNull
    public final TextView updateTitle;

    /**
     * Constructor for ActivityPreloadBinding
     *
     * @param rootView     root view
     * @param animation    ImageView for animation
     * @param logo         ImageView for logo
     * @param mainView     ConstraintLayout for mainView
     * @param progressBar  ProgressBar for progressBar
     * @param progressLabel     TextView for progressLabel
     * @param titleLabel    TextView for titleLabel
     * @param updateBody    TextView for update body
     * @param updateButtonNo    Button for update "No" button
     * @param updateButtonYes Button for update "Yes" button
     * @param updateLayer   ConstraintLayout of update layer
     * @param updateTitle   TextView of update title
     */
    private ActivityPreloadBinding(@NonNull RelativeLayout rootView,
                                   @NonNull ImageView animation,
                                   @NonNull ImageView logo,
                                   @NonNull ConstraintLayout mainView,
                                   @NonNull ProgressBar progressBar,
                                   @NonNull TextView progressLabel,
                                   @NonNull TextView titleLabel,
                                   @NonNull TextView updateBody,
                                   @NonNull Button updateButtonNo,
                                   @NonNull Button updateButtonYes,
                                   @NonNull ConstraintLayout updateLayer,
                                   @NonNull TextView updateTitle) {

        // Stores the references in the order bind passes them. The arguments are positional, so
        // swapping two of the same type would still compile and bind the wrong view without any
        // error. Examples are updateButtonNo and updateButtonYes, or any two of the four
        // TextViews.
        this.rootView = rootView;
        this.animation = animation;
        this.logo = logo;
        this.mainView = mainView;
        this.progressBar = progressBar;
        this.progressLabel = progressLabel;
        this.titleLabel = titleLabel;
        this.updateBody = updateBody;
        this.updateButtonNo = updateButtonNo;
        this.updateButtonYes = updateButtonYes;
        this.updateLayer = updateLayer;
        this.updateTitle = updateTitle;
    }

    /**
     * Get root view
     *
     * @return root view
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the view that bind cast to RelativeLayout, so the return type matches the root
        // element of the layout.
        return rootView;
    }

    /**
     * inflate binding
     *
     * @param inflater LayoutInflater
     * @return binding
     */
    @NonNull
    public static ActivityPreloadBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so no LayoutParams are built from the root element's layout attributes
        // and the root is not attached anywhere; the caller must place it.
        return inflate(inflater, null, false);
    }

    /**
     * inflate binding
     *
     * @param inflater LayoutInflater
     * @param parent   ViewGroup
     * @param attach   attach
     * @return binding
     */
    @NonNull
    public static ActivityPreloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        // Inflates with attachToRoot false even when a parent is given. The parent then only
        // supplies LayoutParams, and attaching is done by the explicit step below.
        View root = inflater.inflate(R.layout.activity_preload, parent, false);
        if (attach) {
            // When attach is true, parent must not be null because it is dereferenced here; the
            // root is added after the parent's existing children.
            parent.addView(root);
        }
        // bind is the shared last step, so a root inflated here goes through exactly the same
        // lookups as one passed to bind directly.
        return bind(root);
    }

    /**
     * bind binding
     *
     * @param rootView rootView
     * @return binding
     */
    @NonNull
    public static ActivityPreloadBinding bind(@NonNull View rootView) {

        // id is overwritten before every lookup and read only by the final throw, so it always
        // holds the id of the lookup that just failed. For example, if animation and logo resolve
        // but mainView does not, id equals R.id.mainView when control leaves the nested blocks.
        // The lookups run in alphabetical order of field name, the same order as the fields and
        // constructor parameters.
        int id= R.id.animation;
        // findChildViewById searches beneath rootView but not rootView itself, and returns null
        // when no view has the id. If a view with the id is of an incompatible class, the
        // assignment throws ClassCastException instead of reaching the null check.
        ImageView animation = ViewBindings.findChildViewById(rootView, id);
        if (animation != null) {

            id=R.id.logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if(logo!=null)
            {
                id=R.id.mainView;
                ConstraintLayout mainView = ViewBindings.findChildViewById(rootView, id);
                if(mainView!=null)
                {
                    id=R.id.progressBar;
                    ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                    if(progressBar!=null)
                    {
                        id=R.id.progressLabel;
                        TextView progressLabel = ViewBindings.findChildViewById(rootView, id);
                        if(progressLabel!=null)
                        {
                            id=R.id.titleLabel;
                            TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
                            if(titleLabel!=null)
                            {
                                id=R.id.updateBody;
                                TextView updateBody = ViewBindings.findChildViewById(rootView, id);
                                if(updateBody!=null)
                                {
                                    id=R.id.updateButtonNo;
                                    Button updateButtonNo = ViewBindings.findChildViewById(rootView, id);
                                    if(updateButtonNo!=null)
                                    {
                                        id=R.id.updateButtonYes;
                                        Button updateButtonYes = ViewBindings.findChildViewById(rootView, id);
                                        if(updateButtonYes!=null)
                                        {
                                            id=R.id.updateLayer;
                                            ConstraintLayout updateLayer = ViewBindings.findChildViewById(rootView, id);
                                            if(updateLayer!=null)
                                            {
                                                id=R.id.updateTitle;
                                                TextView updateTitle = ViewBindings.findChildViewById(rootView, id);
                                                if(updateTitle!=null)
                                                {
                                                    // Reached only when all eleven lookups succeed. The
                                                    // root must be a RelativeLayout, otherwise this cast
                                                    // throws ClassCastException after every child has
                                                    // already been found.
                                                    return new ActivityPreloadBinding(
                                                            (RelativeLayout) rootView, animation,logo,mainView,
                                                            progressBar,progressLabel,titleLabel,updateBody,
                                                            updateButtonNo,updateButtonYes,updateLayer,updateTitle);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed lookup falls through the open blocks to this single exit. Only the first
        // missing view is reported, by its full resource name, and the ids after it are never
        // checked.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
