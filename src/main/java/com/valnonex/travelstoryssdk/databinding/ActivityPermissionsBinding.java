package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.valnonex.travelstoryssdk.R;

/**
 * Class for binding "activity_permissions.xml"
 */

public final class ActivityPermissionsBinding implements ViewBinding {

    /**
     * Current view
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * LinearLayout for tab dots
     */
    @NonNull
    public final LinearLayout tabDots;

    /**
     * ViewPager for viewPager
     */
    @NonNull
    public final ViewPager viewPager;

    /**
     * Constructor for ActivityPermissionsBinding
     *
     * @param rootView     root view
     * @param tabDots      Tab dots
     * @param viewPager    View pager
     */
    private ActivityPermissionsBinding(@NonNull RelativeLayout rootView,
                                       @NonNull LinearLayout tabDots,
                                       @NonNull ViewPager viewPager) {

        // Each view is set once here; bind only calls this after every lookup has returned
        // non-null.
        this.rootView = rootView;
        this.tabDots = tabDots;
        this.viewPager = viewPager;
    }

    /**
     * Get root view
     *
     * @return root view
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * inflate binding
     *
     * @param inflater LayoutInflater
     * @return binding
     */
    @NonNull
    public static ActivityPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the layout root's layout_ attributes are not turned into LayoutParams,
        // and nothing is attached.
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
    public static ActivityPermissionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        // Passing false makes inflate return the layout's own root, which bind needs; parent still
        // supplies the root's LayoutParams.
        View root = inflater.inflate(R.layout.activity_permissions, parent, false);
        // attach true requires a non-null parent, or addView throws NullPointerException.
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * bind binding
     *
     * @param rootView rootView
     * @return binding
     */
    @NonNull
    public static ActivityPermissionsBinding bind(@NonNull View rootView) {

        // id is updated before each lookup, so on failure it holds the ID of the first view that
        // was not found.
        int id=R.id.tabDots;
        LinearLayout tabDots = ViewBindings.findChildViewById(rootView, id);
        if (tabDots != null) {

            id=R.id.viewPager;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if(viewPager!=null)
            {
                // rootView must be the RelativeLayout root of activity_permissions, or this cast
                // throws ClassCastException.
                return new ActivityPermissionsBinding(
                        (RelativeLayout) rootView, tabDots, viewPager);
            }
        }
        // Reached only when a lookup returned null; the message names that view's resource ID.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
