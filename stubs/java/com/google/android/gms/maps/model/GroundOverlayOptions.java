// Stand-in for com.google.android.gms.maps.model.GroundOverlayOptions (Google Maps SDK).
package com.google.android.gms.maps.model;

/**
 * Only image and bounds, unlike the SDK class.
 */
public final class GroundOverlayOptions {
  private BitmapDescriptor image;
  private LatLngBounds bounds;

  public GroundOverlayOptions image(BitmapDescriptor image) { this.image = image; return this; }

  public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) { this.bounds = bounds; return this; }

  public BitmapDescriptor getImage() { return image; }

  public LatLngBounds getBounds() { return bounds; }
}
