/*
 * Resolves the views of the activity_tour_map layout into one holder, so callers reach each widget
 * through a typed final field instead of repeated lookups. Callers either inflate the layout
 * through one of the inflate overloads, which end in bind, or hand an already inflated root
 * straight to bind. bind looks up each required child by resource id in a fixed order. It stops at
 * the first one that is absent and reports that id by name. Only when all are present does it call
 * the private constructor, which just stores each reference, and getRoot then hands back the root
 * ConstraintLayout.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.MapView;
import com.valnonex.travelstoryssdk.R;
import com.valnonex.travelstoryssdk.ui.views.FloorSelectorView;

/**
 * Implements ViewBinding so code written against any binding can obtain the root through getRoot;
 * instances come only from bind, since the constructor is private, and every field is final and
 * set once.
 */
public final class ActivityTourMapBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy, returned by getRoot; bind fills the public rootView field with
   * this very same object, so the two names refer to one view.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final TextView acknowledgements;

  @NonNull
  public final ImageView actionButton;

  @NonNull
  public final ImageView actionButtonCarView;

  /**
   * Typed as ConstraintLayout rather than View, so callers can reach its layout-specific methods
   * without a cast.
   */
  @NonNull
  public final ConstraintLayout adBanner;

  @NonNull
  public final ImageView adBg;

  @NonNull
  public final ImageView adFg;

  @NonNull
  public final ConstraintLayout adInterstitial;

  /**
   * Typed as the Google Mobile Ads AdView, so the layout must declare that class under this id or
   * the typed assignment in bind fails.
   */
  @NonNull
  public final AdView adView;

  @NonNull
  public final TextView banner;

  @NonNull
  public final TextView banner2;

  @NonNull
  public final ImageView bannerAd;

  @NonNull
  public final TextView beaconFound;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final ImageView buttonCarview;

  @NonNull
  public final ImageView buttonConnect;

  @NonNull
  public final ImageView buttonList;

  @NonNull
  public final ImageView buttonSatellite;

  @NonNull
  public final ImageView buttonSponsors;

  @NonNull
  public final TextView buyNowBtn;

  @NonNull
  public final ConstraintLayout carView;

  @NonNull
  public final ImageView carviewBackTen;

  @NonNull
  public final ImageView carviewForwardTen;

  @NonNull
  public final TextView carviewSubtitle;

  @NonNull
  public final TextView carviewTitle;

  /**
   * Held only as a plain View, so callers get no widget-specific methods through it; closeKML,
   * shadedMoreOptions and the numbered view fields are held the same way.
   */
  @NonNull
  public final View closeBanner;

  /**
   * Bound from a resource id spelled differently from this field; see its lookup in bind.
   */
  @NonNull
  public final ImageView closeInterstitial;

  @NonNull
  public final View closeKML;

  @NonNull
  public final ImageView closeMoreOptions;

  @NonNull
  public final TextView compass;

  @NonNull
  public final LinearLayout contentPanel;

  @NonNull
  public final TextView debugWindow;

  @NonNull
  public final TextView descLabel;

  @NonNull
  public final LinearLayout descriptionView;

  @NonNull
  public final ImageView directions;

  @NonNull
  public final ImageView favorite;

  @NonNull
  public final TextView favoriteText;

  @NonNull
  public final ImageView findMe;

  /**
   * A view class from this SDK's own ui.views package, so the layout must name that class under
   * this id.
   */
  @NonNull
  public final FloorSelectorView floorSelectorView;

  @NonNull
  public final ImageView funFactsButton;

  @NonNull
  public final LinearLayout indoorControls;

  @NonNull
  public final ImageView infoButton;

  /**
   * The only field typed as Button; the other tappable-looking fields here are ImageView or
   * TextView.
   */
  @NonNull
  public final Button insideButton;

  @NonNull
  public final ConstraintLayout layoutMapLayoutPreview;

  @NonNull
  public final TextView loadingTitle;

  @NonNull
  public final ConstraintLayout loadingView;

  /**
   * The Google Maps MapView, found and stored like any other child; bind does nothing to it beyond
   * the lookup.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView mediaCounter;

  @NonNull
  public final SeekBar mediaProgressBar;

  @NonNull
  public final SeekBar mediaProgressBar2;

  @NonNull
  public final ImageView moreOptionInfo;

  @NonNull
  public final ConstraintLayout moreOptions;

  @NonNull
  public final ImageView moreOptionsButton;

  @NonNull
  public final ImageView musicImage;

  @NonNull
  public final TextView musicLabel;

  @NonNull
  public final TextView nowLoadingLabel;

  @NonNull
  public final ImageView playAll;

  @NonNull
  public final TextView playAllText;

  @NonNull
  public final ImageView previewImage1;

  @NonNull
  public final TextView progressBtn;

  /**
   * Same object as rootView_ and as the result of getRoot, because bind passes the one cast root
   * for both constructor arguments.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView rotatingCircle;

  @NonNull
  public final ScrollView scrollViewList;

  @NonNull
  public final View shadedMoreOptions;

  @NonNull
  public final ImageView shareRouteImg;

  @NonNull
  public final TextView shareRouteLabel;

  @NonNull
  public final TextView subtitleLoading;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView titleLabel;

  /**
   * The AndroidX appcompat Toolbar, not the platform android.widget.Toolbar, so the layout must
   * use the appcompat class under this id.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout toolbarBackground;

  @NonNull
  public final TextView toolbarSubtitle;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final ImageView tourFeedback;

  @NonNull
  public final TextView tourFeedbackLabel;

  @NonNull
  public final ImageView tourRating;

  @NonNull
  public final TextView tourRatingLabel;

  /**
   * view10, view13, view14 and view2 are bound as plain Views and checked like every other entry,
   * so dropping any one of them from the layout makes bind fail.
   */
  @NonNull
  public final View view10;

  @NonNull
  public final View view13;

  @NonNull
  public final View view14;

  @NonNull
  public final View view2;

  /**
   * Private so that instances come only from bind, which has already checked each argument for
   * null; parameters follow the field order and the lookup order in bind, and swapping two of the
   * same type would compile but wire the wrong view.
   */
  private ActivityTourMapBinding(@NonNull ConstraintLayout rootView_,
      @NonNull TextView acknowledgements, @NonNull ImageView actionButton,
      @NonNull ImageView actionButtonCarView, @NonNull ConstraintLayout adBanner,
      @NonNull ImageView adBg, @NonNull ImageView adFg, @NonNull ConstraintLayout adInterstitial,
      @NonNull AdView adView, @NonNull TextView banner, @NonNull TextView banner2,
      @NonNull ImageView bannerAd, @NonNull TextView beaconFound, @NonNull ImageView buttonBack,
      @NonNull ImageView buttonCarview, @NonNull ImageView buttonConnect,
      @NonNull ImageView buttonList, @NonNull ImageView buttonSatellite,
      @NonNull ImageView buttonSponsors, @NonNull TextView buyNowBtn,
      @NonNull ConstraintLayout carView, @NonNull ImageView carviewBackTen,
      @NonNull ImageView carviewForwardTen, @NonNull TextView carviewSubtitle,
      @NonNull TextView carviewTitle, @NonNull View closeBanner,
      @NonNull ImageView closeInterstitial, @NonNull View closeKML,
      @NonNull ImageView closeMoreOptions, @NonNull TextView compass,
      @NonNull LinearLayout contentPanel, @NonNull TextView debugWindow,
      @NonNull TextView descLabel, @NonNull LinearLayout descriptionView,
      @NonNull ImageView directions, @NonNull ImageView favorite, @NonNull TextView favoriteText,
      @NonNull ImageView findMe, @NonNull FloorSelectorView floorSelectorView,
      @NonNull ImageView funFactsButton, @NonNull LinearLayout indoorControls,
      @NonNull ImageView infoButton, @NonNull Button insideButton,
      @NonNull ConstraintLayout layoutMapLayoutPreview, @NonNull TextView loadingTitle,
      @NonNull ConstraintLayout loadingView, @NonNull MapView mapView, @NonNull TextView mediaCounter,
      @NonNull SeekBar mediaProgressBar, @NonNull SeekBar mediaProgressBar2,
      @NonNull ImageView moreOptionInfo, @NonNull ConstraintLayout moreOptions,
      @NonNull ImageView moreOptionsButton, @NonNull ImageView musicImage,
      @NonNull TextView musicLabel, @NonNull TextView nowLoadingLabel, @NonNull ImageView playAll,
      @NonNull TextView playAllText, @NonNull ImageView previewImage1,
      @NonNull TextView progressBtn, @NonNull ConstraintLayout rootView,
      @NonNull ImageView rotatingCircle, @NonNull ScrollView scrollViewList,
      @NonNull View shadedMoreOptions, @NonNull ImageView shareRouteImg,
      @NonNull TextView shareRouteLabel, @NonNull TextView subtitleLoading,
      @NonNull TextView textView3, @NonNull TextView titleLabel, @NonNull Toolbar toolbar,
      @NonNull ConstraintLayout toolbarBackground, @NonNull TextView toolbarSubtitle,
      @NonNull TextView toolbarTitle, @NonNull ImageView tourFeedback,
      @NonNull TextView tourFeedbackLabel, @NonNull ImageView tourRating,
      @NonNull TextView tourRatingLabel, @NonNull View view10, @NonNull View view13,
      @NonNull View view14, @NonNull View view2) {
    // Stores the references unchanged; no view is configured or attached here, so once bind
    // reaches this constructor it cannot fail.
    this.rootView_ = rootView_;
    this.acknowledgements = acknowledgements;
    this.actionButton = actionButton;
    this.actionButtonCarView = actionButtonCarView;
    this.adBanner = adBanner;
    this.adBg = adBg;
    this.adFg = adFg;
    this.adInterstitial = adInterstitial;
    this.adView = adView;
    this.banner = banner;
    this.banner2 = banner2;
    this.bannerAd = bannerAd;
    this.beaconFound = beaconFound;
    this.buttonBack = buttonBack;
    this.buttonCarview = buttonCarview;
    this.buttonConnect = buttonConnect;
    this.buttonList = buttonList;
    this.buttonSatellite = buttonSatellite;
    this.buttonSponsors = buttonSponsors;
    this.buyNowBtn = buyNowBtn;
    this.carView = carView;
    this.carviewBackTen = carviewBackTen;
    this.carviewForwardTen = carviewForwardTen;
    this.carviewSubtitle = carviewSubtitle;
    this.carviewTitle = carviewTitle;
    this.closeBanner = closeBanner;
    this.closeInterstitial = closeInterstitial;
    this.closeKML = closeKML;
    this.closeMoreOptions = closeMoreOptions;
    this.compass = compass;
    this.contentPanel = contentPanel;
    this.debugWindow = debugWindow;
    this.descLabel = descLabel;
    this.descriptionView = descriptionView;
    this.directions = directions;
    this.favorite = favorite;
    this.favoriteText = favoriteText;
    this.findMe = findMe;
    this.floorSelectorView = floorSelectorView;
    this.funFactsButton = funFactsButton;
    this.indoorControls = indoorControls;
    this.infoButton = infoButton;
    this.insideButton = insideButton;
    this.layoutMapLayoutPreview = layoutMapLayoutPreview;
    this.loadingTitle = loadingTitle;
    this.loadingView = loadingView;
    this.mapView = mapView;
    this.mediaCounter = mediaCounter;
    this.mediaProgressBar = mediaProgressBar;
    this.mediaProgressBar2 = mediaProgressBar2;
    this.moreOptionInfo = moreOptionInfo;
    this.moreOptions = moreOptions;
    this.moreOptionsButton = moreOptionsButton;
    this.musicImage = musicImage;
    this.musicLabel = musicLabel;
    this.nowLoadingLabel = nowLoadingLabel;
    this.playAll = playAll;
    this.playAllText = playAllText;
    this.previewImage1 = previewImage1;
    this.progressBtn = progressBtn;
    // Receives the same cast root that also went into rootView_.
    this.rootView = rootView;
    this.rotatingCircle = rotatingCircle;
    this.scrollViewList = scrollViewList;
    this.shadedMoreOptions = shadedMoreOptions;
    this.shareRouteImg = shareRouteImg;
    this.shareRouteLabel = shareRouteLabel;
    this.subtitleLoading = subtitleLoading;
    this.textView3 = textView3;
    this.titleLabel = titleLabel;
    this.toolbar = toolbar;
    this.toolbarBackground = toolbarBackground;
    this.toolbarSubtitle = toolbarSubtitle;
    this.toolbarTitle = toolbarTitle;
    this.tourFeedback = tourFeedback;
    this.tourFeedbackLabel = tourFeedbackLabel;
    this.tourRating = tourRating;
    this.tourRatingLabel = tourRatingLabel;
    this.view10 = view10;
    this.view13 = view13;
    this.view14 = view14;
    this.view2 = view2;
  }

  /**
   * Returns the root narrowed to ConstraintLayout rather than plain View, so callers need no cast;
   * each call yields the instance stored at construction.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  /**
   * Passes a null parent and false, so the root is not attached anywhere and, as LayoutInflater
   * does with no parent, gets no layout params derived from one.
   */
  @NonNull
  public static ActivityTourMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because addView is called
   * on it without a check and a null parent there throws NullPointerException.
   */
  @NonNull
  public static ActivityTourMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested, so the inflater returns
    // the layout's own root instead of the parent; passing parent still lets the root's layout
    // params be generated to suit that parent.
    View root = inflater.inflate(R.layout.activity_tour_map, parent, false);
    // Attaching after inflation keeps root pointing at the inflated layout, so bind below searches
    // the right tree; with attachToParent true and a LinearLayout parent, for example, the
    // ConstraintLayout root is appended as its last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing child makes bind throw, so inflate either returns a full binding or fails; when it
    // fails after attaching, the root has already been added to parent.
    return bind(root);
  }

  /**
   * Accepts a root inflated elsewhere. The root must be a ConstraintLayout, or the cast partway
   * through throws ClassCastException, and each required id must be found below the root, or a
   * NullPointerException naming the first absent id is thrown.
   */
  @NonNull
  public static ActivityTourMapBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its value survives a break: each step writes the id it
    // is about to look up, so after a break it still holds the id that failed.
    int id;
    // Labeled block used as a forward jump: any break leaves the block, skips the constructor call
    // and falls through to the error report after it; the label and the later String share a name
    // without clashing, since Java keeps labels in a separate namespace.
    missingId: {
      // Lookups run one at a time in this order and stop at the first null, so if both
      // acknowledgements and actionButton were absent, only acknowledgements would be reported.
      id = R.id.acknowledgements;
      // findChildViewById hands back its result through a generic return type, so the assignment
      // casts to the declared type; a view with this id but another class fails here with
      // ClassCastException rather than with the missing-view message.
      TextView acknowledgements = ViewBindings.findChildViewById(rootView, id);
      if (acknowledgements == null) {
        break missingId;
      }

      id = R.id.actionButton;
      ImageView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.actionButtonCarView;
      ImageView actionButtonCarView = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonCarView == null) {
        break missingId;
      }

      id = R.id.adBanner;
      ConstraintLayout adBanner = ViewBindings.findChildViewById(rootView, id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.adBg;
      ImageView adBg = ViewBindings.findChildViewById(rootView, id);
      if (adBg == null) {
        break missingId;
      }

      id = R.id.adFg;
      ImageView adFg = ViewBindings.findChildViewById(rootView, id);
      if (adFg == null) {
        break missingId;
      }

      id = R.id.adInterstitial;
      ConstraintLayout adInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (adInterstitial == null) {
        break missingId;
      }

      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.banner;
      TextView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.banner2;
      TextView banner2 = ViewBindings.findChildViewById(rootView, id);
      if (banner2 == null) {
        break missingId;
      }

      id = R.id.bannerAd;
      ImageView bannerAd = ViewBindings.findChildViewById(rootView, id);
      if (bannerAd == null) {
        break missingId;
      }

      id = R.id.beaconFound;
      TextView beaconFound = ViewBindings.findChildViewById(rootView, id);
      if (beaconFound == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonCarview;
      ImageView buttonCarview = ViewBindings.findChildViewById(rootView, id);
      if (buttonCarview == null) {
        break missingId;
      }

      id = R.id.buttonConnect;
      ImageView buttonConnect = ViewBindings.findChildViewById(rootView, id);
      if (buttonConnect == null) {
        break missingId;
      }

      id = R.id.buttonList;
      ImageView buttonList = ViewBindings.findChildViewById(rootView, id);
      if (buttonList == null) {
        break missingId;
      }

      id = R.id.buttonSatellite;
      ImageView buttonSatellite = ViewBindings.findChildViewById(rootView, id);
      if (buttonSatellite == null) {
        break missingId;
      }

      id = R.id.buttonSponsors;
      ImageView buttonSponsors = ViewBindings.findChildViewById(rootView, id);
      if (buttonSponsors == null) {
        break missingId;
      }

      id = R.id.buyNowBtn;
      TextView buyNowBtn = ViewBindings.findChildViewById(rootView, id);
      if (buyNowBtn == null) {
        break missingId;
      }

      id = R.id.carView;
      ConstraintLayout carView = ViewBindings.findChildViewById(rootView, id);
      if (carView == null) {
        break missingId;
      }

      id = R.id.carviewBackTen;
      ImageView carviewBackTen = ViewBindings.findChildViewById(rootView, id);
      if (carviewBackTen == null) {
        break missingId;
      }

      id = R.id.carviewForwardTen;
      ImageView carviewForwardTen = ViewBindings.findChildViewById(rootView, id);
      if (carviewForwardTen == null) {
        break missingId;
      }

      id = R.id.carviewSubtitle;
      TextView carviewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (carviewSubtitle == null) {
        break missingId;
      }

      id = R.id.carviewTitle;
      TextView carviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (carviewTitle == null) {
        break missingId;
      }

      // Declared as plain View, so any class under this id passes; only its presence is checked.
      id = R.id.closeBanner;
      View closeBanner = ViewBindings.findChildViewById(rootView, id);
      if (closeBanner == null) {
        break missingId;
      }

      // The resource id is close_interstitial while the local and field are closeInterstitial, so
      // a layout missing it fails with a message naming close_interstitial.
      id = R.id.close_interstitial;
      ImageView closeInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (closeInterstitial == null) {
        break missingId;
      }

      id = R.id.closeKML;
      View closeKML = ViewBindings.findChildViewById(rootView, id);
      if (closeKML == null) {
        break missingId;
      }

      id = R.id.closeMoreOptions;
      ImageView closeMoreOptions = ViewBindings.findChildViewById(rootView, id);
      if (closeMoreOptions == null) {
        break missingId;
      }

      id = R.id.compass;
      TextView compass = ViewBindings.findChildViewById(rootView, id);
      if (compass == null) {
        break missingId;
      }

      id = R.id.contentPanel;
      LinearLayout contentPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.debugWindow;
      TextView debugWindow = ViewBindings.findChildViewById(rootView, id);
      if (debugWindow == null) {
        break missingId;
      }

      id = R.id.descLabel;
      TextView descLabel = ViewBindings.findChildViewById(rootView, id);
      if (descLabel == null) {
        break missingId;
      }

      id = R.id.descriptionView;
      LinearLayout descriptionView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionView == null) {
        break missingId;
      }

      id = R.id.directions;
      ImageView directions = ViewBindings.findChildViewById(rootView, id);
      if (directions == null) {
        break missingId;
      }

      id = R.id.favorite;
      ImageView favorite = ViewBindings.findChildViewById(rootView, id);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.favoriteText;
      TextView favoriteText = ViewBindings.findChildViewById(rootView, id);
      if (favoriteText == null) {
        break missingId;
      }

      id = R.id.findMe;
      ImageView findMe = ViewBindings.findChildViewById(rootView, id);
      if (findMe == null) {
        break missingId;
      }

      // Typed as FloorSelectorView; any other class under this id fails the cast at this
      // assignment.
      id = R.id.floorSelectorView;
      FloorSelectorView floorSelectorView = ViewBindings.findChildViewById(rootView, id);
      if (floorSelectorView == null) {
        break missingId;
      }

      id = R.id.funFactsButton;
      ImageView funFactsButton = ViewBindings.findChildViewById(rootView, id);
      if (funFactsButton == null) {
        break missingId;
      }

      id = R.id.indoorControls;
      LinearLayout indoorControls = ViewBindings.findChildViewById(rootView, id);
      if (indoorControls == null) {
        break missingId;
      }

      id = R.id.infoButton;
      ImageView infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.insideButton;
      Button insideButton = ViewBindings.findChildViewById(rootView, id);
      if (insideButton == null) {
        break missingId;
      }

      id = R.id.layoutMapLayoutPreview;
      ConstraintLayout layoutMapLayoutPreview = ViewBindings.findChildViewById(rootView, id);
      if (layoutMapLayoutPreview == null) {
        break missingId;
      }

      id = R.id.loadingTitle;
      TextView loadingTitle = ViewBindings.findChildViewById(rootView, id);
      if (loadingTitle == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ConstraintLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.mediaCounter;
      TextView mediaCounter = ViewBindings.findChildViewById(rootView, id);
      if (mediaCounter == null) {
        break missingId;
      }

      // Each of the two SeekBars is checked on its own, so the layout needs both mediaProgressBar
      // and mediaProgressBar2.
      id = R.id.mediaProgressBar;
      SeekBar mediaProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (mediaProgressBar == null) {
        break missingId;
      }

      id = R.id.mediaProgressBar2;
      SeekBar mediaProgressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (mediaProgressBar2 == null) {
        break missingId;
      }

      id = R.id.moreOptionInfo;
      ImageView moreOptionInfo = ViewBindings.findChildViewById(rootView, id);
      if (moreOptionInfo == null) {
        break missingId;
      }

      id = R.id.moreOptions;
      ConstraintLayout moreOptions = ViewBindings.findChildViewById(rootView, id);
      if (moreOptions == null) {
        break missingId;
      }

      id = R.id.moreOptionsButton;
      ImageView moreOptionsButton = ViewBindings.findChildViewById(rootView, id);
      if (moreOptionsButton == null) {
        break missingId;
      }

      id = R.id.musicImage;
      ImageView musicImage = ViewBindings.findChildViewById(rootView, id);
      if (musicImage == null) {
        break missingId;
      }

      id = R.id.musicLabel;
      TextView musicLabel = ViewBindings.findChildViewById(rootView, id);
      if (musicLabel == null) {
        break missingId;
      }

      id = R.id.nowLoadingLabel;
      TextView nowLoadingLabel = ViewBindings.findChildViewById(rootView, id);
      if (nowLoadingLabel == null) {
        break missingId;
      }

      id = R.id.playAll;
      ImageView playAll = ViewBindings.findChildViewById(rootView, id);
      if (playAll == null) {
        break missingId;
      }

      id = R.id.playAllText;
      TextView playAllText = ViewBindings.findChildViewById(rootView, id);
      if (playAllText == null) {
        break missingId;
      }

      id = R.id.previewImage1;
      ImageView previewImage1 = ViewBindings.findChildViewById(rootView, id);
      if (previewImage1 == null) {
        break missingId;
      }

      id = R.id.progressBtn;
      TextView progressBtn = ViewBindings.findChildViewById(rootView, id);
      if (progressBtn == null) {
        break missingId;
      }

      // The root itself is cast, not looked up. This line runs only after each earlier lookup has
      // succeeded, so a wrongly typed root with a missing earlier child reports that missing id,
      // while one with all earlier children present throws ClassCastException here.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // Lookups resume after the cast; rootLayout is reused below both as the binding's root and
      // as the rootView field.
      id = R.id.rotatingCircle;
      ImageView rotatingCircle = ViewBindings.findChildViewById(rootView, id);
      if (rotatingCircle == null) {
        break missingId;
      }

      id = R.id.scrollViewList;
      ScrollView scrollViewList = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewList == null) {
        break missingId;
      }

      id = R.id.shadedMoreOptions;
      View shadedMoreOptions = ViewBindings.findChildViewById(rootView, id);
      if (shadedMoreOptions == null) {
        break missingId;
      }

      id = R.id.shareRouteImg;
      ImageView shareRouteImg = ViewBindings.findChildViewById(rootView, id);
      if (shareRouteImg == null) {
        break missingId;
      }

      id = R.id.shareRouteLabel;
      TextView shareRouteLabel = ViewBindings.findChildViewById(rootView, id);
      if (shareRouteLabel == null) {
        break missingId;
      }

      id = R.id.subtitleLoading;
      TextView subtitleLoading = ViewBindings.findChildViewById(rootView, id);
      if (subtitleLoading == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarBackground;
      ConstraintLayout toolbarBackground = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBackground == null) {
        break missingId;
      }

      id = R.id.toolbarSubtitle;
      TextView toolbarSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSubtitle == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.tourFeedback;
      ImageView tourFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tourFeedback == null) {
        break missingId;
      }

      id = R.id.tourFeedbackLabel;
      TextView tourFeedbackLabel = ViewBindings.findChildViewById(rootView, id);
      if (tourFeedbackLabel == null) {
        break missingId;
      }

      id = R.id.tourRating;
      ImageView tourRating = ViewBindings.findChildViewById(rootView, id);
      if (tourRating == null) {
        break missingId;
      }

      id = R.id.tourRatingLabel;
      TextView tourRatingLabel = ViewBindings.findChildViewById(rootView, id);
      if (tourRatingLabel == null) {
        break missingId;
      }

      // The numbered plain Views are required exactly like the named widgets; removing view10 from
      // the layout, for example, makes every bind call on it fail.
      id = R.id.view10;
      View view10 = ViewBindings.findChildViewById(rootView, id);
      if (view10 == null) {
        break missingId;
      }

      id = R.id.view13;
      View view13 = ViewBindings.findChildViewById(rootView, id);
      if (view13 == null) {
        break missingId;
      }

      id = R.id.view14;
      View view14 = ViewBindings.findChildViewById(rootView, id);
      if (view14 == null) {
        break missingId;
      }

      // Last check: getting past it means each lookup above returned non-null.
      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // Arguments must stay in the constructor's parameter order; rootLayout appears twice, once
      // for rootView_ and once for rootView.
      return new ActivityTourMapBinding(rootLayout, acknowledgements, actionButton,
          actionButtonCarView, adBanner, adBg, adFg, adInterstitial, adView, banner, banner2,
          bannerAd, beaconFound, buttonBack, buttonCarview, buttonConnect, buttonList,
          buttonSatellite, buttonSponsors, buyNowBtn, carView, carviewBackTen, carviewForwardTen,
          carviewSubtitle, carviewTitle, closeBanner, closeInterstitial, closeKML, closeMoreOptions,
          compass, contentPanel, debugWindow, descLabel, descriptionView, directions, favorite,
          favoriteText, findMe, floorSelectorView, funFactsButton, indoorControls, infoButton,
          insideButton, layoutMapLayoutPreview, loadingTitle, loadingView, mapView, mediaCounter,
          mediaProgressBar, mediaProgressBar2, moreOptionInfo, moreOptions, moreOptionsButton,
          musicImage, musicLabel, nowLoadingLabel, playAll, playAllText, previewImage1, progressBtn,
          rootLayout, rotatingCircle, scrollViewList, shadedMoreOptions, shareRouteImg,
          shareRouteLabel, subtitleLoading, textView3, titleLabel, toolbar, toolbarBackground,
          toolbarSubtitle, toolbarTitle, tourFeedback, tourFeedbackLabel, tourRating,
          tourRatingLabel, view10, view13, view14, view2);
    }
    // Reached only through a break, since the block returns on success; getResourceName turns the
    // stored int id into its full resource name in the form package:id/entry, for instance ending
    // in id/buyNowBtn when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so inflate and bind declare no throws clause, yet a
    // layout lacking a required view stops binding with the failing id in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
