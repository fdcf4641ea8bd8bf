/*
 * Holds typed references to the views of the list_item_route layout, so callers can reach them
 * without their own id lookups. Both inflate overloads build the view tree from that layout and
 * hand its root to bind. bind looks up each child by id in a fixed order and passes all of them,
 * plus the root cast to ConstraintLayout, to the private constructor. Every field is final and set
 * once, and getRoot returns the same ConstraintLayout that routeCard holds. A layout lacking any
 * listed id makes bind throw NullPointerException instead of returning a binding with a null
 * field.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;
import com.valnonex.travelstoryssdk.ui.views.LanguageView;
import com.valnonex.travelstoryssdk.ui.views.TutorialBlipAnimationView;

public final class ListItemRouteBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; it is private, so outside code reaches it only through
   * that method or through routeCard, which holds the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionButton;

  @NonNull
  public final TutorialBlipAnimationView blip;

  @NonNull
  public final TextView comingSoon;

  @NonNull
  public final ImageView favorite;

  @NonNull
  public final ImageView hotelLogo;

  @NonNull
  public final TextView hotelName;

  @NonNull
  public final TextView hotelsLine1;

  @NonNull
  public final LanguageView languageView;

  @NonNull
  public final FrameLayout loadingDownload;

  @NonNull
  public final TextView overlayProgressTitle2;

  @NonNull
  public final ImageView popover;

  @NonNull
  public final TextView popoverText;

  @NonNull
  public final ImageView premiumBg;

  @NonNull
  public final TextView premiumLabel;

  @NonNull
  public final TextView presentedBy;

  @NonNull
  public final ConstraintLayout presentedByDivider;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressCircle;

  @NonNull
  public final TextView progressDownloading;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final ProgressBar progressLine;

  @NonNull
  public final TextView progressStatus;

  @NonNull
  public final TextView progressTitle;

  /**
   * Bound from the layout id progress_wheel2, so the field name and the id in the layout differ in
   * spelling.
   */
  @NonNull
  public final ProgressBar progressWheel2;

  @NonNull
  public final LinearLayout routeBody;

  /**
   * Not a child view: bind fills this with the root itself, so it is the same object as rootView
   * and getRoot().
   */
  @NonNull
  public final ConstraintLayout routeCard;

  @NonNull
  public final TextView routeDistance;

  @NonNull
  public final RelativeLayout routeHeader;

  /**
   * Declared as plain View, so any view class with this id is accepted; anything beyond View
   * methods needs a cast by the caller.
   */
  @NonNull
  public final View routeHeaderView;

  @NonNull
  public final ImageView routeImage;

  @NonNull
  public final TextView routeState;

  @NonNull
  public final TextView routeSubtitle;

  @NonNull
  public final TextView routeTitle;

  @NonNull
  public final ImageView routeType;

  @NonNull
  public final ImageView routeType2;

  @NonNull
  public final TextView sectionTitle;

  @NonNull
  public final ConstraintLayout tourDivider;

  @NonNull
  public final TextView updateRequired;

  /**
   * Private, so instances come only from bind or inflate, whose lookups have already ensured every
   * argument is non-null before it arrives here.
   */
  private ListItemRouteBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView actionButton,
      @NonNull TutorialBlipAnimationView blip, @NonNull TextView comingSoon,
      @NonNull ImageView favorite, @NonNull ImageView hotelLogo, @NonNull TextView hotelName,
      @NonNull TextView hotelsLine1, @NonNull LanguageView languageView,
      @NonNull FrameLayout loadingDownload, @NonNull TextView overlayProgressTitle2,
      @NonNull ImageView popover, @NonNull TextView popoverText, @NonNull ImageView premiumBg,
      @NonNull TextView premiumLabel, @NonNull TextView presentedBy,
      @NonNull ConstraintLayout presentedByDivider, @NonNull ProgressBar progressBar,
      @NonNull ProgressBar progressCircle, @NonNull TextView progressDownloading,
      @NonNull FrameLayout progressLayout, @NonNull ProgressBar progressLine,
      @NonNull TextView progressStatus, @NonNull TextView progressTitle,
      @NonNull ProgressBar progressWheel2, @NonNull LinearLayout routeBody,
      @NonNull ConstraintLayout routeCard, @NonNull TextView routeDistance,
      @NonNull RelativeLayout routeHeader, @NonNull View routeHeaderView,
      @NonNull ImageView routeImage, @NonNull TextView routeState, @NonNull TextView routeSubtitle,
      @NonNull TextView routeTitle, @NonNull ImageView routeType, @NonNull ImageView routeType2,
      @NonNull TextView sectionTitle, @NonNull ConstraintLayout tourDivider,
      @NonNull TextView updateRequired) {
    // Plain assignments with no checks; the non-null guarantee rests entirely on bind.
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.blip = blip;
    this.comingSoon = comingSoon;
    this.favorite = favorite;
    this.hotelLogo = hotelLogo;
    this.hotelName = hotelName;
    this.hotelsLine1 = hotelsLine1;
    this.languageView = languageView;
    this.loadingDownload = loadingDownload;
    this.overlayProgressTitle2 = overlayProgressTitle2;
    this.popover = popover;
    this.popoverText = popoverText;
    this.premiumBg = premiumBg;
    this.premiumLabel = premiumLabel;
    this.presentedBy = presentedBy;
    this.presentedByDivider = presentedByDivider;
    this.progressBar = progressBar;
    this.progressCircle = progressCircle;
    this.progressDownloading = progressDownloading;
    this.progressLayout = progressLayout;
    this.progressLine = progressLine;
    this.progressStatus = progressStatus;
    this.progressTitle = progressTitle;
    this.progressWheel2 = progressWheel2;
    this.routeBody = routeBody;
    this.routeCard = routeCard;
    this.routeDistance = routeDistance;
    this.routeHeader = routeHeader;
    this.routeHeaderView = routeHeaderView;
    this.routeImage = routeImage;
    this.routeState = routeState;
    this.routeSubtitle = routeSubtitle;
    this.routeTitle = routeTitle;
    this.routeType = routeType;
    this.routeType2 = routeType2;
    this.sectionTitle = sectionTitle;
    this.tourDivider = tourDivider;
    this.updateRequired = updateRequired;
  }

  /**
   * Returns the root that was inflated or passed to bind; after inflate with attachToParent false,
   * this is the view the caller still has to place into a hierarchy.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's layout_ attributes have no parent to resolve against and the
   * caller gets a detached view.
   */
  @NonNull
  public static ListItemRouteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when attaching, because LayoutInflater returns the
   * parent rather than the layout root when attaching, and bind needs the layout root; the parent
   * still supplies LayoutParams for the root. attachToParent true with a null parent throws
   * NullPointerException at addView.
   */
  @NonNull
  public static ListItemRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so with attachToParent true a missing id throws only once the view
    // is already inside the parent.
    return bind(root);
  }

  /**
   * Also usable on a view inflated elsewhere from this layout; each lookup uses
   * ViewBindings.findChildViewById, which searches the root's descendants and yields null when
   * none carries the id.
   */
  @NonNull
  public static ListItemRouteBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // id is reassigned before every lookup, so when a lookup breaks out, id still names the view
    // that failed. For example, if hotelLogo is absent, the four earlier lookups succeed, id
    // becomes R.id.hotelLogo, the message names that id, and no later view is searched.
    missingId: {
      id = R.id.actionButton;
      // The generic result is cast to the local's type, so a view with the right id but another
      // class throws ClassCastException rather than taking the missing-id path.
      ImageView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.blip;
      TutorialBlipAnimationView blip = ViewBindings.findChildViewById(rootView, id);
      if (blip == null) {
        break missingId;
      }

      id = R.id.comingSoon;
      TextView comingSoon = ViewBindings.findChildViewById(rootView, id);
      if (comingSoon == null) {
        break missingId;
      }

      id = R.id.favorite;
      ImageView favorite = ViewBindings.findChildViewById(rootView, id);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.hotelLogo;
      ImageView hotelLogo = ViewBindings.findChildViewById(rootView, id);
      if (hotelLogo == null) {
        break missingId;
      }

      id = R.id.hotelName;
      TextView hotelName = ViewBindings.findChildViewById(rootView, id);
      if (hotelName == null) {
        break missingId;
      }

      id = R.id.hotelsLine1;
      TextView hotelsLine1 = ViewBindings.findChildViewById(rootView, id);
      if (hotelsLine1 == null) {
        break missingId;
      }

      id = R.id.languageView;
      LanguageView languageView = ViewBindings.findChildViewById(rootView, id);
      if (languageView == null) {
        break missingId;
      }

      id = R.id.loadingDownload;
      FrameLayout loadingDownload = ViewBindings.findChildViewById(rootView, id);
      if (loadingDownload == null) {
        break missingId;
      }

      id = R.id.overlayProgressTitle2;
      TextView overlayProgressTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (overlayProgressTitle2 == null) {
        break missingId;
      }

      id = R.id.popover;
      ImageView popover = ViewBindings.findChildViewById(rootView, id);
      if (popover == null) {
        break missingId;
      }

      id = R.id.popoverText;
      TextView popoverText = ViewBindings.findChildViewById(rootView, id);
      if (popoverText == null) {
        break missingId;
      }

      id = R.id.premiumBg;
      ImageView premiumBg = ViewBindings.findChildViewById(rootView, id);
      if (premiumBg == null) {
        break missingId;
      }

      id = R.id.premiumLabel;
      TextView premiumLabel = ViewBindings.findChildViewById(rootView, id);
      if (premiumLabel == null) {
        break missingId;
      }

      id = R.id.presentedBy;
      TextView presentedBy = ViewBindings.findChildViewById(rootView, id);
      if (presentedBy == null) {
        break missingId;
      }

      id = R.id.presentedByDivider;
      ConstraintLayout presentedByDivider = ViewBindings.findChildViewById(rootView, id);
      if (presentedByDivider == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressCircle;
      ProgressBar progressCircle = ViewBindings.findChildViewById(rootView, id);
      if (progressCircle == null) {
        break missingId;
      }

      id = R.id.progressDownloading;
      TextView progressDownloading = ViewBindings.findChildViewById(rootView, id);
      if (progressDownloading == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progressLine;
      ProgressBar progressLine = ViewBindings.findChildViewById(rootView, id);
      if (progressLine == null) {
        break missingId;
      }

      id = R.id.progressStatus;
      TextView progressStatus = ViewBindings.findChildViewById(rootView, id);
      if (progressStatus == null) {
        break missingId;
      }

      id = R.id.progressTitle;
      TextView progressTitle = ViewBindings.findChildViewById(rootView, id);
      if (progressTitle == null) {
        break missingId;
      }

      id = R.id.progress_wheel2;
      ProgressBar progressWheel2 = ViewBindings.findChildViewById(rootView, id);
      if (progressWheel2 == null) {
        break missingId;
      }

      id = R.id.routeBody;
      LinearLayout routeBody = ViewBindings.findChildViewById(rootView, id);
      if (routeBody == null) {
        break missingId;
      }

      // No lookup here, because the root itself is the card, so this step cannot break out. A root
      // that is not a ConstraintLayout throws ClassCastException here, and only after the 25
      // preceding lookups have passed.
      ConstraintLayout routeCard = (ConstraintLayout) rootView;

      id = R.id.routeDistance;
      TextView routeDistance = ViewBindings.findChildViewById(rootView, id);
      if (routeDistance == null) {
        break missingId;
      }

      id = R.id.routeHeader;
      RelativeLayout routeHeader = ViewBindings.findChildViewById(rootView, id);
      if (routeHeader == null) {
        break missingId;
      }

      id = R.id.routeHeaderView;
      // Because the type is plain View, only an absent id fails here, never a change of view
      // class.
      View routeHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (routeHeaderView == null) {
        break missingId;
      }

      id = R.id.routeImage;
      ImageView routeImage = ViewBindings.findChildViewById(rootView, id);
      if (routeImage == null) {
        break missingId;
      }

      id = R.id.routeState;
      TextView routeState = ViewBindings.findChildViewById(rootView, id);
      if (routeState == null) {
        break missingId;
      }

      id = R.id.routeSubtitle;
      TextView routeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (routeSubtitle == null) {
        break missingId;
      }

      id = R.id.routeTitle;
      TextView routeTitle = ViewBindings.findChildViewById(rootView, id);
      if (routeTitle == null) {
        break missingId;
      }

      id = R.id.routeType;
      ImageView routeType = ViewBindings.findChildViewById(rootView, id);
      if (routeType == null) {
        break missingId;
      }

      id = R.id.routeType2;
      ImageView routeType2 = ViewBindings.findChildViewById(rootView, id);
      if (routeType2 == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      id = R.id.tourDivider;
      ConstraintLayout tourDivider = ViewBindings.findChildViewById(rootView, id);
      if (tourDivider == null) {
        break missingId;
      }

      id = R.id.updateRequired;
      TextView updateRequired = ViewBindings.findChildViewById(rootView, id);
      if (updateRequired == null) {
        break missingId;
      }

      // Reached only when all 37 lookups succeeded. Arguments are positional, so two same-typed
      // neighbours such as routeType and routeType2 would still compile if swapped. The root is
      // cast again for rootView, so rootView and routeCard are one object.
      return new ListItemRouteBinding((ConstraintLayout) rootView, actionButton, blip, comingSoon,
          favorite, hotelLogo, hotelName, hotelsLine1, languageView, loadingDownload,
          overlayProgressTitle2, popover, popoverText, premiumBg, premiumLabel, presentedBy,
          presentedByDivider, progressBar, progressCircle, progressDownloading, progressLayout,
          progressLine, progressStatus, progressTitle, progressWheel2, routeBody, routeCard,
          routeDistance, routeHeader, routeHeaderView, routeImage, routeState, routeSubtitle,
          routeTitle, routeType, routeType2, sectionTitle, tourDivider, updateRequired);
    }
    // Turns the last attempted id into its full resource name in package:type/entry form, such as
    // …:id/routeTitle; an id unknown to these resources makes getResourceName throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as an unchecked NullPointerException, and no binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
