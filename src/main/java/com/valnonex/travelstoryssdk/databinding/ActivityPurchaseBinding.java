/*
 * Holds typed references to the views of the purchase screen layout, so callers can reach them
 * without repeated id lookups. Either inflate overload inflates R.layout.activity_purchase and
 * passes the root to bind. bind looks up each required child by id and, once all are found, passes
 * them to the private constructor. A single missing child stops the whole binding with an
 * exception that names that id. Every field is final, so an instance reflects the view tree it was
 * bound to and has to be rebuilt for a newly inflated layout.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.valnonex.travelstoryssdk.R;

/**
 * Instances come only from inflate or bind, because the constructor is private. Each public field
 * is final and marked non-null because bind never builds an instance while any lookup has returned
 * null.
 */
public final class ActivityPurchaseBinding implements ViewBinding {
  /**
   * Top-level view of the bound layout, returned by getRoot. It is the same object as
   * purchaseView, since bind casts the root into both slots.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout AboutThisTour;

  @NonNull
  public final LinearLayout HeroText;

  @NonNull
  public final LinearLayout KnowBeforeYouGo;

  @NonNull
  public final LinearLayout Map;

  @NonNull
  public final TextView aboutThisTourHeader;

  @NonNull
  public final ScrollView body;

  @NonNull
  public final LinearLayout bundlesList;

  @NonNull
  public final ConstraintLayout bundlesView;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final TextView buyNowHeader;

  @NonNull
  public final ImageView clock;

  @NonNull
  public final ImageView defaultPin;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final ImageView headphones;

  @NonNull
  public final TextView heroLine1;

  @NonNull
  public final TextView heroLine2;

  @NonNull
  public final TextView heroLine3;

  @NonNull
  public final TextView knowBeforeYouGoHeader;

  @NonNull
  public final TextView knowBeforeYouGoText;

  @NonNull
  public final TextView liteTourBtn;

  @NonNull
  public final TextView loadingTitleLabel;

  @NonNull
  public final ConstraintLayout loadingView;

  /**
   * Only a reference to the map widget is kept here. Nothing in this class forwards lifecycle
   * calls such as onCreate or onResume to this MapView, so the owning screen must make them, as
   * the Maps SDK requires.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView mapViewHeader;

  @NonNull
  public final LinearLayout metadata;

  @NonNull
  public final LinearLayout metadataBottom;

  @NonNull
  public final LinearLayout metadataDuration;

  @NonNull
  public final LinearLayout metadataPremiumDuration;

  @NonNull
  public final TextView metadataRating;

  @NonNull
  public final LinearLayout metadataRatings;

  @NonNull
  public final LinearLayout metadataStories;

  @NonNull
  public final TextView metadataStoryCount;

  @NonNull
  public final LinearLayout metadataTop;

  @NonNull
  public final TextView ofAudioText;

  @NonNull
  public final TextView premiumDurationText;

  @NonNull
  public final ImageView previewImage1;

  @NonNull
  public final TextView productDescription;

  @NonNull
  public final LinearLayout purchaseBar;

  @NonNull
  public final TextView purchaseBtn;

  /**
   * Not found by a child lookup: bind fills it with the root view itself, so it equals getRoot()
   * and is a ConstraintLayout because the root is one.
   */
  @NonNull
  public final ConstraintLayout purchaseView;

  @NonNull
  public final TextView purchaseViewBtn;

  @NonNull
  public final TextView ratingText;

  @NonNull
  public final ImageView rotatingCircle;

  @NonNull
  public final ImageView star;

  @NonNull
  public final TextView storiesText;

  @NonNull
  public final Toolbar titlebar;

  @NonNull
  public final TextView toExploreText;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast, yet bind still
   * requires it to exist.
   */
  @NonNull
  public final View toolbarAccect;

  @NonNull
  public final ConstraintLayout toolbarBackground;

  @NonNull
  public final TextView toolbarSubtitle;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Stores the already-checked views one to one and performs no checks itself. The argument order
   * must match the call in bind exactly, because swapping two arguments of the same type, such as
   * two TextViews, would compile but bind the wrong views.
   */
  private ActivityPurchaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout AboutThisTour, @NonNull LinearLayout HeroText,
      @NonNull LinearLayout KnowBeforeYouGo, @NonNull LinearLayout Map,
      @NonNull TextView aboutThisTourHeader, @NonNull ScrollView body,
      @NonNull LinearLayout bundlesList, @NonNull ConstraintLayout bundlesView,
      @NonNull ImageView buttonBack, @NonNull TextView buyNowHeader, @NonNull ImageView clock,
      @NonNull ImageView defaultPin, @NonNull TextView durationText, @NonNull ImageView headphones,
      @NonNull TextView heroLine1, @NonNull TextView heroLine2, @NonNull TextView heroLine3,
      @NonNull TextView knowBeforeYouGoHeader, @NonNull TextView knowBeforeYouGoText,
      @NonNull TextView liteTourBtn, @NonNull TextView loadingTitleLabel,
      @NonNull ConstraintLayout loadingView, @NonNull MapView mapView,
      @NonNull TextView mapViewHeader, @NonNull LinearLayout metadata,
      @NonNull LinearLayout metadataBottom, @NonNull LinearLayout metadataDuration,
      @NonNull LinearLayout metadataPremiumDuration, @NonNull TextView metadataRating,
      @NonNull LinearLayout metadataRatings, @NonNull LinearLayout metadataStories,
      @NonNull TextView metadataStoryCount, @NonNull LinearLayout metadataTop,
      @NonNull TextView ofAudioText, @NonNull TextView premiumDurationText,
      @NonNull ImageView previewImage1, @NonNull TextView productDescription,
      @NonNull LinearLayout purchaseBar, @NonNull TextView purchaseBtn,
      @NonNull ConstraintLayout purchaseView, @NonNull TextView purchaseViewBtn,
      @NonNull TextView ratingText, @NonNull ImageView rotatingCircle, @NonNull ImageView star,
      @NonNull TextView storiesText, @NonNull Toolbar titlebar, @NonNull TextView toExploreText,
      @NonNull View toolbarAccect, @NonNull ConstraintLayout toolbarBackground,
      @NonNull TextView toolbarSubtitle, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.AboutThisTour = AboutThisTour;
    this.HeroText = HeroText;
    this.KnowBeforeYouGo = KnowBeforeYouGo;
    this.Map = Map;
    this.aboutThisTourHeader = aboutThisTourHeader;
    this.body = body;
    this.bundlesList = bundlesList;
    this.bundlesView = bundlesView;
    this.buttonBack = buttonBack;
    this.buyNowHeader = buyNowHeader;
    this.clock = clock;
    this.defaultPin = defaultPin;
    this.durationText = durationText;
    this.headphones = headphones;
    this.heroLine1 = heroLine1;
    this.heroLine2 = heroLine2;
    this.heroLine3 = heroLine3;
    this.knowBeforeYouGoHeader = knowBeforeYouGoHeader;
    this.knowBeforeYouGoText = knowBeforeYouGoText;
    this.liteTourBtn = liteTourBtn;
    this.loadingTitleLabel = loadingTitleLabel;
    this.loadingView = loadingView;
    this.mapView = mapView;
    this.mapViewHeader = mapViewHeader;
    this.metadata = metadata;
    this.metadataBottom = metadataBottom;
    this.metadataDuration = metadataDuration;
    this.metadataPremiumDuration = metadataPremiumDuration;
    this.metadataRating = metadataRating;
    this.metadataRatings = metadataRatings;
    this.metadataStories = metadataStories;
    this.metadataStoryCount = metadataStoryCount;
    this.metadataTop = metadataTop;
    this.ofAudioText = ofAudioText;
    this.premiumDurationText = premiumDurationText;
    this.previewImage1 = previewImage1;
    this.productDescription = productDescription;
    this.purchaseBar = purchaseBar;
    this.purchaseBtn = purchaseBtn;
    this.purchaseView = purchaseView;
    this.purchaseViewBtn = purchaseViewBtn;
    this.ratingText = ratingText;
    this.rotatingCircle = rotatingCircle;
    this.star = star;
    this.storiesText = storiesText;
    this.titlebar = titlebar;
    this.toExploreText = toExploreText;
    this.toolbarAccect = toolbarAccect;
    this.toolbarBackground = toolbarBackground;
    this.toolbarSubtitle = toolbarSubtitle;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * Satisfies ViewBinding by returning the root that bind received, so it can be handed to
   * setContentView or added to a container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the layout is inflated detached, so the root's XML layout
   * parameters are not resolved against any container and nothing is attached.
   */
  @NonNull
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes attachToParent as false, so the null parent is never dereferenced on this path.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it. When attachToParent is true, parent must be non-null,
   * because the root is added to it directly and a null parent would throw before binding.
   */
  @NonNull
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false even when attaching lets a given parent supply layout parameters for
    // the root. It also keeps the returned view as the layout root rather than the parent, which
    // is what bind expects.
    View root = inflater.inflate(R.layout.activity_purchase, parent, false);
    // Attaching happens before bind, so if a required view is missing, the root is already inside
    // the parent when the exception is thrown.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose children carry this layout's ids, not only one produced by inflate.
   * Lookups run in field order and stop at the first null, so only the earliest missing id is
   * reported even when several are absent. If the root is not a ViewGroup, no child can be found
   * and the first lookup already fails.
   */
  @NonNull
  public static ActivityPurchaseBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // id is reassigned before each lookup so that, after a break, it still holds the id that
      // failed. For example, if Map were absent, the first three lookups succeed, id is left as
      // R.id.Map, and the message names that resource.
      id = R.id.AboutThisTour;
      // The result type is inferred from the variable. A view that has this id but is not a
      // LinearLayout therefore fails with ClassCastException at this assignment instead of taking
      // the missing-id path.
      LinearLayout AboutThisTour = ViewBindings.findChildViewById(rootView, id);
      if (AboutThisTour == null) {
        break missingId;
      }

      id = R.id.HeroText;
      LinearLayout HeroText = ViewBindings.findChildViewById(rootView, id);
      if (HeroText == null) {
        break missingId;
      }

      id = R.id.KnowBeforeYouGo;
      LinearLayout KnowBeforeYouGo = ViewBindings.findChildViewById(rootView, id);
      if (KnowBeforeYouGo == null) {
        break missingId;
      }

      id = R.id.Map;
      LinearLayout Map = ViewBindings.findChildViewById(rootView, id);
      if (Map == null) {
        break missingId;
      }

      id = R.id.about_this_tour_header;
      TextView aboutThisTourHeader = ViewBindings.findChildViewById(rootView, id);
      if (aboutThisTourHeader == null) {
        break missingId;
      }

      id = R.id.body;
      ScrollView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.bundlesList;
      LinearLayout bundlesList = ViewBindings.findChildViewById(rootView, id);
      if (bundlesList == null) {
        break missingId;
      }

      id = R.id.bundlesView;
      ConstraintLayout bundlesView = ViewBindings.findChildViewById(rootView, id);
      if (bundlesView == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buyNowHeader;
      TextView buyNowHeader = ViewBindings.findChildViewById(rootView, id);
      if (buyNowHeader == null) {
        break missingId;
      }

      id = R.id.clock;
      ImageView clock = ViewBindings.findChildViewById(rootView, id);
      if (clock == null) {
        break missingId;
      }

      id = R.id.default_pin;
      ImageView defaultPin = ViewBindings.findChildViewById(rootView, id);
      if (defaultPin == null) {
        break missingId;
      }

      id = R.id.duration_text;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.headphones;
      ImageView headphones = ViewBindings.findChildViewById(rootView, id);
      if (headphones == null) {
        break missingId;
      }

      id = R.id.heroLine1;
      TextView heroLine1 = ViewBindings.findChildViewById(rootView, id);
      if (heroLine1 == null) {
        break missingId;
      }

      id = R.id.heroLine2;
      TextView heroLine2 = ViewBindings.findChildViewById(rootView, id);
      if (heroLine2 == null) {
        break missingId;
      }

      id = R.id.heroLine3;
      TextView heroLine3 = ViewBindings.findChildViewById(rootView, id);
      if (heroLine3 == null) {
        break missingId;
      }

      id = R.id.know_before_you_go_header;
      TextView knowBeforeYouGoHeader = ViewBindings.findChildViewById(rootView, id);
      if (knowBeforeYouGoHeader == null) {
        break missingId;
      }

      id = R.id.know_before_you_go_text;
      TextView knowBeforeYouGoText = ViewBindings.findChildViewById(rootView, id);
      if (knowBeforeYouGoText == null) {
        break missingId;
      }

      id = R.id.liteTourBtn;
      TextView liteTourBtn = ViewBindings.findChildViewById(rootView, id);
      if (liteTourBtn == null) {
        break missingId;
      }

      id = R.id.loadingTitleLabel;
      TextView loadingTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (loadingTitleLabel == null) {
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

      id = R.id.map_view_header;
      TextView mapViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (mapViewHeader == null) {
        break missingId;
      }

      id = R.id.metadata;
      LinearLayout metadata = ViewBindings.findChildViewById(rootView, id);
      if (metadata == null) {
        break missingId;
      }

      id = R.id.metadata_bottom;
      LinearLayout metadataBottom = ViewBindings.findChildViewById(rootView, id);
      if (metadataBottom == null) {
        break missingId;
      }

      id = R.id.metadata_duration;
      LinearLayout metadataDuration = ViewBindings.findChildViewById(rootView, id);
      if (metadataDuration == null) {
        break missingId;
      }

      id = R.id.metadata_premium_duration;
      LinearLayout metadataPremiumDuration = ViewBindings.findChildViewById(rootView, id);
      if (metadataPremiumDuration == null) {
        break missingId;
      }

      id = R.id.metadata_rating;
      TextView metadataRating = ViewBindings.findChildViewById(rootView, id);
      if (metadataRating == null) {
        break missingId;
      }

      id = R.id.metadata_ratings;
      LinearLayout metadataRatings = ViewBindings.findChildViewById(rootView, id);
      if (metadataRatings == null) {
        break missingId;
      }

      id = R.id.metadata_stories;
      LinearLayout metadataStories = ViewBindings.findChildViewById(rootView, id);
      if (metadataStories == null) {
        break missingId;
      }

      id = R.id.metadata_story_count;
      TextView metadataStoryCount = ViewBindings.findChildViewById(rootView, id);
      if (metadataStoryCount == null) {
        break missingId;
      }

      id = R.id.metadata_top;
      LinearLayout metadataTop = ViewBindings.findChildViewById(rootView, id);
      if (metadataTop == null) {
        break missingId;
      }

      id = R.id.of_audio_text;
      TextView ofAudioText = ViewBindings.findChildViewById(rootView, id);
      if (ofAudioText == null) {
        break missingId;
      }

      id = R.id.premium_duration_text;
      TextView premiumDurationText = ViewBindings.findChildViewById(rootView, id);
      if (premiumDurationText == null) {
        break missingId;
      }

      id = R.id.previewImage1;
      ImageView previewImage1 = ViewBindings.findChildViewById(rootView, id);
      if (previewImage1 == null) {
        break missingId;
      }

      id = R.id.product_description;
      TextView productDescription = ViewBindings.findChildViewById(rootView, id);
      if (productDescription == null) {
        break missingId;
      }

      id = R.id.purchaseBar;
      LinearLayout purchaseBar = ViewBindings.findChildViewById(rootView, id);
      if (purchaseBar == null) {
        break missingId;
      }

      id = R.id.purchaseBtn;
      TextView purchaseBtn = ViewBindings.findChildViewById(rootView, id);
      if (purchaseBtn == null) {
        break missingId;
      }

      // The root is taken directly rather than searched for, because the child lookup only
      // examines the root's descendants. This cast throws ClassCastException if the root is some
      // other kind of view group, and id is not set because the root cannot be missing.
      ConstraintLayout purchaseView = (ConstraintLayout) rootView;

      id = R.id.purchaseViewBtn;
      TextView purchaseViewBtn = ViewBindings.findChildViewById(rootView, id);
      if (purchaseViewBtn == null) {
        break missingId;
      }

      id = R.id.rating_text;
      TextView ratingText = ViewBindings.findChildViewById(rootView, id);
      if (ratingText == null) {
        break missingId;
      }

      id = R.id.rotatingCircle;
      ImageView rotatingCircle = ViewBindings.findChildViewById(rootView, id);
      if (rotatingCircle == null) {
        break missingId;
      }

      id = R.id.star;
      ImageView star = ViewBindings.findChildViewById(rootView, id);
      if (star == null) {
        break missingId;
      }

      id = R.id.stories_text;
      TextView storiesText = ViewBindings.findChildViewById(rootView, id);
      if (storiesText == null) {
        break missingId;
      }

      id = R.id.titlebar;
      Toolbar titlebar = ViewBindings.findChildViewById(rootView, id);
      if (titlebar == null) {
        break missingId;
      }

      id = R.id.toExploreText;
      TextView toExploreText = ViewBindings.findChildViewById(rootView, id);
      if (toExploreText == null) {
        break missingId;
      }

      id = R.id.toolbarAccect;
      View toolbarAccect = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAccect == null) {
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

      // Last lookup: getting past it means every local holds a non-null view.
      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view. The root is cast a second time for
      // the rootView slot, so rootView and purchaseView hold the same object.
      return new ActivityPurchaseBinding((ConstraintLayout) rootView, AboutThisTour, HeroText,
          KnowBeforeYouGo, Map, aboutThisTourHeader, body, bundlesList, bundlesView, buttonBack,
          buyNowHeader, clock, defaultPin, durationText, headphones, heroLine1, heroLine2, heroLine3,
          knowBeforeYouGoHeader, knowBeforeYouGoText, liteTourBtn, loadingTitleLabel, loadingView,
          mapView, mapViewHeader, metadata, metadataBottom, metadataDuration,
          metadataPremiumDuration, metadataRating, metadataRatings, metadataStories,
          metadataStoryCount, metadataTop, ofAudioText, premiumDurationText, previewImage1,
          productDescription, purchaseBar, purchaseBtn, purchaseView, purchaseViewBtn, ratingText,
          rotatingCircle, star, storiesText, titlebar, toExploreText, toolbarAccect,
          toolbarBackground, toolbarSubtitle, toolbarTitle);
    }
    // Reached only through a break, with id holding the failed lookup. getResourceName turns it
    // into a readable package:type/entry name, and it throws Resources.NotFoundException instead
    // if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException carrying that resource name. For example, the
    // message would end in id/purchaseBtn if that view were absent from the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
