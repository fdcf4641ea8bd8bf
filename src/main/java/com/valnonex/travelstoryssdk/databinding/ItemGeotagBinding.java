/*
 * Gives typed access to the item_geotag layout's nine required views under a FrameLayout root:
 * four images, two texts, a plain View, a LinearLayout and a VuMeterView named playing. Both
 * inflate overloads parse the layout and pass its root to bind. bind looks up the ids in
 * alphabetical order of their names and either constructs the binding or throws for the first one
 * not found. The instance only holds these references.
 */
package com.valnonex.travelstoryssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnonex.travelstoryssdk.R;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

public final class ItemGeotagBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView actionList;

  @NonNull
  public final ImageView directionsList;

  @NonNull
  public final View disabledFrame;

  @NonNull
  public final ImageView findMeList;

  @NonNull
  public final ImageView geotagPin;

  @NonNull
  public final TextView geotagSubtitle;

  @NonNull
  public final TextView geotagTitle;

  /**
   * bind assigns this lookup to a VuMeterView variable, so the view with this id must be of that
   * class.
   */
  @NonNull
  public final VuMeterView playing;

  @NonNull
  public final LinearLayout routeHeader;

  /**
   * Private; only bind calls it, after all nine lookups returned non-null.
   */
  private ItemGeotagBinding(@NonNull FrameLayout rootView, @NonNull ImageView actionList,
      @NonNull ImageView directionsList, @NonNull View disabledFrame,
      @NonNull ImageView findMeList, @NonNull ImageView geotagPin,
      @NonNull TextView geotagSubtitle, @NonNull TextView geotagTitle,
      @NonNull VuMeterView playing, @NonNull LinearLayout routeHeader) {
    this.rootView = rootView;
    this.actionList = actionList;
    this.directionsList = directionsList;
    this.disabledFrame = disabledFrame;
    this.findMeList = findMeList;
    this.geotagPin = geotagPin;
    this.geotagSubtitle = geotagSubtitle;
    this.geotagTitle = geotagTitle;
    this.playing = playing;
    this.routeHeader = routeHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGeotagBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the full inflate with no parent, leaving the root detached and without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGeotagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by the explicit addView below rather than by the inflater, which
    // needs a non-null parent when true.
    View root = inflater.inflate(R.layout.item_geotag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGeotagBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the exception can name the missing one.
    int id;
    // Every lookup assigns id before searching, so whichever one returns null leaves its id behind
    // for the message after the block.
    missingId: {
      id = R.id.actionList;
      ImageView actionList = ViewBindings.findChildViewById(rootView, id);
      if (actionList == null) {
        break missingId;
      }

      id = R.id.directionsList;
      ImageView directionsList = ViewBindings.findChildViewById(rootView, id);
      if (directionsList == null) {
        break missingId;
      }

      id = R.id.disabledFrame;
      View disabledFrame = ViewBindings.findChildViewById(rootView, id);
      if (disabledFrame == null) {
        break missingId;
      }

      id = R.id.findMeList;
      ImageView findMeList = ViewBindings.findChildViewById(rootView, id);
      if (findMeList == null) {
        break missingId;
      }

      id = R.id.geotagPin;
      ImageView geotagPin = ViewBindings.findChildViewById(rootView, id);
      if (geotagPin == null) {
        break missingId;
      }

      id = R.id.geotagSubtitle;
      TextView geotagSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (geotagSubtitle == null) {
        break missingId;
      }

      id = R.id.geotagTitle;
      TextView geotagTitle = ViewBindings.findChildViewById(rootView, id);
      if (geotagTitle == null) {
        break missingId;
      }

      // Eighth lookup; it only runs if the seven above succeeded.
      id = R.id.playing;
      VuMeterView playing = ViewBindings.findChildViewById(rootView, id);
      if (playing == null) {
        break missingId;
      }

      id = R.id.routeHeader;
      LinearLayout routeHeader = ViewBindings.findChildViewById(rootView, id);
      if (routeHeader == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so the layout's root element must be that class.
      return new ItemGeotagBinding((FrameLayout) rootView, actionList, directionsList, disabledFrame,
          findMeList, geotagPin, geotagSubtitle, geotagTitle, playing, routeHeader);
    }
    // For example, with routeHeader missing, all eight earlier lookups pass and id is
    // R.id.routeHeader at the break. The thrown message then ends with that id's full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
