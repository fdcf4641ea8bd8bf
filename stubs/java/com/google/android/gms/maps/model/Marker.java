// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK): kept in its GoogleMap's markers list until
// removed; showInfoWindow asks the map's InfoWindowAdapter for the window as the real map does.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
  private final GoogleMap map;
  private LatLng position;
  private String title;
  private final String snippet;
  private BitmapDescriptor icon;
  private boolean visible;
  private Object tag;
  private boolean infoWindowShown;

  /**
   * Public in this stub, while the SDK creates markers only through GoogleMap.addMarker.
   */
  public Marker(GoogleMap map, MarkerOptions options) {
    this.map = map;
    position = options.getPosition();
    title = options.getTitle();
    snippet = options.getSnippet();
    icon = options.getIcon();
    visible = options.isVisible();
  }

  public LatLng getPosition() { return position; }

  public void setPosition(LatLng position) { this.position = position; }

  public String getTitle() { return title; }

  public void setTitle(String title) { this.title = title; }

  public String getSnippet() { return snippet; }

  public BitmapDescriptor getIcon() { return icon; }

  public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

  public boolean isVisible() { return visible; }

  public void setVisible(boolean visible) { this.visible = visible; }

  public Object getTag() { return tag; }

  public void setTag(Object tag) { this.tag = tag; }

  public boolean isInfoWindowShown() { return infoWindowShown; }

  public void showInfoWindow() {
    if (!visible) return;
    infoWindowShown = true;
    GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
    // The adapter's views are requested and then discarded, so nothing is displayed, unlike the
    // SDK, which draws the returned window.
    if (adapter != null && adapter.getInfoWindow(this) == null) adapter.getInfoContents(this);
  }

  public void hideInfoWindow() { infoWindowShown = false; }

  public void remove() { map.markers.remove(this); }
}
