// Stand-in for com.google.android.gms.maps.model.GroundOverlay (Google Maps SDK): kept in its GoogleMap's
// groundOverlays list until removed.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {
  private final GoogleMap map;
  private final BitmapDescriptor image;
  private final LatLngBounds bounds;
  private boolean visible = true;

  /**
   * Public in this stub, while the SDK hands out overlays only through GoogleMap.addGroundOverlay.
   */
  public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
    this.map = map;
    image = options.getImage();
    bounds = options.getBounds();
  }

  public BitmapDescriptor getImage() { return image; }

  public LatLngBounds getBounds() { return bounds; }

  public boolean isVisible() { return visible; }

  public void setVisible(boolean visible) { this.visible = visible; }

  public void remove() { map.groundOverlays.remove(this); }
}
