/*
 * Holds typed references to the views of the discovery screen layout, so a holder reads them as
 * final fields instead of looking each one up. Either inflate method builds the tree from
 * R.layout.activity_discovery and passes its root to bind, and bind can also be called directly on
 * a tree inflated elsewhere. bind looks up each id in a fixed order and stops at the first one it
 * cannot find, throwing with that id's resource name. Only when every lookup succeeds does it call
 * the private constructor, which stores each reference once; after that the object only exposes
 * views and performs no further lookups.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daasuu.bl.BubbleLayout;
import com.google.android.gms.maps.MapView;
import com.valnonex.travelstoryssdk.R;
import com.valnonex.travelstoryssdk.ui.views.TutorialBlipAnimationView;

/**
 * Instances come only from bind, because the constructor is private, so every field is non-null
 * and fixed for as long as the holder keeps this instance.
 */
public final class ActivityDiscoveryBinding implements ViewBinding {
  /**
   * Same object as the screen field: bind passes the root view in both places, cast to
   * ConstraintLayout each time.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The five TutorialBlipAnimationView fields are found by id like any other view; this class
   * never starts or stops their animation.
   */
  @NonNull
  public final TutorialBlipAnimationView blip;

  @NonNull
  public final TutorialBlipAnimationView blip1;

  @NonNull
  public final TutorialBlipAnimationView blip2;

  @NonNull
  public final TutorialBlipAnimationView blip3;

  @NonNull
  public final TutorialBlipAnimationView blip5;

  /**
   * buttonAccount, buttonMore and buttonSearch are ImageViews rather than Buttons, and the binding
   * registers no listeners on any view, so click handling is left to the holder.
   */
  @NonNull
  public final ImageView buttonAccount;

  @NonNull
  public final ImageView buttonMore;

  @NonNull
  public final ImageView buttonSearch;

  @NonNull
  public final ImageView clearSearch;

  @NonNull
  public final Button createPlanBtn;

  @NonNull
  public final ImageView downloaded;

  @NonNull
  public final ImageView favorites;

  @NonNull
  public final ImageView findMeDiscoveryBtn;

  /**
   * Guidelines draw nothing, but bind still requires them, so removing one from the layout makes
   * bind throw.
   */
  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView itinClearButton;

  /**
   * The binding sets no minimum, maximum or current value on this NumberPicker; its range comes
   * from the layout or from the holder.
   */
  @NonNull
  public final NumberPicker itinDist;

  /**
   * Its layout id is itin_download_all_btn, so the id and field name differ, and a search for the
   * field name will not find the id in the layout.
   */
  @NonNull
  public final Button itinDownloadAllBtn;

  @NonNull
  public final LinearLayout itineraryForm;

  @NonNull
  public final ImageView itineraryPlanningBtn;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final ImageView map;

  /**
   * Only stored here; the binding makes no call into the MapView, so any map setup and lifecycle
   * forwarding happen in the holder.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final ImageView nearby;

  @NonNull
  public final TextView nearbyLabel;

  @NonNull
  public final TextView results;

  /**
   * No adapter or layout manager is set on this RecyclerView by the binding.
   */
  @NonNull
  public final RecyclerView routeListView;

  /**
   * Taken from the root itself rather than looked up by id; see the cast in bind.
   */
  @NonNull
  public final ConstraintLayout screen;

  @NonNull
  public final ImageView search;

  @NonNull
  public final RelativeLayout searchLayout;

  @NonNull
  public final EditText searchText;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  /**
   * Declared with the fully qualified androidx Toolbar name, while bind uses the imported Toolbar,
   * which is the same class.
   */
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar2;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar5;

  @NonNull
  public final ConstraintLayout toolbarBackground;

  @NonNull
  public final ImageView tsgLogoHeader;

  @NonNull
  public final ConstraintLayout tutorial;

  /**
   * The BubbleLayout fields come from ids written with an underscore, such as tutorial_BeginTour,
   * while tutorialDoneBg and tutorialSkipBtn use ids without one.
   */
  @NonNull
  public final BubbleLayout tutorialBeginTour;

  @NonNull
  public final BubbleLayout tutorialDone;

  @NonNull
  public final ImageView tutorialDoneBg;

  @NonNull
  public final BubbleLayout tutorialDownload;

  @NonNull
  public final BubbleLayout tutorialDownloading;

  @NonNull
  public final BubbleLayout tutorialFindATour;

  @NonNull
  public final Button tutorialSkipBtn;

  /**
   * Typed as plain View, so a view of any class under this id satisfies bind.
   */
  @NonNull
  public final View tutorialStep1;

  @NonNull
  public final View tutorialStep2;

  @NonNull
  public final View tutorialStep3;

  @NonNull
  public final View view5;

  @NonNull
  public final ImageView viewPort;

  /**
   * Takes the views in the same order bind collects them and performs no check of its own, relying
   * on bind to have rejected any absent view.
   */
  private ActivityDiscoveryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TutorialBlipAnimationView blip, @NonNull TutorialBlipAnimationView blip1,
      @NonNull TutorialBlipAnimationView blip2, @NonNull TutorialBlipAnimationView blip3,
      @NonNull TutorialBlipAnimationView blip5, @NonNull ImageView buttonAccount,
      @NonNull ImageView buttonMore, @NonNull ImageView buttonSearch,
      @NonNull ImageView clearSearch, @NonNull Button createPlanBtn,
      @NonNull ImageView downloaded, @NonNull ImageView favorites,
      @NonNull ImageView findMeDiscoveryBtn, @NonNull Guideline guideline2,
      @NonNull Guideline guideline3, @NonNull ImageView imageView5,
      @NonNull ImageView itinClearButton, @NonNull NumberPicker itinDist,
      @NonNull Button itinDownloadAllBtn, @NonNull LinearLayout itineraryForm,
      @NonNull ImageView itineraryPlanningBtn, @NonNull LinearLayout linearLayout3,
      @NonNull ImageView map, @NonNull MapView mapView, @NonNull ImageView nearby,
      @NonNull TextView nearbyLabel, @NonNull TextView results, @NonNull RecyclerView routeListView,
      @NonNull ConstraintLayout screen, @NonNull ImageView search,
      @NonNull RelativeLayout searchLayout, @NonNull EditText searchText,
      @NonNull TextView textView4, @NonNull TextView textView5, @NonNull TextView textView6,
      @NonNull TextView textView8, @NonNull TextView textView9,
      @NonNull androidx.appcompat.widget.Toolbar toolbar,
      @NonNull androidx.appcompat.widget.Toolbar toolbar2,
      @NonNull androidx.appcompat.widget.Toolbar toolbar5,
      @NonNull ConstraintLayout toolbarBackground, @NonNull ImageView tsgLogoHeader,
      @NonNull ConstraintLayout tutorial, @NonNull BubbleLayout tutorialBeginTour,
      @NonNull BubbleLayout tutorialDone, @NonNull ImageView tutorialDoneBg,
      @NonNull BubbleLayout tutorialDownload, @NonNull BubbleLayout tutorialDownloading,
      @NonNull BubbleLayout tutorialFindATour, @NonNull Button tutorialSkipBtn,
      @NonNull View tutorialStep1, @NonNull View tutorialStep2, @NonNull View tutorialStep3,
      @NonNull View view5, @NonNull ImageView viewPort) {
    this.rootView = rootView;
    this.blip = blip;
    this.blip1 = blip1;
    this.blip2 = blip2;
    this.blip3 = blip3;
    this.blip5 = blip5;
    this.buttonAccount = buttonAccount;
    this.buttonMore = buttonMore;
    this.buttonSearch = buttonSearch;
    this.clearSearch = clearSearch;
    this.createPlanBtn = createPlanBtn;
    this.downloaded = downloaded;
    this.favorites = favorites;
    this.findMeDiscoveryBtn = findMeDiscoveryBtn;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.imageView5 = imageView5;
    this.itinClearButton = itinClearButton;
    this.itinDist = itinDist;
    this.itinDownloadAllBtn = itinDownloadAllBtn;
    this.itineraryForm = itineraryForm;
    this.itineraryPlanningBtn = itineraryPlanningBtn;
    this.linearLayout3 = linearLayout3;
    this.map = map;
    this.mapView = mapView;
    this.nearby = nearby;
    this.nearbyLabel = nearbyLabel;
    this.results = results;
    this.routeListView = routeListView;
    this.screen = screen;
    this.search = search;
    this.searchLayout = searchLayout;
    this.searchText = searchText;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.toolbar = toolbar;
    this.toolbar2 = toolbar2;
    this.toolbar5 = toolbar5;
    this.toolbarBackground = toolbarBackground;
    this.tsgLogoHeader = tsgLogoHeader;
    this.tutorial = tutorial;
    this.tutorialBeginTour = tutorialBeginTour;
    this.tutorialDone = tutorialDone;
    this.tutorialDoneBg = tutorialDoneBg;
    this.tutorialDownload = tutorialDownload;
    this.tutorialDownloading = tutorialDownloading;
    this.tutorialFindATour = tutorialFindATour;
    this.tutorialSkipBtn = tutorialSkipBtn;
    this.tutorialStep1 = tutorialStep1;
    this.tutorialStep2 = tutorialStep2;
    this.tutorialStep3 = tutorialStep3;
    this.view5 = view5;
    this.viewPort = viewPort;
  }

  /**
   * Returns the top of the inflated tree, the ConstraintLayout that contains every other
   * referenced view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a container and is not attached
   * to anything.
   */
  @NonNull
  public static ActivityDiscoveryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiscoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand below, so the returned View is
    // the layout's own root rather than the parent; a non-null parent still lets the inflater
    // build matching LayoutParams for the root.
    View root = inflater.inflate(R.layout.activity_discovery, parent, false);
    // attachToParent true needs a non-null parent, because addView is then called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached before binding, so if bind throws, the root stays added to parent.
    return bind(root);
  }

  /**
   * Accepts a root inflated anywhere, but the root must be a ConstraintLayout or the casts below
   * throw ClassCastException.
   */
  @NonNull
  public static ActivityDiscoveryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step writes id before the lookup, so when a break leaves the block the variable still
    // holds the id that failed; with blip present and blip1 absent, id is R.id.blip1 at the throw.
    missingId: {
      id = R.id.blip;
      // findChildViewById searches the root's descendants, not the root itself, and its generic
      // return type is cast to the declared local type, so a view of the wrong class under this id
      // throws ClassCastException here rather than at later use.
      TutorialBlipAnimationView blip = ViewBindings.findChildViewById(rootView, id);
      if (blip == null) {
        break missingId;
      }

      id = R.id.blip1;
      TutorialBlipAnimationView blip1 = ViewBindings.findChildViewById(rootView, id);
      if (blip1 == null) {
        break missingId;
      }

      id = R.id.blip2;
      TutorialBlipAnimationView blip2 = ViewBindings.findChildViewById(rootView, id);
      if (blip2 == null) {
        break missingId;
      }

      id = R.id.blip3;
      TutorialBlipAnimationView blip3 = ViewBindings.findChildViewById(rootView, id);
      if (blip3 == null) {
        break missingId;
      }

      id = R.id.blip5;
      TutorialBlipAnimationView blip5 = ViewBindings.findChildViewById(rootView, id);
      if (blip5 == null) {
        break missingId;
      }

      // Lookup order decides what is reported when several views are absent: only the first one in
      // this sequence reaches the exception message.
      id = R.id.buttonAccount;
      ImageView buttonAccount = ViewBindings.findChildViewById(rootView, id);
      if (buttonAccount == null) {
        break missingId;
      }

      id = R.id.buttonMore;
      ImageView buttonMore = ViewBindings.findChildViewById(rootView, id);
      if (buttonMore == null) {
        break missingId;
      }

      id = R.id.buttonSearch;
      ImageView buttonSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearch == null) {
        break missingId;
      }

      id = R.id.clearSearch;
      ImageView clearSearch = ViewBindings.findChildViewById(rootView, id);
      if (clearSearch == null) {
        break missingId;
      }

      id = R.id.createPlanBtn;
      Button createPlanBtn = ViewBindings.findChildViewById(rootView, id);
      if (createPlanBtn == null) {
        break missingId;
      }

      id = R.id.downloaded;
      ImageView downloaded = ViewBindings.findChildViewById(rootView, id);
      if (downloaded == null) {
        break missingId;
      }

      id = R.id.favorites;
      ImageView favorites = ViewBindings.findChildViewById(rootView, id);
      if (favorites == null) {
        break missingId;
      }

      id = R.id.findMeDiscoveryBtn;
      ImageView findMeDiscoveryBtn = ViewBindings.findChildViewById(rootView, id);
      if (findMeDiscoveryBtn == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.itinClearButton;
      ImageView itinClearButton = ViewBindings.findChildViewById(rootView, id);
      if (itinClearButton == null) {
        break missingId;
      }

      id = R.id.itinDist;
      NumberPicker itinDist = ViewBindings.findChildViewById(rootView, id);
      if (itinDist == null) {
        break missingId;
      }

      id = R.id.itin_download_all_btn;
      Button itinDownloadAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (itinDownloadAllBtn == null) {
        break missingId;
      }

      id = R.id.itineraryForm;
      LinearLayout itineraryForm = ViewBindings.findChildViewById(rootView, id);
      if (itineraryForm == null) {
        break missingId;
      }

      id = R.id.itineraryPlanningBtn;
      ImageView itineraryPlanningBtn = ViewBindings.findChildViewById(rootView, id);
      if (itineraryPlanningBtn == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.map;
      ImageView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.nearby;
      ImageView nearby = ViewBindings.findChildViewById(rootView, id);
      if (nearby == null) {
        break missingId;
      }

      id = R.id.nearbyLabel;
      TextView nearbyLabel = ViewBindings.findChildViewById(rootView, id);
      if (nearbyLabel == null) {
        break missingId;
      }

      id = R.id.results;
      TextView results = ViewBindings.findChildViewById(rootView, id);
      if (results == null) {
        break missingId;
      }

      id = R.id.routeListView;
      RecyclerView routeListView = ViewBindings.findChildViewById(rootView, id);
      if (routeListView == null) {
        break missingId;
      }

      // The root cannot be found through findChildViewById, which never tests the root itself, so
      // it is cast and used as screen; a root of another class fails here, and only after every
      // earlier lookup succeeded.
      ConstraintLayout screen = (ConstraintLayout) rootView;

      id = R.id.search;
      ImageView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      RelativeLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.searchText;
      EditText searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar2;
      Toolbar toolbar2 = ViewBindings.findChildViewById(rootView, id);
      if (toolbar2 == null) {
        break missingId;
      }

      id = R.id.toolbar5;
      Toolbar toolbar5 = ViewBindings.findChildViewById(rootView, id);
      if (toolbar5 == null) {
        break missingId;
      }

      id = R.id.toolbarBackground;
      ConstraintLayout toolbarBackground = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBackground == null) {
        break missingId;
      }

      id = R.id.tsgLogoHeader;
      ImageView tsgLogoHeader = ViewBindings.findChildViewById(rootView, id);
      if (tsgLogoHeader == null) {
        break missingId;
      }

      id = R.id.tutorial;
      ConstraintLayout tutorial = ViewBindings.findChildViewById(rootView, id);
      if (tutorial == null) {
        break missingId;
      }

      id = R.id.tutorial_BeginTour;
      BubbleLayout tutorialBeginTour = ViewBindings.findChildViewById(rootView, id);
      if (tutorialBeginTour == null) {
        break missingId;
      }

      id = R.id.tutorial_Done;
      BubbleLayout tutorialDone = ViewBindings.findChildViewById(rootView, id);
      if (tutorialDone == null) {
        break missingId;
      }

      id = R.id.tutorialDoneBg;
      ImageView tutorialDoneBg = ViewBindings.findChildViewById(rootView, id);
      if (tutorialDoneBg == null) {
        break missingId;
      }

      id = R.id.tutorial_Download;
      BubbleLayout tutorialDownload = ViewBindings.findChildViewById(rootView, id);
      if (tutorialDownload == null) {
        break missingId;
      }

      id = R.id.tutorial_Downloading;
      BubbleLayout tutorialDownloading = ViewBindings.findChildViewById(rootView, id);
      if (tutorialDownloading == null) {
        break missingId;
      }

      id = R.id.tutorial_FindATour;
      BubbleLayout tutorialFindATour = ViewBindings.findChildViewById(rootView, id);
      if (tutorialFindATour == null) {
        break missingId;
      }

      id = R.id.tutorialSkipBtn;
      Button tutorialSkipBtn = ViewBindings.findChildViewById(rootView, id);
      if (tutorialSkipBtn == null) {
        break missingId;
      }

      // The tutorialStep and view5 lookups accept any View subclass, so only absence, never type,
      // can make them fail.
      id = R.id.tutorialStep1;
      View tutorialStep1 = ViewBindings.findChildViewById(rootView, id);
      if (tutorialStep1 == null) {
        break missingId;
      }

      id = R.id.tutorialStep2;
      View tutorialStep2 = ViewBindings.findChildViewById(rootView, id);
      if (tutorialStep2 == null) {
        break missingId;
      }

      id = R.id.tutorialStep3;
      View tutorialStep3 = ViewBindings.findChildViewById(rootView, id);
      if (tutorialStep3 == null) {
        break missingId;
      }

      id = R.id.view5;
      View view5 = ViewBindings.findChildViewById(rootView, id);
      if (view5 == null) {
        break missingId;
      }

      id = R.id.viewPort;
      ImageView viewPort = ViewBindings.findChildViewById(rootView, id);
      if (viewPort == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; rootView is cast again for the first argument,
      // which is the same object as screen.
      return new ActivityDiscoveryBinding((ConstraintLayout) rootView, blip, blip1, blip2, blip3,
          blip5, buttonAccount, buttonMore, buttonSearch, clearSearch, createPlanBtn, downloaded,
          favorites, findMeDiscoveryBtn, guideline2, guideline3, imageView5, itinClearButton,
          itinDist, itinDownloadAllBtn, itineraryForm, itineraryPlanningBtn, linearLayout3, map,
          mapView, nearby, nearbyLabel, results, routeListView, screen, search, searchLayout,
          searchText, textView4, textView5, textView6, textView8, textView9, toolbar, toolbar2,
          toolbar5, toolbarBackground, tsgLogoHeader, tutorial, tutorialBeginTour, tutorialDone,
          tutorialDoneBg, tutorialDownload, tutorialDownloading, tutorialFindATour,
          tutorialSkipBtn, tutorialStep1, tutorialStep2, tutorialStep3, view5, viewPort);
    }
    // Runs only after a break, so id belongs to the absent view; getResourceName turns it into the
    // package:type/name form, for example one ending in id/blip1, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers are not forced to catch it; a layout lacking
    // any required view fails at bind time instead of later when the field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
