/*
 * Inflates the activity_preview layout, whose root is a ConstraintLayout, and resolves
 * thirty-eight descendant views by id into public final fields. Among them are a Google Maps
 * MapView and the SDK's own LanguageView. Both inflate overloads end in bind, which looks up the
 * ids one at a time in alphabetical order of field name and creates the holder only when every
 * lookup returns a view; the first missing id aborts with a NullPointerException naming it. The
 * fields, the constructor parameters and the lookups all follow that same order, so adding or
 * removing a view means changing all three together.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.valnonex.travelstoryssdk.R;
import com.valnonex.travelstoryssdk.ui.views.LanguageView;

/**
 * Class for binding "activity_preview.xml"
 */

public final class ActivityPreviewBinding implements ViewBinding {

    /**
     * Current view
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * ImageView for actionButton
     */
    @NonNull
    public final ImageView actionButton;

    /**
     * ImageView for buttonShare
     */
    @NonNull
    public final ImageView buttonShare;

    /**
     * Img for close
     */
    @NonNull
    public final ImageView close;

    /**
     * LinearLayout for descriptionView
     */
    @NonNull
    public final LinearLayout descriptionView;

    /**
     * ImageView for distanceIcon
     */
    @NonNull
    public final ImageView distanceIcon;

    /**
     * ImageView for downloadSizeIcon
     */
    @NonNull
    public final ImageView downloadSizeIcon;

    /**
     * ImageView for favorite
     */
    @NonNull
    public final ImageView favorite;

    /**
     * LanguageView
     */
    @NonNull
    public final LanguageView languageView;

    /**
     * ConstraintLayout for layoutMapLayoutPreview
     */
    @NonNull
    public final ConstraintLayout layoutMapLayoutPreview;

    /**
     * ConstraintLayout for layoutOverview
     */
    @NonNull
    public final ConstraintLayout layoutOverview;

    /**
     * LinearLayout for linearLayout4
     */
    @NonNull
    public final LinearLayout linearLayout4;


    /**
     * MapView for mapView
     */
    @NonNull
    public final MapView mapView;

    /**
     * TextView for orgLabel
     */
    @NonNull
    public final TextView orgLabel;

    /**
     * ImageView for orgLogo
     */
    @NonNull
    public final ImageView orgLogo;

    /**
     * ImageView for premiumBg
     */
    @NonNull
    public final ImageView premiumBg;

    /**
     * TextView for premiumLabel
     */
    @NonNull
    public final TextView premiumLabel;

    /**
     * ImageView for previewImage1
     */
    @NonNull
    public final ImageView previewImage1;

    /**
     * ImageView for previewImage2
     */
    @NonNull
    public final ImageView previewImage2;

    /**
     * ProgressBar for progressBar
     */
    @NonNull
    public final ProgressBar progressBar;

    /**
     * TextView for progressDownloading
     */
    @NonNull
    public final TextView progressDownloading;

    /**
     * LinearLayout for progressLayout
     */
    @NonNull
    public final LinearLayout progressLayout;

    /**
     * TextView for progressStatus
     */
    @NonNull
    public final TextView progressStatus;

    /**
     * TextView for progressTitle
     */
    @NonNull
    public final TextView progressTitle;

    /**
     * View for progressView
     */
    @NonNull
    public final View progressView;


    /**
     * TextView for routeDistance
     */
    @NonNull
    public final TextView routeDistance;

    /**
     * TextView for routeDistance3
     */
    @NonNull
    public final TextView routeDistance3;

    /**
     * TextView for routeDistance4
     */
    @NonNull
    public final TextView routeDistance4;

    /**
     * TextView for routeDistance6
     */
    @NonNull
    public final TextView routeDistance6;

    /**
     * ImageView for routeType
     */
    @NonNull
    public final ImageView routeType;

    /**
     * ImageView for routeType2
     */
    @NonNull
    public final ImageView routeType2;

    /**
     * TextView for subtitleLabel
     */
    @NonNull
    public final TextView subtitleLabel;

    /**
     * TextView for summaryLabel
     */
    @NonNull
    public final TextView summaryLabel;

    /**
     * TextView for time
     */
    @NonNull
    public final TextView time;

    /**
     * ImageView for timeIcon
     */
    @NonNull
    public final ImageView timeIcon;

    /**
     * TextView for titleLabel
     */
    @NonNull
    public final TextView titleLabel;

    /**
     * TextView for tourSize
     */
    @NonNull
    public final TextView tourSize;

    /**
     * View for view4
     */
    @NonNull
    public final View view4;

    /**
     * View for view6
     */
    @NonNull
    public final View view6;

    /**
     * Constructor for ActivityPreviewBinding
     *
     * @param rootView             root view
     * @param actionButton         ImageView for actionButton
     * @param buttonShare          ImageView for buttonShare
     * @param close                Img for close
     * @param descriptionView      LinearLayout for descriptionView
     * @param distanceIcon         ImageView for distanceIcon
     * @param downloadSizeIcon     ImageView for downloadSizeIcon
     * @param favorite             ImageView for favorite
     * @param languageView         LanguageView
     * @param layoutMapLayoutPreview ConstraintLayout for layoutMapLayoutPreview
     * @param layoutOverview       ConstraintLayout for layoutOverview
     * @param linearLayout4        LinearLayout for linearLayout4
     * @param mapView              MapView for mapView
     * @param orgLabel             TextView for orgLabel
     * @param orgLogo              ImageView for orgLogo
     * @param premiumBg            ImageView for premiumBg
     * @param premiumLabel         TextView for premiumLabel
     * @param previewImage1        ImageView for previewImage1
     * @param previewImage2        ImageView for previewImage2
     * @param progressBar          ProgressBar for progressBar
     * @param progressDownloading  TextView for progressDownloading
     * @param progressLayout       LinearLayout for progressLayout
     * @param progressStatus       TextView for progressStatus
     * @param progressTitle        TextView for progressTitle
     * @param progressView         View for progressView
     * @param routeDistance        TextView for routeDistance
     * @param routeDistance3       TextView for routeDistance3
     * @param routeDistance4       TextView for routeDistance4
     * @param routeDistance6       TextView for routeDistance6
     * @param routeType            ImageView for routeType
     * @param routeType2           ImageView for routeType2
     * @param subtitleLabel        TextView for subtitleLabel
     * @param summaryLabel         TextView for summaryLabel
     * @param time                 TextView for time
     * @param timeIcon             ImageView for timeIcon
     * @param titleLabel           TextView for titleLabel
     * @param tourSize             TextView for tourSize
     * @param view4                View for view4
     * @param view6                View for view6
     */
    private ActivityPreviewBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull ImageView actionButton,
                                   @NonNull ImageView buttonShare,
                                   @NonNull ImageView close,
                                   @NonNull LinearLayout descriptionView,
                                   @NonNull ImageView distanceIcon,
                                   @NonNull ImageView downloadSizeIcon,
                                   @NonNull ImageView favorite,
                                   @NonNull LanguageView languageView,
                                   @NonNull ConstraintLayout layoutMapLayoutPreview,
                                   @NonNull ConstraintLayout layoutOverview,
                                   @NonNull LinearLayout linearLayout4,
                                   @NonNull MapView mapView,
                                   @NonNull TextView orgLabel,
                                   @NonNull ImageView orgLogo,
                                   @NonNull ImageView premiumBg,
                                   @NonNull TextView premiumLabel,
                                   @NonNull ImageView previewImage1,
                                   @NonNull ImageView previewImage2,
                                   @NonNull ProgressBar progressBar,
                                   @NonNull TextView progressDownloading,
                                   @NonNull LinearLayout progressLayout,
                                   @NonNull TextView progressStatus,
                                   @NonNull TextView progressTitle,
                                   @NonNull View progressView,
                                   @NonNull TextView routeDistance,
                                   @NonNull TextView routeDistance3,
                                   @NonNull TextView routeDistance4,
                                   @NonNull TextView routeDistance6,
                                   @NonNull ImageView routeType,
                                   @NonNull ImageView routeType2,
                                   @NonNull TextView subtitleLabel,
                                   @NonNull TextView summaryLabel,
                                   @NonNull TextView time,
                                   @NonNull ImageView timeIcon,
                                   @NonNull TextView titleLabel,
                                   @NonNull TextView tourSize,
                                   @NonNull View view4,
                                   @NonNull View view6) {

        // Copies each argument into the field of the same name. There are thirteen ImageView and
        // fourteen TextView parameters, so swapping two of the same type in the call inside bind
        // still compiles and wires the wrong widget without any error.
        this.rootView = rootView;
        // The fields are final and assigned once, so a holder stays tied to the view tree it was
        // built from; a re-inflated layout needs a new call to bind.
        this.actionButton = actionButton;
        this.buttonShare = buttonShare;
        this.close = close;
        this.descriptionView = descriptionView;
        this.distanceIcon = distanceIcon;
        this.downloadSizeIcon = downloadSizeIcon;
        this.favorite = favorite;
        // The only field whose type comes from this SDK's ui.views package; bind accepts only that
        // class or a subclass under this id.
        this.languageView = languageView;
        this.layoutMapLayoutPreview = layoutMapLayoutPreview;
        this.layoutOverview = layoutOverview;
        this.linearLayout4 = linearLayout4;
        // Stored as found. MapView expects its host to forward lifecycle callbacks such as
        // onCreate and onResume, and this class makes none of those calls.
        this.mapView = mapView;
        this.orgLabel = orgLabel;
        this.orgLogo = orgLogo;
        this.premiumBg = premiumBg;
        this.premiumLabel = premiumLabel;
        this.previewImage1 = previewImage1;
        this.previewImage2 = previewImage2;
        this.progressBar = progressBar;
        this.progressDownloading = progressDownloading;
        this.progressLayout = progressLayout;
        this.progressStatus = progressStatus;
        this.progressTitle = progressTitle;
        // Declared as plain View, like view4 and view6, so any widget class under these ids
        // satisfies bind; the only thing detected is a missing view.
        this.progressView = progressView;
        this.routeDistance = routeDistance;
        this.routeDistance3 = routeDistance3;
        this.routeDistance4 = routeDistance4;
        this.routeDistance6 = routeDistance6;
        this.routeType = routeType;
        this.routeType2 = routeType2;
        this.subtitleLabel = subtitleLabel;
        this.summaryLabel = summaryLabel;
        this.time = time;
        this.timeIcon = timeIcon;
        this.titleLabel = titleLabel;
        this.tourSize = tourSize;
        this.view4 = view4;
        this.view6 = view6;
    }

    /**
     * Get root view
     *
     * @return root view
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Unlike the preload and permissions bindings, whose roots are RelativeLayout, this root
        // is a ConstraintLayout, which matches the cast in bind.
        return rootView;
    }

    /**
     * inflate binding
     *
     * @param inflater LayoutInflater
     * @return binding
     */
    @NonNull
    public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and attach false, so the root element's layout attributes
        // produce no parent-specific LayoutParams and the returned root is detached until the
        // caller places it.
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
    public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach) {
        // attachToRoot stays false so the inflater returns the layout root itself rather than the
        // parent. When a parent is given, it only shapes the root's LayoutParams, for example
        // turning a match_parent width into LayoutParams of the parent's own type.
        View root = inflater.inflate(R.layout.activity_preview, parent, false);
        if (attach) {
            // If attach is true and parent is null, this line throws NullPointerException before
            // any child is looked up.
            parent.addView(root);
        }
        // If bind throws after attach was true, the root has already been added to parent and
        // stays there; the caller receives only the exception.
        return bind(root);
    }

    /**
     * bind binding
     *
     * @param rootView rootView
     * @return binding
     */
    @NonNull
    public static ActivityPreviewBinding bind(@NonNull View rootView) {

        // id is rewritten just before every lookup and read only by the final throw, so it names
        // the view whose lookup just failed. For example, if the first thirteen views resolve but
        // orgLogo is missing, control leaves the nested blocks with id equal to R.id.orgLogo, and
        // the message reports that resource.
        int id= R.id.actionButton;
        // findChildViewById skips rootView and searches its descendants, returning null when
        // nothing has the id. If a view with the id is of an incompatible class, this typed
        // assignment throws ClassCastException and the null check is never reached.
        ImageView actionButton = ViewBindings.findChildViewById(rootView, id);

        // Thirty-eight checks are nested one inside the next. A null at any depth skips every
        // deeper lookup, so only the alphabetically first missing view is ever reported.
        if (actionButton != null) {

            // If actionButton is present but buttonShare is missing, id now equals
            // R.id.buttonShare and the exception names it, even when every later view is missing
            // too.
            id=R.id.buttonShare;
            ImageView buttonShare = ViewBindings.findChildViewById(rootView, id);
            if(buttonShare!=null)
            {

                // Typed as ImageView, so an ImageButton under this id passes because it extends
                // ImageView, while a plain Button fails the cast.
                id=R.id.close;
                ImageView close = ViewBindings.findChildViewById(rootView, id);
                if(close!=null)
                {

                    // Must be a LinearLayout or a subclass. Changing its XML element to another
                    // layout type requires changing this local type, the field and the constructor
                    // parameter together.
                    id=R.id.descriptionView;
                    LinearLayout descriptionView = ViewBindings.findChildViewById(rootView, id);
                    if(descriptionView!=null)
                    {
                        // The resource id here is distance_icon, not the camel-case field name.
                        // Renaming the XML id therefore means updating this reference, and a
                        // missing view is reported under the underscored name.
                        id=R.id.distance_icon;
                        ImageView distanceIcon = ViewBindings.findChildViewById(rootView, id);
                        if(distanceIcon!=null)
                        {
                            // The order follows field names, so distanceIcon still comes before
                            // downloadSizeIcon even though its id is distance_icon.
                            id=R.id.downloadSizeIcon;
                            ImageView downloadSizeIcon = ViewBindings.findChildViewById(rootView, id);
                            if(downloadSizeIcon!=null)
                            {
                                id=R.id.favorite;
                                ImageView favorite = ViewBindings.findChildViewById(rootView, id);
                                if(favorite!=null)
                                {
                                    // A LanguageView found under this id is passed to the holder
                                    // as is; bind does no setup on it.
                                    id=R.id.languageView;
                                    LanguageView languageView = ViewBindings.findChildViewById(rootView, id);
                                    if(languageView!=null)
                                    {
                                        // The two ConstraintLayouts are searched for beneath the
                                        // root. Because the root is excluded from the search,
                                        // giving the root one of these ids would not satisfy
                                        // either lookup.
                                        id=R.id.layoutMapLayoutPreview;
                                        ConstraintLayout layoutMapLayoutPreview = ViewBindings.findChildViewById(rootView, id);
                                        if(layoutMapLayoutPreview!=null)
                                        {
                                            id=R.id.layoutOverview;
                                            ConstraintLayout layoutOverview = ViewBindings.findChildViewById(rootView, id);
                                            if(layoutOverview!=null)
                                            {
                                                id=R.id.linearLayout4;
                                                LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
                                                if(linearLayout4!=null)
                                                {
                                                    // The MapView is only located here; inflation has
                                                    // already constructed it, and no map setup happens
                                                    // in this class.
                                                    id=R.id.mapView;
                                                    MapView mapView = ViewBindings.findChildViewById(rootView, id);
                                                    if(mapView!=null)
                                                    {
                                                        // orgLabel is a TextView and orgLogo an ImageView.
                                                        // If their ids were swapped in the layout, the
                                                        // result would be a ClassCastException here, not a
                                                        // missing-view error.
                                                        id=R.id.orgLabel;
                                                        TextView orgLabel = ViewBindings.findChildViewById(rootView, id);
                                                        if(orgLabel!=null)
                                                        {
                                                            id=R.id.orgLogo;
                                                            ImageView orgLogo = ViewBindings.findChildViewById(rootView, id);
                                                            if(orgLogo!=null)
                                                            {
                                                                id=R.id.premiumBg;
                                                                ImageView premiumBg = ViewBindings.findChildViewById(rootView, id);
                                                                if(premiumBg!=null)
                                                                {
                                                                    id=R.id.premiumLabel;
                                                                    TextView premiumLabel = ViewBindings.findChildViewById(rootView, id);
                                                                    if(premiumLabel!=null)
                                                                    {
                                                                        // previewImage1 and previewImage2 have the same
                                                                        // type, as do the routeType pair and the four
                                                                        // routeDistance views. Within each group, only the
                                                                        // distinct ids and the argument positions in the
                                                                        // final constructor call keep them apart.
                                                                        id=R.id.previewImage1;
                                                                        ImageView previewImage1 = ViewBindings.findChildViewById(rootView, id);
                                                                        if(previewImage1!=null)
                                                                        {
                                                                            id=R.id.previewImage2;
                                                                            ImageView previewImage2 = ViewBindings.findChildViewById(rootView, id);
                                                                            if(previewImage2!=null)
                                                                            {
                                                                                // Matched by class alone; the bar's style makes no
                                                                                // difference to the lookup.
                                                                                id=R.id.progressBar;
                                                                                ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                                                                                if(progressBar!=null)
                                                                                {
                                                                                    // The progress group mixes types: a ProgressBar,
                                                                                    // three TextViews, a LinearLayout and a plain View.
                                                                                    // Each is checked only against its own declared
                                                                                    // class.
                                                                                    id=R.id.progressDownloading;
                                                                                    TextView progressDownloading = ViewBindings.findChildViewById(rootView, id);
                                                                                    if(progressDownloading!=null)
                                                                                    {
                                                                                        id=R.id.progressLayout;
                                                                                        LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                        if(progressLayout!=null)
                                                                                        {
                                                                                            id=R.id.progressStatus;
                                                                                            TextView progressStatus = ViewBindings.findChildViewById(rootView, id);
                                                                                            if(progressStatus!=null)
                                                                                            {
                                                                                                id=R.id.progressTitle;
                                                                                                TextView progressTitle = ViewBindings.findChildViewById(rootView, id);
                                                                                                if(progressTitle!=null)
                                                                                                {
                                                                                                    id=R.id.progressView;
                                                                                                    View progressView = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if(progressView!=null)
                                                                                                    {
                                                                                                        // The four routeDistance TextViews are checked in
                                                                                                        // the order routeDistance, routeDistance3,
                                                                                                        // routeDistance4, routeDistance6, which is also
                                                                                                        // their order among the fields and parameters.
                                                                                                        id=R.id.routeDistance;
                                                                                                        TextView routeDistance = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if(routeDistance!=null)
                                                                                                        {
                                                                                                            id=R.id.routeDistance3;
                                                                                                            TextView routeDistance3 = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if(routeDistance3!=null)
                                                                                                            {
                                                                                                                id=R.id.routeDistance4;
                                                                                                                TextView routeDistance4 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if(routeDistance4!=null)
                                                                                                                {
                                                                                                                    id=R.id.routeDistance6;
                                                                                                                    TextView routeDistance6 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if(routeDistance6!=null)
                                                                                                                    {
                                                                                                                        id=R.id.routeType;
                                                                                                                        ImageView routeType = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if(routeType!=null)
                                                                                                                        {
                                                                                                                            id=R.id.routeType2;
                                                                                                                            ImageView routeType2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if(routeType2!=null)
                                                                                                                            {
                                                                                                                                id=R.id.subtitleLabel;
                                                                                                                                TextView subtitleLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if(subtitleLabel!=null)
                                                                                                                                {
                                                                                                                                    id=R.id.summaryLabel;
                                                                                                                                    TextView summaryLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if(summaryLabel!=null)
                                                                                                                                    {
                                                                                                                                        // The order is alphabetical by field name, not by
                                                                                                                                        // position on screen, which is why time, timeIcon
                                                                                                                                        // and titleLabel are checked one after another.
                                                                                                                                        id=R.id.time;
                                                                                                                                        TextView time = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if(time!=null)
                                                                                                                                        {
                                                                                                                                            id=R.id.timeIcon;
                                                                                                                                            ImageView timeIcon = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if(timeIcon!=null)
                                                                                                                                            {
                                                                                                                                                // This titleLabel is separate from the field of the
                                                                                                                                                // same name in the preload binding; each holder
                                                                                                                                                // refers only to views in its own inflated tree.
                                                                                                                                                id=R.id.titleLabel;
                                                                                                                                                TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if(titleLabel!=null)
                                                                                                                                                {
                                                                                                                                                    id=R.id.tourSize;
                                                                                                                                                    TextView tourSize = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if(tourSize!=null)
                                                                                                                                                    {
                                                                                                                                                        // view4 and view6 close the chain; the holder is
                                                                                                                                                        // constructed only after this last pair resolves.
                                                                                                                                                        id=R.id.view4;
                                                                                                                                                        View view4 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                        if(view4!=null)
                                                                                                                                                        {
                                                                                                                                                            id=R.id.view6;
                                                                                                                                                            View view6 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                            if(view6!=null)
                                                                                                                                                            {
                                                                                                                                                                // Reached only when all thirty-eight children are
                                                                                                                                                                // non-null. The cast then requires the layout root
                                                                                                                                                                // to be a ConstraintLayout; if the root element
                                                                                                                                                                // changes to another class, this fails with
                                                                                                                                                                // ClassCastException after every lookup has passed.
                                                                                                                                                                return new ActivityPreviewBinding(
                                                                                                                                                                        (ConstraintLayout) rootView,  actionButton,buttonShare,close,descriptionView,distanceIcon,
                                                                                                                                                                        downloadSizeIcon,favorite,languageView,layoutMapLayoutPreview,layoutOverview,
                                                                                                                                                                        linearLayout4,mapView,orgLabel,orgLogo,premiumBg,premiumLabel,
                                                                                                                                                                        previewImage1,previewImage2,progressBar, progressDownloading,progressLayout,progressStatus,
                                                                                                                                                                        progressTitle,progressView,routeDistance,routeDistance3,routeDistance4,routeDistance6,
                                                                                                                                                                        routeType, routeType2, subtitleLabel,summaryLabel,time,timeIcon,
                                                                                                                                                                        titleLabel,tourSize,view4,view6);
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
                        }
                    }
                }
            }
        }
        // Single failure exit for all thirty-eight lookups. getResourceName turns the saved id
        // into its full name, so a missing tourSize produces a message ending in id/tourSize. The
        // exception is unchecked, so callers of inflate or bind are not forced to handle it.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
